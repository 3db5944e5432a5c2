/*
 * Adds favorites, navigation, simulation, sharing and map-pick handling to a place-detail screen,
 * reading and writing the target state kept in PoiInfoActivity2 (poiItem, ndbResult,
 * wgs84Position, addressName, settings). The checks isPoiMode, isPositionMode and hasFavData
 * decide whether the POI record or the WGS84 position feeds each intent or record. onMapPicked
 * swaps that state for a picked map item and then refreshes the memo and left button. Adding a
 * favorite starts in onPrepare, which tries isRouteAllowed first. Failing that, it either shows
 * registerPoi's edit dialog or opens the tag screen with request code 6516, whose OK result
 * onActivityResult turns into a button refresh.
 */
package com.tortafen.ui.info;

import app.res2.ArrayResources;
import app.res2.ResourceIds2;
import app.settings.RouteGuide;
import app.settings.SearchFacade;
import app.util.AppDialogs;
import util.AppUtils;
import app.util.DebugUtil;
import app.util.FavoriteManager;
import app.util.IntentExtras;
import app.util.LoadCallback;
import app.util.MapVersion;
import app.util.NavigationHelper;
import app.util.PackageVariant;
import app.util.PoiItemView;
import ui.reservation.ReservationManager;
import launcher.ContentActivityLauncher;
import launcherrors.LaunchFailedException;
import launcherrors.LaunchUnavailableException;
import launcherrors.UpdateRequiredException;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.Toast;

import com.tortafen.api.utility.UtilityApi;
import com.tortafen.model.GeoPoint;
import com.tortafen.model.PoiInfo;
import com.tortafen.model.TargetPoint;
import com.tortafen.model.FavoriteItem;
import com.tortafen.navi.jni.CitusApi;
import com.tortafen.ui.UIMap;
import com.tortafen.ui.navi.UISetSimulate;

import kr.co.citus.engine.struct.MAP_PICK_INFO;
import kr.co.citus.engine.struct.NDB_POI_BODY_INFO;
import kr.co.citus.engine.struct.NDB_RESULT;

public abstract class PoiInfoActivity extends PoiInfoActivity2 {

    /**
     * Last picked map item; together with pickHandler it supplies addressName when that is still
     * null.
     */
    protected MAP_PICK_INFO pickInfo;
    /**
     * Binds picked data for display and derives address text from pickInfo; onMapPicked
     * dereferences it, so it must be set before a pick arrives.
     */
    protected PoiItemView pickHandler;
    /**
     * Id of the favorite last added, -1 when none; isRouteAllowed resets it, onPrepare treats
     * values above 0 as added, and registerPoi treats 0 or more as success.
     */
    long requestId = -1;

    /**
     * Supplied by subclasses and handed to the tag screen that onPrepare opens.
     */
    public abstract FavoriteItem getFavItem();

    /**
     * POI mode uses the search result, and favorite or position mode uses the WGS84 point named by
     * its formatted coordinate. Any other case returns null, which startSimulation turns into a
     * debug-only toast.
     */
    TargetPoint getSimulateInfo() {
        TargetPoint info = null;
        if (isPoiMode()) {
            info = new TargetPoint(ndbResult);
        } else if (hasFavData() || isPositionMode()) {
            info = new TargetPoint(wgs84Position, wgs84Position.formatCoordinate());
        }
        return info;
    }

    /**
     * Report and comment launches read this and skip an empty id.
     */
    public abstract String getContentId();

    public abstract String getShareText();

    public abstract String getShareTitle();

    /**
     * Returns null unless in POI mode or holding favorite data, so position mode alone yields no
     * intent and startInfoIntent does nothing; the memo becomes the target name only when
     * non-empty.
     */
    protected Intent buildNaviIntent() {
        Intent intent = null;
        if (isPoiMode()) {
            intent = IntentFactory.createResultIntent(this, UIMap.class, poiItem.result);
            String tmpName = settings.getMemo();
            if (tmpName.length() != 0) {
                intent.putExtra("WGS84TargetName", tmpName);
            }
            IntentExtras.putIconExtra(intent, icon);
        } else if (hasFavData()) {
            intent = IntentFactory.createPositionIntent(this, UIMap.class, wgs84Position, targetName, 0);
            IntentExtras.putIconExtra(intent, icon);
        }
        return intent;
    }

    public void onBeforePick() {

    }

    /**
     * Runs only for a non-empty content id. A failed launch is only logged, an update-required
     * launch shows a dialog whose button opens the store page of a fixed package, and an
     * unavailable launch shows an info dialog.
     */
    void launchCommentActivity() {
        new StringBuilder().append("lauchCommentaActivity:").append(getContentId());
        if (isNonEmpty(getContentId())) {
            try {
                ContentActivityLauncher.launchComment(this, getContentId());
            } catch (LaunchFailedException e) {
                e.printStackTrace();
            } catch (UpdateRequiredException e) {
                e.printStackTrace();
                AppDialogs.showUpdateDialog(this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        AppUtils.openPlayStore(PoiInfoActivity.this, "com.tortafen.localkingfun.tw");
                    }
                });
            } catch (LaunchUnavailableException e) {
                e.printStackTrace();
                AppDialogs.showInfoDialog(this);
            }
        }
    }

    void launchReportActivity() {
        new StringBuilder().append("lauchReportActivity:").append(getContentId());
        if (isNonEmpty(getContentId())) {
            try {
                // A null map version falls back to the default version string resource, and the
                // app's own label is sent along with it.
                String mapVersion = MapVersion.getMapVersion(this);
                mapVersion = mapVersion == null ? getString(ResourceIds2.defaultMapVersion) : mapVersion;
                String string = getString(getApplicationInfo().labelRes);
                ContentActivityLauncher.launchReport(this, getContentId(), string, mapVersion);
            } catch (LaunchFailedException e) {
                e.printStackTrace();
            } catch (UpdateRequiredException e) {
                e.printStackTrace();
                AppDialogs.showUpdateDialog(this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        AppUtils.openPlayStore(PoiInfoActivity.this, "com.tortafen.localkingfun.tw");
                    }
                });
            } catch (LaunchUnavailableException e) {
                e.printStackTrace();
                AppDialogs.showInfoDialog(this);
            }
        }
    }

    /**
     * Sets the search keyword from the favorite kind: 1 stores the phone number, 3 the address
     * name, and 2, 4 and 5 clear it to an empty string. Any other value leaves it unchanged.
     * Example: applyMode(4) breaks out of the switch and saves an empty string.
     */
    public void applyMode(int mode) {
        switch (mode) {
            case 1:
                saveQuery(poiItem.tel);
                return;
            case 2:
                break;
            case 3:
                saveQuery(addressName);
                return;
            case 4:
            case 5:
                break;
            default:
                return;
        }
        saveQuery("");
    }

    void saveQuery(String value) {
        settings.setKeyword(value);
    }

    /**
     * Logs the add-favorite event and refreshes the favorite status, then takes one of three
     * paths. When isRouteAllowed reports a positive id, that record is read back, removed from
     * local storage, empty tags are pruned and the record is uploaded. Otherwise channels where
     * isNotStore holds use the edit dialog, and the rest open the tag screen with request code
     * 6516.
     */
    @Override
    protected void onPrepare() {
        showAlertByTitle(subtitle, ResourceIds2.addFavoriteEvent);
        settings.resolveStatus(isPoiMode(), isPositionMode(), isExtraMode(), poiItem, wgs84Position);
        if (isRouteAllowed()) {
            if (requestId > 0) {
                FavoriteItem favItem = settings.getFavoriteById(requestId);
                FavoriteManager.removeFromLocal(this, requestId);
                FavoriteManager.removeEmptyTags();
                NavigationHelper.uploadSingle(this, favItem, settings);
                return;
            }
            showNoRouteToast();
        } else if (PackageVariant.ChannelCheck.isNotStore(this)) {
            registerPoi();
        } else {
            int resolveKind = settings.resolveKind(isPoiMode(), isPositionMode(),
                    isExtraMode(), hasFavData(), poiItem, ndbResult, wgs84Position, this.pickHandler);
            boolean isGpsPhoto = isCurrentClass(UIInfoGPSPhoto.class);
            startActivityForResult(
                    UIInfoFavTagAddNewFav.createIntent(this, null, getFavItem(), resolveKind, isGpsPhoto),
                    6516);
        }
    }

    /**
     * Uses the subclass's share title and text; MapSurfaceActivity returns null for both unless a
     * further subclass overrides them.
     */
    void shareInfo() {
        AppUtils.shareText(this, getShareTitle(), getShareText());
    }

    protected void showFailToast() {
        Toast.makeText(this,
                getString(ResourceIds2.addFavoriteFailed),
                0).show();
    }

    /**
     * Fills addressName from the pick handler when it is still null and both pick objects exist.
     * In favorite or position mode it builds a FavoriteItem named and addressed by the formatted
     * coordinate, with latitude from getX and longitude from getY. It then keeps a
     * ReservationManager as loader and opens its date picker. Every other mode only gets a long
     * toast saying reservation is not supported.
     */
    @Override
    protected void onEmptyState() {
        if (addressName == null) {
            if (!(pickHandler == null || pickInfo == null)) {
                addressName = pickHandler.getAddressText(pickInfo);
            }
        }
        if (hasFavData() || isPositionMode()) {
            String coordinate = wgs84Position.formatCoordinate();
            FavoriteItem favoriteItem = new FavoriteItem();
            favoriteItem.name = coordinate;
            favoriteItem.address = coordinate;
            favoriteItem.latitude = wgs84Position.getX();
            favoriteItem.longitude = wgs84Position.getY();
            loader = new ReservationManager(this);
            ((ReservationManager) loader)
                    .startDatePicker(this,
                            favoriteItem,
                            13,
                            coordinate,
                            getDestinationCode());
            return;
        }
        AppUtils.showLongToastAsync(this, "不支援預約功能");
    }

    protected void showSuccessToast() {
        Toast.makeText(this,
                getString(ResourceIds2.addFavoriteSuccess),
                0).show();
    }

    void registerPoi() {
        // isGpsPhoto is captured before the dialog opens; the favorite is added in onFailed, which
        // receives a name string, while onCompleted does nothing.
        final boolean isGpsPhoto = isCurrentClass(UIInfoGPSPhoto.class);
        FavoriteManager.showEditDialog(this, getFromName(), new LoadCallback() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onFailed(String fromName) {
                PoiInfoActivity activity = PoiInfoActivity.this;
                FavoriteManager favoriteManager = activity.settings;
                boolean isPoiMode = activity.isPoiMode();
                boolean isPositionMode = activity.isPositionMode();
                boolean isExtraMode = activity.isExtraMode();
                boolean hasFavData = activity.hasFavData();
                // The kind from resolveKind is both stored with the favorite and passed to
                // applyMode to choose the keyword.
                int resolveKind = favoriteManager.resolveKind(isPoiMode, isPositionMode, isExtraMode, hasFavData, activity.poiItem, activity.ndbResult, activity.wgs84Position, activity.pickHandler);
                if (activity.addressName == null) {
                    if (!(activity.pickHandler == null || activity.pickInfo == null)) {
                        activity.addressName = activity.pickHandler.getAddressText(activity.pickInfo);
                    }
                }
                activity.requestId = activity.settings.addFavorite(activity, fromName, activity.couponInfo, activity.wgs84Position, activity.poiItem, resolveKind, activity.icon, activity.addressName, isGpsPhoto);
                // An id of 0 or more counts as success: the keyword is set, the left button
                // redrawn, a success toast shown and a remote refresh started; a negative id only
                // shows the failure toast.
                if (activity.requestId >= 0) {
                    activity.applyMode(resolveKind);
                    activity.setupButton(activity.leftButton);
                    activity.showSuccessToast();
                    NavigationHelper.refreshRemote(activity, false);
                    return;
                }
                activity.showFailToast();
            }
        });
    }

    protected void showNoRouteToast() {
        Toast.makeText(this,
                getString(ResourceIds2.noRouteMessage),
                0).show();
    }

    /**
     * Clears requestId to -1 and the keyword first, so a status code that adds nothing returns
     * false with an empty keyword. Code 0 adds nothing and shows a debug toast, 1 adds by ubcode
     * or by name and phone, and 2 converts the search result's map coordinates to WGS84. Code 3
     * adds by name and address, and 4 uses wgs84Position. The method returns true only for an id
     * above 0.
     */
    @Override
    protected boolean isRouteAllowed() {
        this.requestId = -1;
        this.settings.setKeyword("");
        int resolveStatusCode = this.settings.resolveStatusCode(isPoiMode(), isPositionMode(), isExtraMode(), this.poiItem, this.ndbResult, this.wgs84Position, this.addressName);
        if (DebugUtil.isDebug() && resolveStatusCode == 0) {
            AppUtils.showShortToastAsync(this, getResources().getString(ResourceIds2.debugNoFavoriteType));
        }
        if (resolveStatusCode == 1) {
            NDB_POI_BODY_INFO bodyInfo = this.poiItem.bodyInfo;
            // Example: a ubcode of length 6 goes to addByKeyword; a missing body or a 5-character
            // ubcode falls back to the name plus phone number.
            if (bodyInfo == null || bodyInfo.ubcode.length() != 6) {
                this.requestId = FavoriteManager.getInstance(this).addRoadByName(getFromName(), this.poiItem.tel);
            } else {
                this.requestId = FavoriteManager.getInstance(this).addByKeyword(this.poiItem.bodyInfo.ubcode);
            }
        } else if (resolveStatusCode == 2) {
            NDB_RESULT ndbResult = this.poiItem.result;
            GeoPoint position = CitusApi.PROJ_MaptoWGS84(ndbResult.x, ndbResult.y);
            // Coordinates are passed Y first, then X, the same order used for code 4.
            this.requestId = FavoriteManager.getInstance(this).addByCoordinate(getFromName(), position.getY(), position.getX());
        } else if (resolveStatusCode == 3) {
            this.requestId = FavoriteManager.getInstance(this).addPoiByName(getFromName(), this.addressName);
        } else if (resolveStatusCode == 4) {
            this.requestId = FavoriteManager.getInstance(this).addByCoordinate(getFromName(), this.wgs84Position.getY(), this.wgs84Position.getX());
        }
        long id = this.requestId;
        // On success the keyword follows the same rule as applyMode: phone for 1, address for 3,
        // empty for 0 and 2; code 4 keeps the empty keyword set at the start.
        if (id > 0) {
            if (resolveStatusCode == 0) {
                this.settings.setKeyword("");
            } else if (resolveStatusCode == 1) {
                this.settings.setKeyword(this.poiItem.tel);
            } else if (resolveStatusCode == 2) {
                this.settings.setKeyword("");
            } else if (resolveStatusCode == 3) {
                this.settings.setKeyword(this.addressName);
            }
        }
        return id > 0;
    }

    /**
     * infoType 2097152 selects the alternate option array and any other value the full one. Each
     * item index logs its event before acting. Indexes 3 and 4 open report or comment only with a
     * network connection and otherwise show a settings prompt.
     */
    void showOptionsDialog(int infoType) {
        int optionRes = ArrayResources.moreOptions;
        if (infoType == 2097152) {
            optionRes = ArrayResources.moreOptionsRouteOnly;
        }
        new AlertDialog.Builder(this)
                .setTitle(ResourceIds2.moreOptionsTitle)
                .setItems(optionRes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        switch (i) {
                            case 0:
                                PoiInfoActivity.this.showAlertWithTitle(
                                        PoiInfoActivity.this.subtitle,
                                        ResourceIds2.aroundSearchEvent,
                                        PoiInfoActivity.this.getString(ResourceIds2.moreOptionsLabel));
                                PoiInfoActivity.this.openAroundSearch();
                                return;
                            case 1:
                                PoiInfoActivity.this.showAlertWithTitle(
                                        PoiInfoActivity.this.subtitle,
                                        ResourceIds2.shareEvent,
                                        PoiInfoActivity.this.getString(ResourceIds2.moreOptionsLabel));
                                PoiInfoActivity.this.shareInfo();
                                return;
                            case 2:
                                PoiInfoActivity.this.showAlertWithTitle(
                                        PoiInfoActivity.this.subtitle,
                                        ResourceIds2.simulateEvent,
                                        PoiInfoActivity.this.getString(ResourceIds2.moreOptionsLabel));
                                PoiInfoActivity.this.startSimulation();
                                return;
                            case 3:
                                PoiInfoActivity.this.showAlertWithTitle(
                                        PoiInfoActivity.this.subtitle,
                                        ResourceIds2.reportEvent,
                                        PoiInfoActivity.this.getString(ResourceIds2.moreOptionsLabel));
                                if (UtilityApi.isNetworkConnected(PoiInfoActivity.this)) {
                                    PoiInfoActivity.this.launchReportActivity();
                                    return;
                                } else {
                                    AppDialogs.createSettingsPromptDialog(PoiInfoActivity.this).show();
                                    return;
                                }
                            case 4:
                                PoiInfoActivity.this.showAlertWithTitle(
                                        PoiInfoActivity.this.subtitle,
                                        ResourceIds2.commentEvent,
                                        PoiInfoActivity.this.getString(ResourceIds2.moreOptionsLabel));
                                if (UtilityApi.isNetworkConnected(PoiInfoActivity.this)) {
                                    PoiInfoActivity.this.launchCommentActivity();
                                    return;
                                } else {
                                    AppDialogs.createSettingsPromptDialog(PoiInfoActivity.this).show();
                                    return;
                                }
                            default:
                                return;
                        }
                    }
                }).show();
    }

    /**
     * Secondary route options are reset and naviAction set to 2 before the target is built, even
     * when no target exists; without one, only debug builds show a toast.
     */
    void startSimulation() {
        RouteGuide.getSecondaryOptions().reset();
        naviAction = 2;
        TargetPoint simulateInfo = getSimulateInfo();
        if (simulateInfo != null) {
            startActivity(UISetSimulate.createIntent(this, simulateInfo));
        } else if (DebugUtil.isDebug()) {
            Toast.makeText(this,
                    getString(ResourceIds2.debugNoSimulateTarget),
                    0).show();
        }
    }

    /**
     * The memo takes the POI title when a POI with a non-empty title is loaded, otherwise the
     * picked item's name; the left button is then redrawn.
     */
    public void applyPickInfo(MAP_PICK_INFO info) {
        PoiInfo poiInfo = this.poiItem;
        if (poiInfo == null || poiInfo.title.length() <= 0) {
            this.settings.setMemo(info.name);
        } else {
            this.settings.setMemo(this.poiItem.title);
        }
        setupButton(this.leftButton);
    }

    /**
     * onBeforePick runs even for a null pick. Type 0 looks up a search result by poi_idx and shows
     * it as a POI with display type 0 and no position. Types 1 and 2 clear the POI and become a
     * WGS84 position named after the pick, with display type 1. Any other non-zero type leaves the
     * state alone but still updates the memo.
     */
    public void onMapPicked(MAP_PICK_INFO info) {
        onBeforePick();
        if (info != null) {
            int infoType = info.info_type;
            if (infoType != 0) {
                if (infoType == 1 || infoType == 2) {
                    this.poiItem = null;
                    this.ndbResult = null;
                    this.wgs84Position = CitusApi.PROJ_MaptoWGS84(info.map_x, info.map_y);
                    this.targetName = info.name;
                    this.dataDisplayType = 1;
                    this.pickHandler.bindPoi(info);
                }
            } else {
                this.wgs84Position = null;
                this.dataDisplayType = 0;
                this.ndbResult = SearchFacade.findAdminResult(info.poi_idx);
                this.poiItem = SearchFacade.buildDetail(this.ndbResult);
                this.pickHandler.bindDetail(this, info, this.poiItem);
            }
            applyPickInfo(info);
        }
    }

    /**
     * -1 is Activity.RESULT_OK; only an OK result carrying extras from the tag screen started in
     * onPrepare refreshes the left button.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == -1 && requestCode == 6516 && intent != null && intent.getExtras() != null) {
            setupButton(this.leftButton);
        }
    }

    /**
     * Both menu ids open the options dialog with their id as infoType, and every item, handled or
     * not, is reported as consumed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        super.onOptionsItemSelected(menuItem);
        switch (menuItem.getItemId()) {
            case 2097152:
                showOptionsDialog(2097152);
                break;
            case 32:
                showOptionsDialog(32);
                break;
        }
        return true;
    }

    /**
     * Nothing starts when buildNaviIntent returns null.
     */
    protected void startInfoIntent() {
        Intent buildNaviIntent = buildNaviIntent();
        if (buildNaviIntent != null) {
            startActivity(buildNaviIntent);
        }
    }
}
