package com.tortafen.ui.navi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.SeekBar;

import app.adapter.RouteGuideAdapter;
import app.request.ServiceAreaRequest;
import app.roadinfo.RoadInfoResult;
import app.res2.LayoutIds;
import app.settings.AreaCache;
import app.settings.CameraInfoThread;
import app.settings.CctvState;
import app.settings.GuideRouteManager;
import app.settings.HighwayRouteMerger;
import app.settings.NaviSettings;
import app.settings.RouteGuide;
import app.settings.ServiceAreaReminder;
import app.settings.StatusMapper;
import app.settings.TmcSampleThread;
import app.settings.ZoomControl;
import app.util.FormatUtils;

import camera.CameraMarker;

import com.tortafen.model.CameraPlusResult;
import com.tortafen.model.FavoriteItem;
import com.tortafen.model.GeoPoint;
import com.tortafen.navi.jni.CitusApi;
import com.tortafen.navi.jni.EngineApi;
import com.tortafen.ui.info.UIInfoMain;
import com.tortafen.widget.DemoBarWidget;

import java.util.ArrayList;
import java.util.HashMap;

import kr.co.citus.engine.struct.IPOINT;
import kr.co.citus.engine.struct.RG_GUIDE_INFO;

import location.CurrentLocation;
import nav.guide.RemainDisplay;
import nav.guide.SpeedDisplay;
import traffic.CctvInfo;
import traffic.RoutePoint;

/**
 * The central map and navigation screen: the engine draws the map on the layout's surface, touch
 * input goes to the engine through NaviMapBaseActivity, and a tap picks the point under it.
 */
public class MapViewActivity extends NaviMapBaseActivity implements CameraInfoThread.Callback {
    /**
     * Set when another screen changed the map's view mode; the next onResume redraws the map.
     */
    public static boolean needViewModeRestore = false;

    /** The screen on show, or null; the static calls act on it. */
    private static MapViewActivity current;

    /** The service area whose parking the reminder brought, marked among the facilities. */
    private final AreaCache areaCache = new AreaCache();

    /** The guidance workers: the cameras ahead while a route is guided, the road-speed samples in real guidance. */
    private CameraInfoThread cameraThread;
    private TmcSampleThread tmcThread;

    /** The camera ahead that the camera worker found, shown until the car is past it. */
    private CctvInfo cameraAhead;

    /** Shows the route guide once a second while the screen is resumed. */
    private final Handler guideHandler = new Handler(Looper.getMainLooper());
    private final Runnable guideTick = new Runnable() {
        @Override
        public void run() {
            showGuidance();
            guideHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Hides the demo bar of the map screen on show, if there is one, on the screen's thread (a re-plan calls this
     * from its background task).
     */
    public static void dismissDemoBar() {
        MapViewActivity map = current;
        if (map != null && map.views.demoBar != null) {
            map.runOnUiThread(() -> map.views.demoBar.setVisibility(View.GONE));
        }
    }

    /**
     * Brings the map guide back to its free-map state before the screen is opened again.
     */
    public abstract static class GuideReset {
        public static void reset() {
            EngineApi.RG_GuideRemoveAll();
            if (current != null) {
                current.pickInfo = null;
                current.needsRefresh = true;
            }
        }
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.mapView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.scaleDetector = new ScaleGestureDetector(this, new ScaleListener());
        if (this.views.mapSurface != null) {
            this.views.mapSurface.getHolder().addCallback(this);
        }
        if (this.views.facilitiesView != null) {
            // The next highway facilities open the list of all those ahead.
            this.views.facilitiesView.setOnClickListener(v -> startActivity(new Intent(this, UIHighwayFacilitiesList.class)));
        }
        this.views.demoBar.setDemoBarInterface(new DemoBar());
        // The service-area reminder asks for the parking of the one area it watches for.
        ServiceAreaReminder.getInstance().setCallback(() -> new ServiceAreaRequest("關西服務區"));
        current = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        current = this;
        if (needViewModeRestore) {
            needViewModeRestore = false;
            this.needsRefresh = true;
        }
        refreshIfNeeded();
        guideTick.run();
    }

    @Override
    protected void onPause() {
        guideHandler.removeCallbacks(guideTick);
        super.onPause();
    }

    /**
     * The next highway facilities in the facilities view, the service area whose parking the reminder brought marked;
     * a tap on them opens the list of all those ahead.
     */
    void showFacilities(ServiceAreaReminder reminder) {
        ArrayList items = HighwayRouteMerger.getHighwayItems(EngineApi.RG_GetSequenceNo());
        if (reminder.hasValidResult()) {
            this.areaCache.update(reminder.getName(), reminder.getResult());
        }
        if (this.mapController == null) {
            this.mapController = new RouteGuideAdapter(this, items);
        }
        this.mapController.setItems(items, this.areaCache);
        this.views.facilitiesView.removeAllViews();
        for (int i = 0; i < this.mapController.getCount(); i++) {
            this.views.facilitiesView.addView(this.mapController.getView(i, null, this.views.facilitiesView));
        }
    }

    /**
     * With a route driven or simulated, the guide panel shows the distance to the next turn, the road after it and
     * its arrow, the arrival time and the speed digits (state 102); without one, the map's bar (state 101).
     */
    void showGuidance() {
        int state = EngineApi.RG_IsAble() ? 102 : 101;
        if (state != this.viewState) {
            this.viewState = state;
            applyViewState(state);
            runGuidanceWorkers(state == 102);
        }
        // The simulated drive's bar shows only during one (guide state 1), with the car's place on the route; the
        // engine's timer stands still while the drive is paused on it.
        boolean demo = RouteGuide.getNaviState() == 1;
        applyViewState(demo ? 116 : 117);
        this.views.demoBar.applyMode(demo ? 1 : 0);
        this.views.demoBar.setProgressValues(RouteGuide.getTotalDistance(), RouteGuide.getPastDistance());
        EngineApi.setTimerLock(DemoBarWidget.DemoState.isPaused());
        if (state == 101) {
            // no route, no facilities ahead
            this.views.facilitiesView.removeAllViews();
            return;
        }
        this.cameraThread.sendCommand(CameraInfoThread.MSG_FIND_CAMERA, 0);
        showCameraAhead();
        ServiceAreaReminder reminder = ServiceAreaReminder.getInstance();
        reminder.tick(this);
        showFacilities(reminder);
        int part = RouteGuide.getCurrentPart();
        RG_GUIDE_INFO guide = new RG_GUIDE_INFO();
        if (EngineApi.RG_GetGuideInfo(part, guide, false, true)) {
            this.views.distanceText.setText(FormatUtils.formatDistance((int) RouteGuide.getRemainLength(part)));
            this.views.roadText.setText(guide.rname);
            this.views.arrowImage.setImageResource(StatusMapper.imageForCode(guide.snd_info_code, guide.snd_dir_code));
        }
        RemainDisplay remain = RemainDisplay.create(this, 1, 0);
        this.views.timeText.setText(remain.getLabel());
        this.views.etaText.setText(remain.getValue());
        SpeedDisplay speed = SpeedDisplay.create(RouteGuide.getNaviState(), EngineApi.ApiProxy_getInteger(5, 0) > 0);
        this.views.guideSign1.setImageResource(speed.getLimitHundreds());
        this.views.guideSign2.setImageResource(speed.getLimitTens());
        this.views.guideSign3.setImageResource(speed.getLimitOnes());
        this.views.guideSign7.setImageResource(speed.getLimitStatus());
        this.views.guideSign4.setImageResource(speed.getCurrentHundreds());
        this.views.guideSign5.setImageResource(speed.getCurrentTens());
        this.views.guideSign6.setImageResource(speed.getCurrentOnes());
        this.views.speedLimitImage.setVisibility(speed.getShowSpeed() ? View.VISIBLE : View.GONE);
    }

    /**
     * The simulated drive's bar: its pause button stops the drive or lets it go on, rewind starts it again, the lock
     * (which clears the pause) lets it go on, stop ends it and its route as the navigation menu's stop does, and the
     * progress bar moves the car along the route.
     */
    class DemoBar implements DemoBarWidget.DemoBarListener {
        @Override
        public void onPlay() {
            DemoBarWidget.DemoState.setPausedState(!DemoBarWidget.DemoState.isPaused());
            EngineApi.setTimerLock(DemoBarWidget.DemoState.isPaused());
        }

        @Override
        public void onRewind() {
            EngineApi.UI_GuideDemo();
        }

        @Override
        public void onToggleLock() {
            EngineApi.setTimerLock(false);
        }

        @Override
        public void onStop() {
            EngineApi.ApiProxy_execute(16);
            RouteGuide.cancelRoute();
            RouteGuide.getPrimaryOptions().reset();
            RouteGuide.getSecondaryOptions().reset();
            showGuidance();
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                EngineApi.RG_DemoScroll(progress, seekBar.getMax());
            }
        }
    }

    /**
     * The camera worker runs while a route is guided, the traffic-sample worker while it is guided for real (guide
     * state 2, not a simulated drive); both end with the guidance.
     */
    private void runGuidanceWorkers(boolean guided) {
        showCamera(null);
        if (guided) {
            this.cameraThread = new CameraInfoThread(getApplication(), this);
            this.cameraThread.start();
            if (RouteGuide.getNaviState() == 2) {
                this.tmcThread = new TmcSampleThread(getApplication());
                this.tmcThread.start();
            }
            return;
        }
        if (this.cameraThread != null) {
            this.cameraThread.sendCommand(CameraInfoThread.MSG_STOP, 0);
        }
        if (this.tmcThread != null) {
            this.tmcThread.quit();
        }
        this.cameraThread = null;
        this.tmcThread = null;
    }

    /**
     * The camera ahead in the camera panel, its road's speed and distance in the alert (view state 113), or none
     * (115).
     */
    private void showCamera(CctvInfo camera) {
        this.cameraAhead = camera;
        CctvState.setDistance(-1);
        applyViewState(camera != null ? 113 : 115);
        this.views.speedAlert.setVisibility(camera != null ? View.VISIBLE : View.GONE);
        if (camera != null) {
            this.views.cctvPanel.setCameraName(CctvState.getGuideText());
            this.views.speedAlert.showText(CctvState.getSpeedKmhText());
        }
    }

    /** The car's distance to the camera ahead as it nears it; once it grows again, the car is past it. */
    private void showCameraAhead() {
        if (this.cameraAhead == null) {
            return;
        }
        IPOINT car = EngineApi.SYS_GetCarPos();
        int distance = CitusApi.calcDistanceByWGS84(CitusApi.PROJ_MaptoWGS84(car.x, car.y),
                new GeoPoint(this.cameraAhead.getLatitude(), this.cameraAhead.getLongitude()));
        if (CctvState.getDistance() >= 0 && distance > CctvState.getDistance()) {
            showCamera(null);
            return;
        }
        CctvState.setDistance(distance);
        this.views.speedAlert.setDistanceText(FormatUtils.formatDistance(distance));
        this.views.speedAlert.invalidate();
    }

    /**
     * At each refresh of the camera worker the route's traffic it loaded goes on the guide items, as the route screen
     * puts it there: the road speeds (a camera's speed in the alert), the cameras the worker scans, and the roads' events.
     */
    @Override
    public void onCameraDataLoaded(HashMap<Integer, CameraMarker> markers, ArrayList<ArrayList<CameraMarker>> routeMarkers,
                                   HashMap<String, CctvInfo> cameraMap, HashMap<String, CctvInfo> alertMap,
                                   HashMap<String, CameraPlusResult> detailMap) {
        CameraInfoThread worker = this.cameraThread;
        RoadInfoResult traffic = worker != null ? worker.getRoadInfo() : null;
        if (traffic != null) {
            GuideRouteManager.updateTraffic(traffic.getTcMap(), traffic.getEventList(), traffic.getWifiMap(),
                    traffic.getSpeedMap(), traffic.getIcMap());
        }
    }

    /** A road event ahead shows its sign in the alert. */
    @Override
    public void onCameraAlert(RoutePoint tmpCmp) {
        int icon = tmpCmp.getIconRes(this);
        if (icon != 0) {
            runOnUiThread(() -> {
                this.views.speedAlert.showIcon(icon);
                this.views.speedAlert.setVisibility(View.VISIBLE);
            });
        }
    }

    /** The camera the worker found ahead; its scan waits (CctvState) until the car reaches the camera's road. */
    @Override
    public void onCameraFound(CctvInfo minCam, CameraPlusResult detail) {
        CctvState.onCctvFound(String.valueOf(minCam.getId()));
        CctvState.setGuideText(minCam.getName());
        CctvState.setSpeedKmh(minCam.getSpeed());
        runOnUiThread(() -> showCamera(minCam));
    }

    /** With no route guided there are no cameras left to look for: the worker ends at its next refresh. */
    @Override
    public boolean hasCameras() {
        return !EngineApi.RG_IsAble();
    }

    @Override
    public int[] getRouteIndexes() {
        return GuideRouteManager.getRoadIds();
    }

    /**
     * The menu button opens the navigation menu, whose map entry comes back here; the others re-centre on the car,
     * change the view mode, zoom, open the place search or close the picked place.
     */
    @Override
    public void bindClickListeners() {
        super.bindClickListeners();
        this.views.mainButton.setOnClickListener(v -> startActivity(new Intent(this, UINaviMenu.class)));
        this.views.centerButton.setOnClickListener(v -> {
            CurrentLocation.autoFollow = true;
            EngineApi.UI_GoCurrent();
        });
        this.views.topLeftButton.setOnClickListener(v -> ZoomControl.cycleZoom(this));
        this.views.topRightButton.setOnClickListener(v -> startActivity(UIInfoMain.createIntent(this)));
        this.views.bottomLeftButton.setOnClickListener(v -> ZoomControl.applyZoom(this, NaviSettings.getNaviViewMode(this), true));
        this.views.bottomRightButton.setOnClickListener(v -> ZoomControl.applyZoom(this, NaviSettings.getNaviViewMode(this), false));
        this.views.closeButton.setOnClickListener(v -> {
            this.pickInfo = null;
            this.views.mapContainer.setVisibility(View.GONE);
            this.views.closeButton.setVisibility(View.GONE);
        });
    }

    @Override
    protected void onDestroy() {
        runGuidanceWorkers(false);
        if (current == this) {
            current = null;
        }
        super.onDestroy();
    }

    /**
     * Asks the engine to redraw the map and clears the pending-refresh flag.
     */
    @Override
    protected void refresh() {
        this.needsRefresh = false;
        EngineApi.UI_Invalidate(0);
    }

    @Override
    protected void onMapScaleEnd() {
        refreshIfNeeded();
    }

    @Override
    protected void onMapScaled(float f) {
        this.needsRefresh = true;
    }

    @Override
    protected void onTouchCompleted() {
        refreshIfNeeded();
    }

    @Override
    public void onTapAt(int x, int y) {
        this.pickInfo = CitusApi.getPickOnMap(x, y);
        onMapPicked(this.pickInfo);
        this.views.mapContainer.setVisibility(View.VISIBLE);
        this.views.closeButton.setVisibility(View.VISIBLE);
    }

    @Override
    public FavoriteItem getFavItem() {
        return null;
    }
}
