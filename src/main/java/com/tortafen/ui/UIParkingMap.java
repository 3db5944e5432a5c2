/*
 * Shows a list of parking lots as marks on the native map, with an info panel for the lot that is
 * picked. onRestoreExtras turns the NDB_RESULT extras into poiList. Per-lot stall and rate data
 * come from the FavoriteLookup singleton's parking map; showParkingDetailList fetches it over the
 * network and parkingCallback delivers it. The static currentMode decides which number each mark
 * carries: 513 the stall count, 514 the rate, and 515 none. The static zoomLevel keeps the zoom
 * across redraws. surfaceCreated and onResume call showMarksForMode, which redraws every mark and
 * then reselects selectedSpot through selectParkingLot or hides the panel, while the selection
 * survives configuration changes through onRetainCustomNonConfigurationInstance and
 * restoreSelectedSpot.
 */
package com.tortafen.ui;

import favorites.FavoriteLookup;

import app.base.ActionMenuHelper;
import app.json.request.RoadListRequest;
import app.res2.DrawableRes;
import app.res2.LayoutIds;
import app.res2.ResourceIds;
import app.res2.ResourceIds2;
import app.search.IconCache;
import app.settings.SearchFacade;
import app.util.AppConfig;
import util.AppUtils;
import app.util.FormatUtils;
import location.CurrentLocation;
import app.util.PoiItemView;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tortafen.model.FavoriteItem;
import com.tortafen.model.MapPickInfoEx;
import com.tortafen.model.PoiInfo;
import com.tortafen.model.PoiItem;
import com.tortafen.navi.jni.CitusApi;
import com.tortafen.navi.jni.EngineApi;
import com.tortafen.ui.info.MapSurfaceActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import kr.co.citus.engine.struct.NDB_KIND_INFO;
import kr.co.citus.engine.struct.NDB_RESULT;

public class UIParkingMap extends MapSurfaceActivity {

    public static final Boolean DEBUG = AppConfig.debugEnabled;

    // marker display mode and saved map zoom, shared by all instances
    static int currentMode;
    /**
     * A value of -1 means no zoom has been saved yet, and the next addParkingMarks then stores the
     * zoom that fits all marks.
     */
    static int zoomLevel;

    String kindName;
    /**
     * Built in onRestoreExtras from the dbKindResultList extra; a position in it is the mark index
     * passed to the map and stored in selectedSpot.extraIdx.
     */
    ArrayList poiList;
    /**
     * The raw result list from the extras, passed along with the road items when parking data is
     * requested.
     */
    ArrayList ndbResultList;
    /**
     * Currently chosen lot, or null when nothing is selected; its extraIdx points into poiList.
     */
    MapPickInfoEx selectedSpot;
    /**
     * Maps a lot's ubcode to the PoiItem holding its stall and rate data; may be null when
     * FavoriteLookup has no data yet.
     */
    HashMap parkingDataMap;
    /**
     * True between surfaceCreated and surfaceDestroyed; onResume draws marks only while it holds.
     */
    boolean surfaceReady;

    /**
     * onRestoreExtras reads kind_name and dbKindResultList back from these extras.
     */
    public static Intent createIntent(Context context, String kindName, HashMap parkingDataMap, ArrayList dbKindResultList) {
        Intent intent = new Intent(context, UIParkingMap.class);
        intent.putExtra("kind_name", kindName);
        Bundle extras = new Bundle();
        extras.putSerializable("parking_data", parkingDataMap);
        extras.putSerializable("dbKindResultList", dbKindResultList);
        intent.putExtras(extras);
        return intent;
    }

    /**
     * Returns the MapPickInfoEx retained across a configuration change, or null when there is no
     * saved state or nothing was retained. If the retained object has another type, the
     * ClassCastException is caught and the current selectedSpot field is returned.
     */
    private MapPickInfoEx restoreSelectedSpot(Bundle savedInstanceState) {
        MapPickInfoEx restored = null;
        if (savedInstanceState == null) {
            return null;
        }
        Object savedSpot = getLastCustomNonConfigurationInstance();
        if (savedSpot == null) {
            return null;
        }
        try {
            restored = (MapPickInfoEx) getLastCustomNonConfigurationInstance();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        if (restored != null) {
            return restored;
        }
        return this.selectedSpot;
    }

    /**
     * The inner panel is made visible only once selectParkingLot has stored a ubcode in
     * cachedAddress and a lot is selected; otherwise its visibility is left as it was.
     */
    private void showInfoPanelIfReady() {
        boolean hasDetail = pickHandler.cachedAddress != null;
        boolean hasSelection = selectedSpot != null;
        if (!hasDetail || !hasSelection) {
            return;
        }
        pickHandler.rootLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The three getters read poiItem, wgs84Position and the stored memo, so selectParkingLot sets
     * those before calling this through refreshInfoView.
     */
    private void updateInfoTexts() {
        String title = getFromName();
        String address = getKeyword();
        String distance = getDistanceText();
        pickHandler.titleView.setText(title);
        pickHandler.addressView.setText(address);
        pickHandler.distanceView.setText(distance);
    }

    void clearMapFlag() {
        CitusApi.Map.clearFlag();
    }

    /**
     * Uses the POI's telephone field when it is non-empty, otherwise the text from getAddressText.
     */
    String getPoiName(PoiInfo poiInfo) {
        String telephone = poiInfo.tel;
        if (telephone != null && telephone.length() > 0) {
            return poiInfo.tel;
        }
        return getAddressText(this.poiItem);
    }

    /**
     * Hands the current selection to the framework so restoreSelectedSpot can recover it after a
     * rotation.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return selectedSpot;
    }

    /**
     * Takes whatever parking data the singleton already holds, which may be null; initSelection
     * reads the result to choose the starting mode.
     */
    void loadParkingMap() {
        FavoriteLookup store = FavoriteLookup.getInstance();
        parkingDataMap = store.getParkingDataMap();
    }

    void hideInfoPanel() {
        overlayLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * In POI mode it formats the distance stored with the search result. Otherwise, if a WGS84
     * position is set, it computes the distance from the last known location to that position, and
     * with neither it returns an empty string.
     */
    String getDistanceText() {
        if (isPoiMode()) {
            return FormatUtils.formatDistance(poiItem.result.distance);
        }
        if (wgs84Position != null) {
            return FormatUtils.formatDistance(
                    CitusApi.calcDistanceByWGS84(CurrentLocation.getLastPosition(this), wgs84Position));
        }
        return "";
    }

    // reads the shown POI's fields; the argument is not used
    String getAddressText(PoiInfo info) {
        String telephone = poiItem.tel;
        // A telephone value that contains a comma is returned unchanged.
        boolean hasLabel = telephone != null && telephone.contains(",");
        if (hasLabel) {
            return telephone;
        }
        // Otherwise the same value is tried as a postal code, and if it is not one the POI's
        // zipCode is used; formatAdmin turns the chosen code into admin-area text.
        String postalCode = telephone;
        if (!SearchFacade.AdminAreas.isPostalCode(postalCode)) {
            try {
                postalCode = poiItem.zipCode;
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        return SearchFacade.AdminAreas.formatAdmin(postalCode);
    }

    /**
     * Preselects the first lot, so poiList must be non-null and non-empty; extraIdx 0 ties the
     * selection to mark 0.
     */
    void setSelectedFromList() {
        PoiInfo firstInfo = (PoiInfo) poiList.get(0);
        selectedSpot = new MapPickInfoEx();
        selectedSpot.map_x = firstInfo.result.x;
        selectedSpot.map_y = firstInfo.result.y;
        selectedSpot.name = firstInfo.title;
        selectedSpot.extraIdx = 0;
        targetName = selectedSpot.name;
    }

    /**
     * Runs only on a fresh start. zoomLevel -1 makes the next draw store the fitted zoom, and the
     * mode is 514 when parking data is already present, else 515.
     */
    void initSelection() {
        if (DEBUG) {
        }
        zoomLevel = -1;
        setSelectedFromList();
        boolean hasData = parkingDataMap != null;
        currentMode = hasData ? 514 : 515;
    }

    /**
     * Redraws every mark for the given mode, then either reselects the chosen lot, which fills and
     * shows the info panel, or hides the panel.
     */
    void showMarksForMode(int mode) {
        if (DEBUG) {
        }
        addParkingMarks(mode);
        boolean hasSelection = BaseActivity.isNotNull(selectedSpot);
        if (hasSelection) {
            this.selectParkingLot(selectedSpot.extraIdx);
            return;
        }
        hideInfoPanel();
    }

    void saveZoomLevel() {
        zoomLevel = CitusApi.Map.getZf();
    }

    /**
     * Clears the map's parking marks and adds one per poiList entry, walking from the last index
     * down to 0. The selected lot is held back and added last with the selected flag: with three
     * lots and extraIdx 1, marks 2 and 0 are added unselected, then mark 1 selected.
     */
    void addParkingMarks(int mode) {
        // -1 matches no index, so with no selection every lot is added unselected and no final add
        // happens.
        int selectedIndex = selectedSpot == null ? -1 : selectedSpot.extraIdx;
        int selectedRate = 0;
        int selectedX = 0;
        int selectedY = 0;
        CitusApi.Map.clearParkingLotMark();
        // typeTag is set only for lots with data in mode 514. It is reset for each lot, and the
        // selected lot's value is kept for the selected mark.
        int selectedTypeTag = 0;
        // Lots are looked up by ubcode in the singleton's current map, not in the parkingDataMap
        // field.
        HashMap parkingMap = FavoriteLookup.getInstance().getParkingDataMap();
        int index = poiList.size() - 1;
        while (index >= 0) {
            // -1 is the number sent when a lot has no data or the mode is neither 513 nor 514.
            int stallCount = -1;
            int typeTag = 0;
            PoiInfo poiInfo = (PoiInfo) poiList.get(index);
            boolean hasParkingItem = parkingMap != null
                    && parkingMap.get(poiInfo.getUbCode()) != null;
            if (hasParkingItem) {
                PoiItem parkItem = (PoiItem) parkingMap.get(poiInfo.getUbCode());
                if (mode == 513) {
                    stallCount = parkItem.getEStallCount();
                } else if (mode == 514) {
                    // A lot with a positive one-time rate and a negative time rate shows the
                    // one-time rate. Any other case shows getRateValue, even a negative one:
                    // one-time 3000 with rate -1 gives 3000 and tag 2, while one-time 3000 with
                    // rate 1000 gives 1000 and tag 1.
                    int oneTimeRate = parkItem.getRateOneTimeValue();
                    int timeRate = parkItem.getRateValue();
                    // mark type 2 = one-time only, 1 = time-based
                    boolean oneTimeOnly = oneTimeRate > 0 && timeRate < 0;
                    if (oneTimeOnly) {
                        stallCount = parkItem.getRateOneTimeValue();
                        typeTag = 2;
                    } else {
                        stallCount = parkItem.getRateValue();
                        typeTag = 1;
                    }
                }
            }
            // The selected lot's values are saved for the final add, and its title becomes
            // targetName.
            if (index == selectedIndex) {
                targetName = poiInfo.title;
                selectedX = poiInfo.result.x;
                selectedY = poiInfo.result.y;
                selectedRate = stallCount;
                selectedTypeTag = typeTag;
            } else {
                CitusApi.Map.addParkingLotMark(index, stallCount, poiInfo.result.x, poiInfo.result.y, false, typeTag);
            }
            index--;
        }
        if (selectedIndex >= 0) {
            CitusApi.Map.addParkingLotMark(selectedIndex, selectedRate, selectedX, selectedY, true, selectedTypeTag);
        }
        // After fitting the view to all marks, the first draw with zoomLevel -1 stores that fitted
        // zoom; later draws restore the stored zoom instead of keeping the fit.
        CitusApi.Map.zoomAllParkingLotMark();
        if (zoomLevel < 0) {
            saveZoomLevel();
        }
        CitusApi.Map.setZf(zoomLevel);
    }

    /**
     * Shows the outer overlay; the inner panel appears only if the ready check also passes.
     */
    void showInfoPanel() {
        overlayLayout.setVisibility(View.VISIBLE);
        showInfoPanelIfReady();
    }

    /**
     * Without a network connection it only shows a toast. Otherwise each lot's ubcode and
     * roadid_and_se value go into the request, and the reply arrives through parkingCallback.
     */
    void showParkingDetailList() {
        if (!AppUtils.isNetworkConnected(this)) {
            Toast.makeText(this, ResourceIds2.networkErrorMessage, Toast.LENGTH_SHORT).show();
            return;
        }
        ArrayList roads = new ArrayList();
        Iterator iterator = poiList.iterator();
        while (iterator.hasNext()) {
            PoiInfo poiInfo = (PoiInfo) iterator.next();
            roads.add(new RoadListRequest.RoadItem(poiInfo.bodyInfo.ubcode, poiInfo.bodyInfo.roadid_and_se));
        }
        FavoriteLookup.getInstance().requestParkingData(this, roads, ndbResultList, parkingCallback);
    }

    /**
     * Icon sources in priority order: the bitmap in icon; the resource in iconDisplayType unless
     * it is -1; a cached icon for the POI's kind and brand code; the selected-parking drawable
     * when a lot is selected; and finally the default POI drawable.
     */
    public void updateThumbnail() {
        if (icon != null) {
            pickHandler.iconView.setImageBitmap(icon);
        } else if (iconDisplayType != -1) {
            pickHandler.iconView.setImageResource(iconDisplayType);
        } else {
            int iconResource = -1;
            Bitmap cachedIcon = null;
            PoiInfo currentPoi = poiItem;
            boolean hasKindInfo = currentPoi != null && currentPoi.kindInfo != null;
            if (hasKindInfo) {
                NDB_KIND_INFO kindInfo = currentPoi.kindInfo;
                NDB_RESULT result = currentPoi.result;
                cachedIcon = IconCache.iconOrFallback(kindInfo.kind_code, result.brd_code);
            }
            if (cachedIcon != null) {
                pickHandler.iconView.setImageBitmap(cachedIcon);
            } else if (BaseActivity.isNotNull(selectedSpot)) {
                iconResource = DrawableRes.parkingSelectedIcon;
                pickHandler.iconView.setImageResource(iconResource);
            } else {
                iconResource = DrawableRes.defaultPoiIcon;
                pickHandler.iconView.setImageResource(iconResource);
            }
        }
    }

    /**
     * Only negative indices are screened, so callers must pass an index below poiList.size().
     * Nothing is shown when poiList is null, the entry is null or the lot's ubcode is empty.
     */
    public void selectParkingLot(int selectedIndex) {
        boolean validSelection = selectedIndex >= 0
                && poiList != null
                && poiList.get(selectedIndex) != null;
        if (validSelection) {
            // Clears the previous icon and POI so the panel does not keep showing the old lot.
            this.onBeforePick();
            PoiInfo selectedPoi = (PoiInfo) poiList.get(selectedIndex);
            boolean hasAddress = AppUtils.isListNotEmpty(selectedPoi.getUbCode());
            if (hasAddress) {
                pickHandler.cachedAddress = selectedPoi.getUbCode();
                // The ubcode search must return at least one result. wgs84Position is cleared so
                // the distance and keyword getters stop using an earlier map position.
                ArrayList resultList = SearchFacade.searchByUbcode(selectedPoi.getUbCode());
                wgs84Position = null;
                dataDisplayType = 0;
                NDB_RESULT ndbResult = (NDB_RESULT) resultList.get(0);
                this.ndbResult = ndbResult;
                poiItem = SearchFacade.buildDetail(ndbResult);

                // Stall and rate text is set when the parking data has an entry for this
                // ubcode, and cleared otherwise.
                boolean hasParkingDetail = parkingDataMap != null
                        && parkingDataMap.get(pickHandler.cachedAddress) != null;
                if (hasParkingDetail) {
                    PoiItem parkingItem = (PoiItem) parkingDataMap.get(pickHandler.cachedAddress);
                    String totalStall = parkingItem.getStallText(this);
                    String rateDescription = parkingItem.getRateText(this);
                    pickHandler.setDetailText(totalStall, rateDescription);
                } else {
                    pickHandler.setDetailText("", "");
                }

                // getFromName shows this memo first, so the title line follows the POI's title.
                settings.setMemo(poiItem.title);
                refreshInfoView();
                showInfoPanel();
                return;
            }
        }
        if (DEBUG) {
        }
        new StringBuilder().append("Invalid selectedIndex:").append(selectedIndex);
    }

    /**
     * Does nothing until the options menu exists; otherwise it replaces all action items with
     * those for the given mode.
     */
    public void updateMenu(int menuResId) {
        if (optionsMenu != null) {
            optionsMenu.clear();
            setMenuResId(menuResId);
            ActionMenuHelper.addActionItems(optionsMenu, menuResId);
        }
    }

    void refreshInfoView() {
        updateInfoTexts();
        updateThumbnail();
        setupButton(leftButton);
    }

    /**
     * poiItem is null until a lot has been picked.
     */
    @Override
    public FavoriteItem getFavItem() {
        return new FavoriteItem(poiItem);
    }

    void applyTitle() {
        boolean hasTitle = kindName != null;
        if (hasTitle) {
            setTitle(kindName);
        }
    }

    @Override
    public String getContentId() {
        return null;
    }

    @Override
    public void onBeforePick() {
        icon = null;
        iconDisplayType = -1;
        ndbResult = null;
        poiItem = null;
    }

    /**
     * Binds the overlay container and panel views after the base layout; pickHandler is the object
     * the info and thumbnail code write to.
     */
    @Override
    public void prepareLayout() {
        super.prepareLayout();
        ViewGroup overlayRoot = (ViewGroup) findViewById(ResourceIds.parkingInfoContainer);
        overlayLayout = (LinearLayout) findViewById(ResourceIds.parkingOverlayLayout);
        pickHandler = PoiItemView.bindBasicViews(getApplicationContext(), overlayRoot);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Surface surface = holder.getSurface();
        EngineApi.MV3D_OnSurfaceChanged(surface, width, height);
    }

    /**
     * Once the engine has the surface, the marks for the current mode are drawn; surfaceReady lets
     * onResume redraw later.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Surface surface = holder.getSurface();
        EngineApi.MV3D_OnSurfaceCreated(surface);
        surfaceReady = true;
        showMarksForMode(currentMode);
    }

    /**
     * surfaceReady is cleared before the engine releases the surface.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Surface surface = holder.getSurface();
        surfaceReady = false;
        EngineApi.MV3D_OnSurfaceDestroyed(surface);
    }

    @Override
    public void refreshMap() {
    }

    /**
     * A press that hits no parking mark (negative index) is ignored. Otherwise the map pick at
     * that point becomes selectedSpot, with extraIdx set to the mark index the engine reported,
     * and that lot is selected.
     */
    @Override
    public void onLongPressMove(int x, int y) {
        int parkingIndex = CitusApi.Map.getParkingLotResultOnPick(x, y);
        if (DEBUG) {
        }
        new StringBuilder().append("currentSelected:").append(parkingIndex);
        if (parkingIndex < 0) {
            return;
        }
        this.pickInfo = CitusApi.getPickOnMap(x, y);
        selectedSpot = new MapPickInfoEx(this.pickInfo);
        selectedSpot.extraIdx = parkingIndex;
        this.selectParkingLot(parkingIndex);
        this.clearMapFlag();
    }

    @Override
    protected void onTouchDown() {
        this.clearMapFlag();
    }

    /**
     * The zoom is saved on every touch change so later redraws keep it. A touch down clears the
     * selection and hides the panel; otherwise the panel shows only while a selection exists.
     */
    @Override
    protected void updateTouchState(boolean isTouchDown) {
        super.updateTouchState(isTouchDown);
        this.saveZoomLevel();
        switch (isTouchDown ? 1 : 0) {
            case 1:
                selectedSpot = null;
                break;
        }
        boolean hasSpot = selectedSpot != null;
        if (hasSpot) {
            this.showInfoPanel();
        } else {
            this.hideInfoPanel();
        }
    }

    @Override
    protected void pauseEngine() {
        EngineApi.MV3D_WaitRendering(true);
    }

    @Override
    protected void resumeEngine() {
        EngineApi.MV3D_WaitRendering(false);
    }

    /**
     * Each callback toggles the indeterminate progress. On success the freshly loaded map replaces
     * parkingDataMap, and the view switches to mode 514 with its menu and redrawn marks.
     */
    FavoriteLookup.ParkingCallback parkingCallback = new FavoriteLookup.ParkingCallback() {
        @Override
        public void onFailure() {
            setProgressBarIndeterminate(false);
            setProgressBarIndeterminateVisibility(false);
            Toast.makeText(UIParkingMap.this, ResourceIds2.networkErrorMessage, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSuccess() {
            setProgressBarIndeterminate(false);
            setProgressBarIndeterminateVisibility(false);
            parkingDataMap = FavoriteLookup.getInstance().getParkingDataMap();
            currentMode = 514;
            updateMenu(514);
            showMarksForMode(currentMode);
        }

        @Override
        public void onStart() {
            setProgressBarIndeterminate(true);
            setProgressBarIndeterminateVisibility(true);
        }
    };

    /**
     * In POI mode it returns getPoiName. Otherwise it returns the admin name of wgs84Position when
     * there is favourite data or position mode, and an empty string when neither holds.
     */
    @Override
    protected String getKeyword() {
        String gpsKeyword = isPositionMode() ? SearchFacade.AdminAreas.adminNameOf(wgs84Position) : "";
        String favKeyword = hasFavData() ? SearchFacade.AdminAreas.adminNameOf(wgs84Position) : gpsKeyword;
        return isPoiMode() ? getPoiName(poiItem) : favKeyword;
    }

    @Override
    protected boolean shouldRequestWindowFeature() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.parkingMapLayout;
    }

    @Override
    public String getActivityName() {
        return "";
    }

    /**
     * A stored POI name wins over the POI title or targetName.
     */
    @Override
    protected String getFromName() {
        String viewText = settings.getMemo();
        boolean hasText = viewText != null && viewText.length() > 0;
        if (hasText) {
            return viewText;
        }
        return isPoiMode() ? poiItem.title : targetName;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ActionBar actionBar = getActionBar();
        if (actionBar == null) {
            return;
        }
        actionBar.removeAllTabs();
    }

    /**
     * Parking data is loaded before initSelection, which reads it to pick the starting mode. On a
     * restart the retained selection is reused, and the static currentMode and zoomLevel keep
     * their values.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadParkingMap();
        CitusApi.Map.pauseMoveCenter();
        if (savedInstanceState == null) {
            initSelection();
        } else {
            this.selectedSpot = restoreSelectedSpot(savedInstanceState);
        }
        setMenuResId(currentMode);
        applyTitle();
    }

    /**
     * kind_name becomes the title. poiList is built only from a non-empty result list, one PoiInfo
     * per NDB_RESULT in the same order, so poiList indices match ndbResultList.
     */
    @Override
    public void onRestoreExtras(Bundle extras) {
        if (extras == null) {
            return;
        }
        kindName = extras.getString("kind_name", null);
        if (extras.getSerializable("dbKindResultList") != null) {
            ArrayList resultList = (ArrayList) extras.getSerializable("dbKindResultList");
            ndbResultList = resultList;
            if (resultList != null && resultList.size() != 0) {
                poiList = new ArrayList();
                Iterator iterator = ndbResultList.iterator();
                while (iterator.hasNext()) {
                    NDB_RESULT ndbResult = (NDB_RESULT) iterator.next();
                    PoiInfo poiInfo = SearchFacade.buildDetail(ndbResult);
                    poiList.add(poiInfo);
                }
            }
        }
    }

    /**
     * Item ids equal the modes. 513 and 514 redraw the marks at once, 515 records the mode and
     * starts the network request, and 512 closes the screen; every item is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        super.onOptionsItemSelected(menuItem);
        int itemId = menuItem.getItemId();
        switch (itemId) {
            case 513:
                currentMode = 513;
                updateMenu(513);
                showMarksForMode(currentMode);
                break;
            case 514:
                currentMode = 514;
                updateMenu(514);
                showMarksForMode(currentMode);
                break;
            case 515:
                currentMode = 515;
                showParkingDetailList();
                break;
            case 512:
                finish();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * The menu is rebuilt for the saved mode. Marks are redrawn here only when the surface already
     * exists; otherwise surfaceCreated draws them.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (DEBUG) {
        }
        updateMenu(currentMode);
        if (surfaceReady) {
            showMarksForMode(currentMode);
        }
    }

    /**
     * Marks are removed, the engine's map move mode is set to 0, and the view returns to the
     * current position.
     */
    @Override
    public void onPause() {
        super.onPause();
        CitusApi.Map.clearParkingLotMark();
        EngineApi.UI_SetMapMoveMode((byte) 0, true, true);
        EngineApi.UI_GoCurrent();
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
