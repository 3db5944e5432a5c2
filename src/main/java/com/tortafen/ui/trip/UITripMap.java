/*
 * Shows one trip plan's points on the map, one day at a time. PlanStore gives the plan's days as
 * resultGroups, a list with one list of PoiInfo2 per day; each day gets an action-bar tab, and
 * selecting a tab sets pageIndex and redraws that day's points as numbered search marks. One mark
 * is highlighted and its details fill the pickHandler panel, either from a search by ukCode or
 * from the point's own coordinates. The selection, held as a MapPickInfoEx2 whose index is the
 * point within the day and whose subIndex is the day, is retained across configuration changes and
 * read back in onCreate. A long press on a mark selects that point, and a touch-down clears the
 * selection.
 */
package com.tortafen.ui.trip;

import app.res2.DrawableRes;
import app.res2.LayoutIds;
import app.res2.ResourceIds;
import app.res2.ResourceIds2;

import app.search.IconCache;

import app.settings.RouteGuide;
import app.settings.SearchFacade;

import util.AppUtils;
import app.util.FormatUtils;
import location.CurrentLocation;
import app.util.PlanStore;
import app.util.PoiItemView;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import androidx.viewpager.widget.ViewPager;

import com.tortafen.model.FavoriteItem;
import com.tortafen.model.GeoPoint;
import com.tortafen.model.MapPickInfoEx2;
import com.tortafen.model.PoiInfo;
import com.tortafen.model.PoiInfo2;
import com.tortafen.model.PoiSummary;
import com.tortafen.navi.jni.CitusApi;
import com.tortafen.navi.jni.EngineApi;
import com.tortafen.ui.BaseActivity;
import com.tortafen.ui.info.MapSurfaceActivity;

import java.util.ArrayList;

import kr.co.citus.engine.struct.NDB_KIND_INFO;
import kr.co.citus.engine.struct.NDB_RESULT;

public class UITripMap extends MapSurfaceActivity {

    /**
     * Day being shown, used as an index into resultGroups; it starts from the extras and is
     * overwritten by a restored selection.
     */
    int pageIndex;
    TabHost tabHost;
    String planId;
    String searchKey;
    PoiSummary tripPlan;
    ViewPager pager;
    /**
     * Zero-based point within the current day; onBeforePick sets it to -1.
     */
    int resultIndex;

    /**
     * Each element is an ArrayList of PoiInfo2 for one day, or null.
     */
    ArrayList resultGroups;
    /**
     * Returned by onRetainCustomNonConfigurationInstance and read back by restoreResult.
     */
    MapPickInfoEx2 selectedResult;

    ActionBar.TabListener tabListener = new ActionBar.TabListener() {
        @Override
        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction transaction) {
        }

        @Override
        public void onTabSelected(ActionBar.Tab tab, FragmentTransaction transaction) {
            UITripMap.this.pager.setCurrentItem(tab.getPosition());
            // Also redraws the marks and details for the new day through selectGroup.
            selectPageFromTab(UITripMap.this, tab.getPosition());
        }

        @Override
        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction transaction) {
        }
    };

    static void selectPageFromTab(UITripMap activity, int position) {
        activity.selectGroup(position);
    }

    private void addTabs(ActionBar actionBar) {
        // adding tabs fires the tab listener, which changes pageIndex
        int currentPage = this.pageIndex;
        for (int dayNumber = 0; dayNumber < this.resultGroups.size(); dayNumber++) {
            String myDay= (getString(ResourceIds2.dayPrefixRes) + (dayNumber + 1) + getString(ResourceIds2.daySuffixRes));
            actionBar.addTab(actionBar.newTab().setText(myDay).setTabListener(this.tabListener));
        }
        // Puts the saved day back, then applies it to pager, tab and map in turn.
        this.pageIndex = currentPage;
        this.pager.setCurrentItem(this.pageIndex);
        actionBar.setSelectedNavigationItem(this.pageIndex);
        selectGroup(this.pageIndex);
    }

    private MapPickInfoEx2 restoreResult(Bundle savedInstanceState) {
        MapPickInfoEx2 lastPickInfoEx;
        // A fresh start or no retained object gives null; an object of the wrong type also ends as
        // null.
        if (savedInstanceState == null || getLastCustomNonConfigurationInstance() == null) {
            return null;
        }
        try {
            lastPickInfoEx = (MapPickInfoEx2) getLastCustomNonConfigurationInstance();
        } catch (ClassCastException e) {
            e.printStackTrace();
            lastPickInfoEx = null;
        }
        return lastPickInfoEx;
    }

    private void hideDetail() {
        this.pickHandler.hideAll();
        this.leftButton.setVisibility(View.GONE);
        this.rightButton.setVisibility(View.GONE);
    }

    private boolean isGroupEmpty(int groupIndex) {
        return resultGroups.get(groupIndex) == null || ((ArrayList) resultGroups.get(groupIndex)).size() == 0;
    }

    private void selectGroup(int GroupIndex) {
        pickHandler.showAll();
        // A new selection that carries only the day; addSearchMarks then reads its index to choose
        // the highlighted mark.
        selectedResult = new MapPickInfoEx2();
        pageIndex = GroupIndex;
        selectedResult.subIndex = GroupIndex;
        addSearchMarks();
        refreshAll();
        // A day with no points shows no detail and hides both buttons.
        if (isGroupEmpty(GroupIndex)) {
            hideDetail();
        } else {
            showDetail();
        }
    }

    private void showDetail() {
        this.pickHandler.showAll();
        leftButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.VISIBLE);
    }

    private void showSearchIndicator() {
        if (this.searchKey != null) {
            pickHandler.ratingContainer.setVisibility(View.VISIBLE);
        }
    }

    private void updateInfoTexts() {
        String fromName = getFromName();
        String keyword = getKeyword();
        String distance = getDistanceText();
        this.pickHandler.titleView.setText(fromName);
        this.pickHandler.addressView.setText(keyword);
        this.pickHandler.distanceView.setText(distance);

    }

    private void showTripInfo(PoiSummary poiSummary) {
        if (poiSummary != null) {
            this.pickHandler.setRatingText(tripPlan.getRating(), String.valueOf(tripPlan.getReviewCount()));
        }
    }

    void setupActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar == null) {
            return;
        }
        actionBar.setNavigationMode(2);
        addTabs(actionBar);
    }

    public void onInfoUpdated() {
    }

    String getDisplayName(PoiInfo poiInfo) {
        // A non-empty tel is shown as is; otherwise the address text is used.
        if (poiInfo.tel != null && poiInfo.tel.length() > 0) {
            return poiInfo.tel;
        }
        return getAddressText(this.poiItem);
    }

    String getDistanceText() {
        String distanceText = "";
        // POI mode uses the distance from the search result; otherwise the distance from the last
        // known position to wgs84Position; with neither, the text stays empty.
        if (isPoiMode()) {
            distanceText = FormatUtils.formatDistance(poiItem.result.distance);
        } else if (wgs84Position != null) {
            distanceText = FormatUtils.formatDistance(CitusApi.calcDistanceByWGS84(CurrentLocation.getLastPosition(this), wgs84Position));
        }
        return distanceText;
    }

    String getAddressText(PoiInfo poiInfo) {
        String address = poiItem.tel;
        // A value containing a comma is returned unformatted; otherwise, unless it is a postal
        // code, zipCode replaces it before formatting.
        if (address != null && address.contains(",")) {
            return address;
        }
        if (!SearchFacade.AdminAreas.isPostalCode(address)) {
            try {
                address = poiItem.zipCode;
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        return (SearchFacade.AdminAreas.formatAdmin(address));
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return this.selectedResult;
    }

    void loadGroups() {
        resultGroups = PlanStore.getSortedPlanDays(this, planId);
    }

    MapPickInfoEx2 toResult(PoiInfo2 poiInfo2) {
        // Besides building the result, this sets wgs84Position and targetName as a side effect.
        wgs84Position = GeoPoint.fromMicroDegrees(poiInfo2.lat, poiInfo2.lon);
        targetName = poiInfo2.poiName;
        Point pos = CitusApi.convertWgs84LonLatToMap(poiInfo2.lon, poiInfo2.lat);
        MapPickInfoEx2 pickInfo = new MapPickInfoEx2();
        pickInfo.map_x = pos.x;
        pickInfo.map_y = pos.y;
        pickInfo.lat = wgs84Position.getX();
        pickInfo.lon = wgs84Position.getY();
        pickInfo.name = poiInfo2.poiName;
        return pickInfo;
    }

    void restoreState() {
        if (BaseActivity.isNotNull(selectedResult)){
            resultIndex = selectedResult.index;
            pageIndex = selectedResult.subIndex;
        }
        // A negative day falls back to the first day and its first point.
        if (pageIndex < 0) {
            resultIndex = 0;
            pageIndex = 0;
        }
    }

    void reloadGroups() {
        loadGroups();
    }

    void refreshMap2() {
        addSearchMarks();
        if (BaseActivity.isNotNull(selectedResult)) {
            showResult(selectedResult);
        }
    }

    void addSearchMarks() {
        CitusApi.Map.clearSearchMark();
        // The nested check gives selectedResult.index, or 0 when nothing is selected.
        int currentIndex = selectedResult != null?selectedResult.index == 0?0:selectedResult.index:0;
        if (resultGroups.get(this.pageIndex) != null && ((ArrayList) resultGroups.get(pageIndex)).size() > 0) {
            // Walks from last to first; marks are numbered key + 1, so the first point is mark 1,
            // and the highlighted one rebuilds selectedResult and shows its detail.
            for (int key = ((ArrayList) resultGroups.get(pageIndex)).size() - 1; key >= 0; key--) {

                PoiInfo2 poiInfo2 = (PoiInfo2) ((ArrayList) resultGroups.get(pageIndex)).get(key);
                Point mapPos = CitusApi.convertWgs84LonLatToMap(poiInfo2.lon, poiInfo2.lat);
                if (key == currentIndex) {
                    CitusApi.Map.addSearchMark(key + 1, mapPos.x, mapPos.y, true);
                    this.selectedResult = toResult(poiInfo2);
                    this.selectedResult.index = currentIndex;
                    this.selectedResult.subIndex = pageIndex;
                    showResult(selectedResult);
                    refreshAll();
                } else {
                    CitusApi.Map.addSearchMark(key + 1, mapPos.x, mapPos.y, false);
                }
            }
        }
        // Zooms to fit the marks, even when this day added none.
        CitusApi.Map.zoomAllSearchMark();
    }

    public void updateIcon() {
        // Icon order: loaded bitmap, then resource id, then the kind's cached icon, then the
        // result icon while a selection exists, else the default icon.
        if (icon != null) {
            pickHandler.iconView.setImageBitmap(icon);
        } else if (iconDisplayType != -1) {
            pickHandler.iconView.setImageResource(iconDisplayType);
        } else {
            Bitmap bitmap = null;
            NDB_KIND_INFO kindInfo;
            if (this.poiItem != null && (kindInfo = this.poiItem.kindInfo) != null) {
                bitmap = IconCache.iconOrFallback(kindInfo.kind_code, this.poiItem.result.brd_code);
            }
            if (bitmap != null) {
                pickHandler.iconView.setImageBitmap(bitmap);
            } else if (BaseActivity.isNotNull(selectedResult)) {
                pickHandler.iconView.setImageResource(DrawableRes.resultIcon);
            } else {
                pickHandler.iconView.setImageResource(DrawableRes.defaultIcon);
            }

        }
    }

    @Override
    public FavoriteItem getFavItem() {
        // showResult sets 0 for the searched-detail path and 1 for the coordinate path.
        if (dataDisplayType == 0) {
            return new FavoriteItem(this.poiItem);
        }
        String text = this.pickHandler.getAddressText(pickInfo);
        return new FavoriteItem(getFromName(), this.wgs84Position, text, 4);
    }

    public void showResult(MapPickInfoEx2 pickEx2) {
        onBeforePick();
        // Only acts when the selected index lies within the day, that is index <= size - 1.
        if (resultGroups.get(pageIndex) != null && ((ArrayList) resultGroups.get(pageIndex)).size() - 1 >= pickEx2.index) {
            PoiInfo2 poiInfo2 = (PoiInfo2) ((ArrayList) resultGroups.get(pageIndex)).get(pickEx2.index);
            if (AppUtils.isListNotEmpty(poiInfo2.ukCode)) {
                // A point with a ukCode is searched, its first result becomes the detail, and
                // wgs84Position is cleared.
                ArrayList<NDB_RESULT> results = SearchFacade.searchByUbcode(this.searchKey = poiInfo2.ukCode);
                this.wgs84Position = null;
                this.dataDisplayType = 0;
                NDB_RESULT ndb_result = results.get(0);
                this.ndbResult = ndb_result;
                PoiInfo poiInfo = SearchFacade.buildDetail(ndb_result);
                this.poiItem = poiInfo;
                this.pickHandler.bindDetail(this, pickEx2, poiInfo);

            } else {
                poiItem = null;
                ndbResult = null;
                // Coordinates are converted only when both map values are nonzero; otherwise
                // wgs84Position keeps the value set by toResult.
                if (!(pickEx2.map_x == 0 || pickEx2.map_y == 0)) {
                    this.wgs84Position = CitusApi.PROJ_MaptoWGS84(pickEx2.map_x, pickEx2.map_y);
                }
                targetName = poiInfo2.poiName;
                this.dataDisplayType = 1;
                this.pickHandler.bindPoi(pickEx2);
            }
        }
        // Runs whether or not the index was in range.
        applyPickInfo(pickEx2);

    }

    @Override
    public String getContentId() {
        return null;
    }

    void showPickedResult() {
        // resultIndex must already be a valid point index within the current day.
        PoiInfo2 poiInfo2 = (PoiInfo2) ((ArrayList) resultGroups.get(pageIndex)).get(this.resultIndex);
        this.selectedResult = toResult(poiInfo2);
        this.selectedResult.subIndex = pageIndex;
        this.selectedResult.index = this.resultIndex;
        showResult(selectedResult);
        showDetail();
        CitusApi.Map.clearFlag();
    }

    void refreshAll() {
        updateInfoTexts();
        updateIcon();
        showSearchIndicator();
        showTripInfo(tripPlan);
        onInfoUpdated();
        setupButton(leftButton);

    }

    @Override
    public void onBeforePick() {
        // Clears everything left from the previous pick before a new one is bound.
        searchKey = null;
        icon = null;
        iconDisplayType = -1;
        ndbResult = null;
        poiItem = null;
        resultIndex = -1;
    }

    @Override
    public void prepareLayout() {
        super.prepareLayout();
        this.pager = findViewById(ResourceIds.viewPager);
        this.tabHost = findViewById(ResourceIds.tabHost);
        ViewGroup detailGroup = findViewById(ResourceIds.poiDetailPanel);
        // The panel handler that refreshAll, showResult and the icon code write into.
        this.pickHandler = PoiItemView.bindRatedViews(getApplicationContext(), detailGroup);
        this.overlayLayout = findViewById(ResourceIds.overlayLayout);
    }

    @Override
    protected String getKeyword() {
        String adminNameOfPos = "";
        // POI mode returns the display name; otherwise the admin area of wgs84Position, found when
        // in position mode or when there is favourite data, else empty.
        if (isPositionMode()) {
            adminNameOfPos = SearchFacade.AdminAreas.adminNameOf(wgs84Position);
        }
        String adminNameOfFav = "";
        if (hasFavData()) {
            adminNameOfFav = SearchFacade.AdminAreas.adminNameOf(this.wgs84Position);
        } else {
            adminNameOfFav = adminNameOfPos;
        }
        String cityName = "";
        if (isPoiMode()) {
            cityName = getDisplayName(poiItem);

        } else {
            cityName = adminNameOfFav;
        }

        return cityName;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ActionBar actionBar = getActionBar();
        if (actionBar == null) {
            return;
        }
        // addTabs appends, so old tabs are removed and rebuilt; addTabs keeps the current day.
        actionBar.removeAllTabs();
        setupActionBar();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: the retained selection gives the indices, groups are loaded, and only
        // then are tabs built, since addTabs walks resultGroups and selects a day.
        this.selectedResult = restoreResult(savedInstanceState);
        restoreState();
        reloadGroups();
        setupActionBar();
    }

    @Override
    protected void onResume() {
        super.onResume();

        CitusApi.Map.pauseMoveCenter();
    }

    @Override
    public void onRestoreExtras(Bundle args) {
        if (args != null) {
            // Missing extras give an empty plan id and day 0.
            this.planId = args.getString("trip_plan_id", "");
            this.pageIndex = args.getInt("trip_daily_page_index", 0);
        }
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.layoutTripMap;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        EngineApi.MV3D_OnSurfaceCreated(holder.getSurface());
        // Marks can be drawn only once the map surface exists.
        refreshMap2();

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        EngineApi.MV3D_OnSurfaceDestroyed(holder.getSurface());
    }

    @Override
    public void refreshMap() {
        PoiInfo2 poiInfo2 = (PoiInfo2) ((ArrayList) resultGroups.get(pageIndex)).get(0);
        // Stored coordinates are divided by 1,000,000, so 25033000 becomes 25.033; the first point
        // of the day is used.
        GeoPoint point = new GeoPoint(poiInfo2.lat / 1000000.0d, poiInfo2.lon / 1000000.0d);
        RouteGuide.SearchPosHelper.setSearchPosFromWgs(point, poiInfo2.poiName, -1);
    }

    @Override
    public String getActivityName() {
        return getString(ResourceIds2.tripMapNameRes);
    }

    @Override
    public void onLongPressMove(int screenX, int screenY) {
        this.resultIndex = CitusApi.Map.getSearchResultOnPick(screenX, screenY);
        // The pick returns the 1-based mark number, so mark 3 gives resultIndex 2; zero or below
        // means no mark was hit.
        if (resultIndex > 0) {
            resultIndex--;
            showPickedResult();
            CitusApi.Map.clearFlag();
        } else {
            selectedResult = null;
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

    @Override
    protected String getFromName() {
        // A non-empty memo wins over the POI title and the target name.
        String etName = settings.getMemo();
        if (etName != null && etName.length() > 0) {
            return etName;
        }
        if (isPoiMode()) {
            return poiItem.title;
        }
        return targetName;
    }

    @Override
    protected void onTouchDown() {

    }

    @Override
    protected void updateTouchState(boolean isDown) {
        super.updateTouchState(isDown);
        // A touch-down clears the selection, so the overlay shows only while a point is selected.
        if (isDown) {
            selectedResult = null;
        }
        if (selectedResult != null) {
            overlayLayout.setVisibility(View.VISIBLE);
        } else {
            overlayLayout.setVisibility(View.INVISIBLE);
        }
    }
}
