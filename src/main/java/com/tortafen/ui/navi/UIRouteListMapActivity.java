/*
 * Shows one step of a planned route on the map, alongside a panel for the cameras along that step,
 * a road event, or plain road info. createIntent packs the step into extras, onRestoreExtras reads
 * them back, and onCreate first fills the content (showPanelOrRoad) and then picks the visible
 * panel (showPanelForState); both give cameras precedence over an event. Paging through cameras
 * updates itemIndex, routeId and cctvUrlKey, fetches a stream URL on a background thread and plays
 * MJPEG frames into cctvView; cctvUrlKey lets late replies be dropped. While a panel is visible
 * the map center is shifted by half a screen so the point stays uncovered. The action button
 * registers the road or point as avoided and replans, finishing with RESULT_OK on success.
 */
package com.tortafen.ui.navi;

import app.base.ActionMenuHelper;

import app.util.MjpegDecoder;
import util.AppUtils;
import util.ClassResolver;
import app.util.DebugUtil;

import app.api.ServerApi;
import app.json.request.CameraRequest;
import app.settings.AvoidRegistry;
import app.settings.GuideRouteManager;
import app.settings.RouteAsyncTask;
import app.settings.RouteGuide;
import app.res2.DrawableRes;
import app.res2.LayoutIds;
import app.res2.ResourceIds;
import app.res2.ResourceIds2;
import nav.guide.GuideValues;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortafen.model.CameraPlusResult;
import com.tortafen.model.RouteStep;
import com.tortafen.model.FavoriteItem;
import com.tortafen.navi.jni.CitusApi;
import com.tortafen.navi.jni.EngineApi;
import com.tortafen.ui.BaseActivity;
import com.tortafen.ui.info.MapSurfaceActivity;
import com.tortafen.utility.widget.CctvImageView;

import traffic.CctvInfo;
import traffic.RoutePoint;

import java.util.ArrayList;
import java.util.concurrent.Executors;

/**
 * Map-surface screen whose fields are filled in three stages: intent extras in onRestoreExtras,
 * views in prepareLayout, and content in onCreate.
 */
public class UIRouteListMapActivity extends MapSurfaceActivity {

    public static final boolean isDebug = DebugUtil.isDebugMode();

    /**
     * Panel states handled by setPanelState: PANEL_CCTV shows routePanel, PANEL_EVENT shows
     * cctvPanel, PANEL_EMPTY shows emptyPanel.
     */
    private static final int PANEL_EMPTY = 120;
    private static final int PANEL_CCTV = 121;
    private static final int PANEL_EVENT = 122;
    /**
     * Menu item id that both registers the toggle item and is matched in onOptionsItemSelected.
     */
    private static final int MENU_LIST = 524288;

    LinearLayout emptyPanel;
    LinearLayout routePanel;
    LinearLayout cctvPanel;
    LinearLayout bottomPanel;
    /**
     * Whichever of the three content panels setPanelState last made visible; toggleRouteList and
     * shiftMapCenter act on it.
     */
    LinearLayout currentPanel;

    TextView roadNameText;
    TextView speedText;
    TextView infoText;
    TextView indexText;

    Button nextButton;
    Button prevButton;
    Button extraButton;

    TextView eventTitleText;
    TextView eventSubText;
    TextView eventDetailText;
    ImageView eventIcon;

    TextView roadNameView;
    TextView roadDistanceView;
    ImageView turnImageView;
    CctvImageView cctvView;
    Button actionButton;

    int guideTurnImageId;
    String roadName;
    String roadDistance;

    int mapX;
    int mapY;

    /**
     * Road of the shown camera or event, or the intent's road id; zero makes the action button
     * avoid the point mapX/mapY instead.
     */
    int routeId;
    int panelState;
    /**
     * Zero-based position of the shown camera in cctvList.
     */
    int itemIndex;
    boolean showRoute;
    String previousActivityName;
    /**
     * Camera id of the most recent stream request; a stream reply is only shown if its camera id
     * still equals this.
     */
    String cctvUrlKey;

    ArrayList<CctvInfo> cctvList;
    RoutePoint cityEvent;
    /**
     * Flipped by each toggleRouteList call; true means the current panel is hidden.
     */
    boolean routeListHidden = false;

    /**
     * Keys written here must match those read in onRestoreExtras. The event extras are added only
     * when the step has route data, and each one only when it is non-null, so an absent camera
     * list or event arrives as null and the screen falls back to plain road info. Position, road
     * name, distance, turn image, road id, showRoute and the previous activity name are always
     * written.
     */
    public static Intent createIntent(Context pContext, RouteStep pRouteItem, String previousActivityName, boolean showRoute, String pStrRoadDistance) {
        Intent vResult = new Intent(pContext, UIRouteListMapActivity.class);
        BaseActivity.logDebug("UIRouteListMapActivity", "Is RouteItem Event:" + pRouteItem.hasRouteData());
        if (pRouteItem.hasRouteData()) {
            if (pRouteItem.getRouteSection() != null)
                vResult.putExtra("accident_item", pRouteItem.getRouteSection());
            if (pRouteItem.getRouteNodes() != null)
                vResult.putExtra("cctv_list", pRouteItem.getRouteNodes());
            if (pRouteItem.getRouteLink() != null)
                vResult.putExtra("city_cms", pRouteItem.getRouteLink());
            if (pRouteItem.getRoutePoint() != null)
                vResult.putExtra("city_event", pRouteItem.getRoutePoint());
        }
        vResult.putExtra("posx", pRouteItem.getXpos());
        vResult.putExtra("posy", pRouteItem.getYpos());
        vResult.putExtra("roadName", pRouteItem.getNextRoadName());
        vResult.putExtra("roadDistance", pStrRoadDistance);
        vResult.putExtra("GuideTurnImgID", pRouteItem.getImageId());
        vResult.putExtra("roadid", pRouteItem.getRoadId());
        vResult.putExtra("showRoute", showRoute);
        vResult.putExtra("ActivtyPageBeforeRoutePlan", previousActivityName);
        return vResult;
    }

    @Override
    public void onRestoreExtras(Bundle pSavedInstanceState) {
        // Missing keys fall back to empty text, the default turn image, zero coordinates and road
        // id zero; null cctvList and cityEvent mean no cameras and no event.
        roadName = pSavedInstanceState.getString("roadName", "");
        roadDistance = pSavedInstanceState.getString("roadDistance", "");
        guideTurnImageId = pSavedInstanceState.getInt("GuideTurnImgID", DrawableRes.defaultTurnImage);
        mapX = pSavedInstanceState.getInt("posx", 0);
        mapY = pSavedInstanceState.getInt("posy", 0);
        routeId = pSavedInstanceState.getInt("roadid", 0);
        cctvList = pSavedInstanceState.getParcelableArrayList("cctv_list");
        showRoute = pSavedInstanceState.getBoolean("showRoute", false);
        cityEvent = pSavedInstanceState.getParcelable("city_event");
        previousActivityName = pSavedInstanceState.getString("ActivtyPageBeforeRoutePlan", null);
    }

    @Override
    public void prepareLayout() {
        // The base layout is prepared first; every view used later in this class is looked up
        // here, so bindClickListeners and onCreate expect this to have run.
        super.prepareLayout();
        turnImageView = findViewById(ResourceIds.turnImage);
        roadNameView = findViewById(ResourceIds.roadNameLabel);
        roadDistanceView = findViewById(ResourceIds.roadDistanceLabel);
        emptyPanel = findViewById(ResourceIds.emptyPanel);
        routePanel = findViewById(ResourceIds.routePanel);
        cctvPanel = findViewById(ResourceIds.cctvPanel);
        bottomPanel = findViewById(ResourceIds.bottomPanel);
        cctvView = findViewById(ResourceIds.cctvImage);
        actionButton = findViewById(ResourceIds.actionButton);
        infoText = findViewById(ResourceIds.infoText);
        speedText = findViewById(ResourceIds.speedText);
        roadNameText = findViewById(ResourceIds.roadNameText);
        indexText = findViewById(ResourceIds.indexText);
        nextButton = findViewById(ResourceIds.nextButton);
        prevButton = findViewById(ResourceIds.prevButton);
        extraButton = findViewById(ResourceIds.extraButton);
        eventTitleText = findViewById(ResourceIds.eventTitle);
        eventSubText = findViewById(ResourceIds.eventSubtitle);
        eventDetailText = findViewById(ResourceIds.eventDetail);
        eventIcon = findViewById(ResourceIds.eventIcon);
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.routeListMap;
    }

    @Override
    protected void onTouchDown() {
    }

    @Override
    public void bindClickListeners() {
        super.bindClickListeners();
        // Avoids by road id when one is known, otherwise by map point, then replans on a new
        // cached thread pool with the navigation mode read before the task starts.
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                       if (routeId != 0){
                                AvoidRegistry.addAvoid(UIRouteListMapActivity.this,
                                        new GuideValues(routeId));
                            } else {
                                AvoidRegistry.addAvoid(UIRouteListMapActivity.this,
                                        new GuideValues(mapX, mapY));
                            }
                            final boolean naviMode = RouteGuide.isNaviMode();
                            new RouteAsyncTask(UIRouteListMapActivity.this){
                                @Override
                                public void onRoutePlanSuccess() {
                                    super.onRoutePlanSuccess();
                                    // A successful replan reports RESULT_OK to the caller and
                                    // closes this screen.
                                    UIRouteListMapActivity.this.setResult(RESULT_OK);
                                    UIRouteListMapActivity.this.finish();
                                }

                                @Override
                                protected boolean shouldShowDialog() {
                                    // The dialog is shown unless the previous screen was
                                    // UISetSimulate; with no previous name recorded it is always
                                    // shown.
                                    if (previousActivityName == null)
                                        return true;

                                    return !previousActivityName.equals(UISetSimulate.class.getName());

                                }

                                @Override
                                public DialogInterface.OnClickListener createClickListener() {
                                    return new DialogInterface.OnClickListener() {
                                        Class resolveClass(boolean isCurrentRouteListActivity){
                                            // From RouteListActivity the way back goes to
                                            // MapViewActivity; otherwise it goes to the class
                                            // named by previousActivityName.
                                            if (isCurrentRouteListActivity)
                                                return MapViewActivity.class;
                                            else
                                                return ClassResolver.forName(previousActivityName);
                                        }

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            final boolean isCurrentRouteListActivity = isCurrentClass(RouteListActivity.class);
                                            final Class mapViewActivity = resolveClass(isCurrentRouteListActivity);
                                            final Intent intent = new Intent(UIRouteListMapActivity.this, mapViewActivity);
                                            // CLEAR_TOP removes screens above the target;
                                            // SINGLE_TOP is added when returning to the previous
                                            // screen, so an existing instance of it receives the
                                            // intent instead of being recreated.
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            if (!isCurrentRouteListActivity)
                                                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                            startActivity(intent);
                                        }
                                    };
                                }
                            }.executeOnExecutor(Executors.newCachedThreadPool(), naviMode);
                    }
        });

        nextButton
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Paging needs at least two cameras; with none or one the click does
                        // nothing.
                        int sizeNum = 0;
                        if (cctvList != null && cctvList.size() > 1) {
                            sizeNum = cctvList.size();
                        } else {
                            return;
                        }

                        // Wraps forward: with 3 cameras, index 2 goes back to 0. showCctvAt runs
                        // before showRouteItem so routeId already holds the new camera's road when
                        // the search position is refreshed.
                        if (itemIndex == (sizeNum - 1)) {
                            itemIndex = 0;

                            showCctvAt(itemIndex);
                            showRouteItem(itemIndex);
                        } else if (itemIndex < (sizeNum - 1)) {
                            itemIndex++;
                            showCctvAt(itemIndex);
                            showRouteItem(itemIndex);
                        }
                    }
                });

        prevButton
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        int sizeNum = 0;
                        if (cctvList != null && cctvList.size() > 1) {
                            sizeNum = cctvList.size();
                        } else {
                            return;
                        }

                        // Wraps backward: with 3 cameras, index 0 goes to 2, otherwise the index
                        // drops by one.
                        if (itemIndex > 0) {
                            itemIndex--;
                            showCctvAt(itemIndex);
                            showRouteItem(itemIndex);
                        } else if (itemIndex == 0) {
                            itemIndex = sizeNum - 1;
                            showCctvAt(itemIndex);
                            showRouteItem(itemIndex);
                        }
                    }
                });

        cctvView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The full-screen camera view opens only in debug mode, using the last requested
                // camera id.
                if (isDebug) {
                    Intent intent = UIFullScreenCCTVActivity
                            .createIntent(UIRouteListMapActivity.this, cctvUrlKey);
                    startActivity(intent);
                }
            }
        });

        // Layout listeners run on every layout pass, so panel sizes are recomputed from the
        // current screen size and orientation after a rotation.
        cctvPanel.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                sizePanel(cctvPanel);
            }
        });

        routePanel.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                sizePanel(routePanel);
            }
        });

        emptyPanel.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {

                // The empty panel takes half the screen width in landscape and the full width in
                // portrait, with height fitted to its content.
                Point size = AppUtils.getScreenSize(UIRouteListMapActivity.this);
                FrameLayout.LayoutParams params;
                if (AppUtils.getOrientation(UIRouteListMapActivity.this) == Configuration.ORIENTATION_LANDSCAPE) {
                    params = new FrameLayout.LayoutParams(size.x / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
                } else {
                    params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                emptyPanel.setLayoutParams(params);
            }
        });

        bottomPanel.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {

                Point size = AppUtils.getScreenSize(UIRouteListMapActivity.this);
                android.widget.FrameLayout.LayoutParams params;
                // In landscape the bottom panel sits in the lower right half; in portrait it spans
                // the full width along the bottom.
                if (AppUtils.getOrientation(UIRouteListMapActivity.this) == Configuration.ORIENTATION_LANDSCAPE) {
                    params = new FrameLayout.LayoutParams(size.x / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                    bottomPanel.setLayoutParams(params);
                } else {
                    params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.BOTTOM;
                    bottomPanel.setLayoutParams(params);
                }
            }
        });
    }

    /**
     * Static forwarder giving callers that hold an instance access to the private sizePanel.
     */
    static void sizePanelOf(UIRouteListMapActivity pInstance, LinearLayout pPanel) {
        pInstance.sizePanel(pPanel);
    }
    /**
     * A content panel takes the left-aligned half width and full height in landscape, or full
     * width and half height in portrait; e.g. on a 1080x1920 portrait screen it gets height 960.
     * shiftMapCenter's half-screen shift is paired with this size.
     */
    private void sizePanel(LinearLayout pPanelToSize) {
        final Point size = AppUtils.getScreenSize(this);
        FrameLayout.LayoutParams params;

        if (AppUtils.getOrientation(this) == Configuration.ORIENTATION_LANDSCAPE) {
            params = new FrameLayout.LayoutParams(size.x / 2, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size.y / 2);
        }

        pPanelToSize.setLayoutParams(params);
    }

    /**
     * Shifts only when there are cameras or an event and the current panel is visible; with no
     * panel chosen yet the visibility test is skipped. Landscape shifts by half the width,
     * portrait by minus half the height, and any other case resets the shift to zero.
     */
    private void shiftMapCenter(){
        boolean needShifting = false;

        if ((cctvList != null) || (cityEvent != null))
            needShifting = true;

        if (currentPanel != null)
            needShifting = needShifting && (currentPanel.getVisibility() == View.VISIBLE);

        if (needShifting){
            BaseActivity.logDebug("UIRouteListMapActivity","shift Map Center");
            final int vScreenOrientation = AppUtils.getOrientation(this);
            if (vScreenOrientation == Configuration.ORIENTATION_LANDSCAPE)
                CitusApi.shiftScreenCenterByPrecentWidthAndHeight(0.5f, 0f);
            else
                CitusApi.shiftScreenCenterByPrecentWidthAndHeight(0f, -0.5f);
        } else {
            CitusApi.shiftScreenCenterByPrecentWidthAndHeight(0f, 0f);
        }
    }

    /**
     * Fills the event panel, centers the map on the event's coordinates scaled to millionths of a
     * degree, then takes the event's road as routeId for the avoid button.
     */
    private void bindCityEvent(){
        if(cityEvent!=null){
            eventTitleText.setText(cityEvent.getTitle());
            eventSubText.setText(cityEvent.getSubtitle());
            eventDetailText.setText(cityEvent.getText());
            eventIcon.setBackgroundResource(cityEvent.getIconRes(this));
            centerMapOn((long) (cityEvent.getLongitude() * 1000000), (long) (cityEvent.getLatitude() * 1000000));
            routeId = cityEvent.getRoadId();
        }
    }

    /**
     * Publishes the current map point, the intent's road name and routeId as the search position.
     */
    @Override
    public void refreshMap() {
    	RouteGuide.SearchPosHelper.setSearchPosWithName(mapX, mapY, roadName, routeId);
    }

    /**
     * Speed comes from the camera; if it is below 1 the road's speed is used, and if that is also
     * below 1 the label is blank. E.g. camera speed 0 and road speed 45 show "45km/h"; index 1 of
     * 5 shows "2 / 5".
     */
    private void showRouteItem(int pItemIndex) {
        CctvInfo vCctvInfo = cctvList.get(pItemIndex);
        String vStrRoadNextGuideName = vCctvInfo.getRoadName();
        int vRoadId = vCctvInfo.getRoadId();
        int vSpeed = vCctvInfo.getSpeed();
        if (vSpeed < 1) {
            vSpeed = GuideRouteManager.getRoadSpeed(vRoadId);
        }
        if (vSpeed < 1){
            speedText.setText("");
        } else {
            speedText.setText(vSpeed + "km/h");
        }
        roadNameText.setText(vStrRoadNextGuideName);
        indexText.setText((pItemIndex + 1) + " / " + cctvList.size());
        Point pMapPoint;
        // A zero longitude or latitude means the camera has no coordinates, so its road's point is
        // used instead of a converted position.
        if (cctvList.get(pItemIndex).getLongitude() == 0
                || cctvList.get(pItemIndex).getLatitude() == 0) {
            pMapPoint = GuideRouteManager.getRoadPoint(cctvList.get(pItemIndex).getRoadId());
        } else {
            pMapPoint = CitusApi.convertWgs84LonLatToMap(cctvList.get(pItemIndex).getLongitude(),
                    cctvList.get(pItemIndex).getLatitude());
        }

        // The new point is stored before refreshMap and shiftMapCenter, which both read it.
        mapX = pMapPoint.x;
        mapY = pMapPoint.y;
        refreshMap();
        shiftMapCenter();
    }

    /**
     * Same precedence as showPanelOrRoad: cameras, then event, then the empty panel.
     */
    private void showPanelForState() {
        if (cctvList != null) {
            setPanelState(PANEL_CCTV);
        } else if (cityEvent != null) {
            setPanelState(PANEL_EVENT);
        } else {
            setPanelState(PANEL_EMPTY);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Orientation decides whether the map shifts sideways or vertically, so the shift is
        // redone after a change.
        super.onConfigurationChanged(newConfig);
        shiftMapCenter();
    }

    private void showRoadInfo() {
        final String roadDistance = this.roadDistance;
        roadNameView.setText(roadName);
        roadDistanceView.setText(roadDistance);
        turnImageView.setBackgroundResource(guideTurnImageId);
    }

    // Coordinates are WGS84 values scaled by 1,000,000. Without them the map goes to the road of
    // the first camera, or of the event when there are no cameras.
    private void centerMapOn(long fX, long fY) {

        // Only reached from bindCityEvent, where cityEvent is set, so the fallback branch always
        // has a road to look up.
        if (fX == 0 || fY == 0) {
            final Point mapPoint = GuideRouteManager.getRoadPoint(cctvList != null ? cctvList.get(0).getRoadId() : cityEvent.getRoadId());
            mapX = mapPoint.x;
            mapY = mapPoint.y;

        } else {
            // Example: 121500000 millionths give 121.5 degrees.
            final Point mapPoint = CitusApi.convertWgs84LonLatToMap(fX, fY);
            mapX = mapPoint.x;
            mapY = mapPoint.y;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The panel toggle item is added only when there is camera or event content to hide.
        if (cctvList == null && cityEvent == null)
            ActionMenuHelper.addActionItems(menu, 0);
        else
            ActionMenuHelper.addActionItems(menu, MENU_LIST);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BaseActivity.logDebug("UIRouteListMapActivity", "onDestroy");
        // Stops any running camera stream when the screen goes away.
        cctvView.cancelLoad();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // showPanelOrRoad and showPanelForState rely on extras and views already set once
        // super.onCreate returns; content is filled before the panel is chosen.
        setMenuResId(MENU_LIST);
        showPanelOrRoad();
        showPanelForState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem pItem) {
        super.onOptionsItemSelected(pItem);
        switch (pItem.getItemId()) {
            case MENU_LIST:
                toggleRouteList(pItem);
                break;

            default:
                break;
        }
        return true;
    }

    public void toggleRouteList(MenuItem pItem) {
        // The assignment flips routeListHidden and tests its new value: the first call hides the
        // panel, the next shows it again. The map shift follows because it depends on panel
        // visibility.
        if (routeListHidden = !routeListHidden) {
            pItem.setTitle(ResourceIds2.panelHiddenTitle);
            currentPanel.setVisibility(View.GONE);
        } else {
            pItem.setTitle(ResourceIds2.panelShownTitle);
            currentPanel.setVisibility(View.VISIBLE);
        }

        shiftMapCenter();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        super.surfaceChanged(holder, format, w, h);
        // The engine gets the new surface size and current map point, then the center shift is
        // reapplied because it is a fraction of the screen.
        updateScreenSize(w, h);
        shiftMapCenter();
    }

    @Override
    public FavoriteItem getFavItem() {
        return new FavoriteItem(poiItem);
    }

    @Override
    public String getActivityName() {
        return getString(ResourceIds2.routeListMapTitle);
    }

    @Override
    public String getContentId() {
        return null;
    }

    void updateScreenSize(int width, int height) {
        EngineApi.MVR_SetScreenSize(width, height);
        EngineApi.MVR_SetZoom(mapX, mapY);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the stream while the screen is not visible; the view may still be unset here.
        if (cctvView != null) cctvView.cancelLoad();
    }

    void showCctvAt(int pPosition) {
        // The previous stream is stopped and the placeholder shown before the new camera loads.
        // routeId and cctvUrlKey are updated before the request starts so a reply for the previous
        // camera fails the key check.
        cctvView.cancelLoad();
        cctvView.setBackgroundResource(DrawableRes.cctvPlaceholder);
        String vCctv = String.valueOf((cctvList.get(pPosition)).getId());
        CameraRequest vRequest = new CameraRequest(vCctv);
        routeId = (cctvList.get(pPosition)).getRoadId();
        cctvUrlKey = vRequest.getCameraId();
        loadCctvUrl(this, vRequest);
    }

    /**
     * Static forwarder to the private showRouteItem for callers holding an instance.
     */
    static void showItemOf(UIRouteListMapActivity pInstance, int pPosition) {
        pInstance.showRouteItem(pPosition);
    }

    /**
     * The server call runs on a new plain thread; only a result with a non-null URL is posted to
     * the UI thread, and it is shown only if the screen is still alive.
     */
    public void loadCctvUrl(final Context context, final CameraRequest request) {

        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                final CameraPlusResult vResult = ServerApi.getCameraPlusJson(context, request);
                if (vResult != null && vResult.getUrl() != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A late reply for a camera the user has paged away from is dropped.
                            if (!isDestroyed() && request.getCameraId().equals(cctvUrlKey)) showCctvImage(vResult.getUrl());
                        }
                    });
                }
            }
        };

        new Thread(runnable).start();
    }

    void showCctvImage(String imageUrl) {

        BaseActivity.logDebug("UIRouteListMapActivity", "updateCCTVDisplay:" + imageUrl);

        // A null or empty URL leaves the placeholder image and starts no stream.
        if (imageUrl == null || imageUrl.equals("")) {
            cctvView.setImageResource(DrawableRes.cctvPlaceholder);
            return;
        }

        cctvView.loadImage(getApplication(), imageUrl, DrawableRes.cctvPlaceholder,

                new MjpegDecoder.MjpegListener() {

                    // Frames are posted to the UI thread before touching the view; an
                    // OutOfMemoryError while setting a frame is printed and that frame is skipped.
                    private void showFrame(final Bitmap fBmpVideoFrame) {
                        try {
                            cctvView.setImageBitmap(fBmpVideoFrame);
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                        }
                    }

                    private void showUrlError() {
                        Toast.makeText(UIRouteListMapActivity.this, "url error", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onError(boolean error) {
                        // Any error, whatever its flag, shows a toast on the UI thread.
                        runOnUiThread(() -> showUrlError());
                    }

                    @Override
                    public void onStreamStarted(String string) {
                    }

                    @Override
                    public void onFrame(final Bitmap fBmpVideoFrame) {
                        BaseActivity.logDebug("UIRouteListMapActivity", "onTmcCallback,onEachFrame");
                        runOnUiThread(() -> showFrame(fBmpVideoFrame));
                    }
                });
    }

    /**
     * All three content panels start hidden and at most one is made visible; an unknown state
     * hides all three and leaves currentPanel as it was. The bottom panel is always shown.
     */
    public void setPanelState(int pStateToSet) {
        int vEmptyPanelVisibility = View.GONE;
        int vRoutePanelVisibility = View.GONE;
        int vCctvPanelVisibility = View.GONE;

        switch (pStateToSet) {
            case PANEL_CCTV:
                vRoutePanelVisibility = View.VISIBLE;
                currentPanel = routePanel;
                break;
            case PANEL_EMPTY:
                vEmptyPanelVisibility = View.VISIBLE;
                currentPanel = emptyPanel;
                break;
            case PANEL_EVENT:
                vCctvPanelVisibility = View.VISIBLE;
                currentPanel = cctvPanel;
                break;
        }

        emptyPanel.setVisibility(vEmptyPanelVisibility);
        routePanel.setVisibility(vRoutePanelVisibility);
        cctvPanel.setVisibility(vCctvPanelVisibility);
        bottomPanel.setVisibility(View.VISIBLE);
    }

    void showPanelOrRoad(){
        boolean hasCctv = cctvList != null;
        boolean hasEvent = cityEvent != null;

        // The first camera is shown at index 0 with its road as routeId, and its stream request
        // starts after the map point is set.
        if (hasCctv) {
            panelState = PANEL_CCTV;
            String vCctv = String.valueOf(cctvList.get(0).getId());
            CameraRequest vRequest = new CameraRequest(vCctv);
            itemIndex = 0;
            cctvUrlKey = vRequest.getCameraId();
            routeId = cctvList.get(0).getRoadId();

            showRouteItem(itemIndex);
            loadCctvUrl(this, vRequest);

        } else if (hasEvent) {
            panelState = PANEL_EVENT;
            bindCityEvent();
        } else {
            showRoadInfo();
        }

        // When showRoute is set the avoid-and-replan button is hidden.
        if (showRoute)
            actionButton.setVisibility(View.GONE);


    }
}
