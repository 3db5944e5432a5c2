/*
 * Base activity for the navigation map screen: it binds the screen's widgets into one holder,
 * passes touch input to the map engine (EngineApi) and switches panel visibility by numeric state
 * codes. prepareLayout fills NaviViews, which onTouchEvent, onWindowFocusChanged, syncFromActivity
 * and applyViewState then read without further lookups. onTouchEvent sorts each event by pointer
 * count: one finger becomes engine touch calls and taps, two fingers become rotate or pan (with
 * pinch routed through ScaleListener), and three fingers are tracked as a vertical swipe in some
 * builds. The SurfaceHolder callbacks hand the map surface's lifecycle to the engine, and
 * subclasses supply the tap, scale, touch-completion and refresh hooks.
 */
package com.tortafen.ui.navi;

import app.adapter.RouteGuideAdapter;
import app.res2.DimenIds;
import app.res2.ResourceIds;
import res.StringIds;
import util.AppUtils;
import app.util.PackageVariant;
import app.util.PoiItemView;
import app.util.SettingsStore;

import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.tortafen.api.utility.UtilityApi;
import com.tortafen.navi.jni.EngineApi;
import com.tortafen.ui.info.PoiInfoActivity;
import com.tortafen.ui.widget.CctvPanelView;
import com.tortafen.ui.widget.HighwayFacilitiesView;
import com.tortafen.ui.widget.LargeSpeedAlertView;
import com.tortafen.ui.widget.MaskImageView;
import com.tortafen.ui.widget.MultiLanesWidget;
import com.tortafen.ui.widget.SpeedAlertView;
import com.tortafen.ui.widget.TmcSpeedView;
import com.tortafen.widget.DemoBarWidget;
import com.tortafen.widget.FloatingLinearLayout;
import com.tortafen.widget.SignBoardView;
import com.tortafen.widget.navi.ServiceAresPanel;

/**
 * Implements SurfaceHolder.Callback so the map surface's create, change and destroy events reach
 * the engine; subclasses implement the five abstract hooks called from the touch, scale and
 * refresh paths.
 */
public abstract class NaviMapBaseActivity extends PoiInfoActivity implements SurfaceHolder.Callback {
    protected boolean isActive;
    protected boolean isGestureEnabled;
    protected boolean isPinchEnabled;
    /**
     * Must be assigned before touch events arrive: onTouchEvent uses it without a null check on
     * every event, and feeds it events in every mode except pan.
     */
    protected ScaleGestureDetector scaleDetector;
    protected RouteGuideAdapter mapController;
    protected NaviViews views = new NaviViews();
    /**
     * Two-finger gesture mode: 0 none chosen yet, 1 rotate, 2 pan. It is chosen on a two-finger
     * move while still 0, and kept until a two-finger event other than a move or a
     * second-pointer-down resets it.
     */
    protected int touchMode = 0;
    protected int mapState = 0;
    protected int viewState = 0;
    /**
     * Copied from the host's demo bar by syncFromActivity.
     */
    protected boolean isDemoTranslated = false;
    /**
     * Set by a one-finger down and cleared when a second finger joins, so the lift after a
     * two-finger gesture sends no engine touch-up.
     */
    protected boolean isTouchDown = false;
    /**
     * Finger-to-finger angle in radians from atan2, updated on each rotate step so that only the
     * change is sent to the engine.
     */
    protected double lastRotateAngle = 0.0d;
    /**
     * Copied from the host activity by syncFromActivity.
     */
    protected int sceneMode = 0;
    boolean isPanTracking = false;
    int gestureStartX = 0;
    int gestureStartY = 0;
    /**
     * Gate for refreshIfNeeded; nothing in this class clears it.
     */
    protected boolean needsRefresh = false;
    /**
     * True once a move or a multi-finger event is seen after the last down; together with
     * isTapPosition it decides whether a lift counts as a tap.
     */
    boolean hasMoved = false;
    /**
     * Raw event coordinates of the last one-finger down, not surface-relative; they are compared
     * with raw lift coordinates.
     */
    float downX = 0.0f;
    float downY = 0.0f;
    /**
     * Y of each of the three fingers when the third finger went down, compared on lift against a
     * tenth of the screen height.
     */
    float threeFingerY0 = 0.0f;
    float threeFingerY1 = 0.0f;
    float threeFingerY2 = 0.0f;
    boolean isThreeFingerActive = false;

    /**
     * Called from ScaleListener.onScaleEnd after the engine has ended panning and rotation.
     */
    protected abstract void onMapScaleEnd();

    /**
     * Receives the per-event scale ratio, the same value passed to the engine.
     */
    protected abstract void onMapScaled(float f);

    /**
     * Called at the end of each touch event, except those the three-finger branch consumes with an
     * early return.
     */
    protected abstract void onTouchCompleted();

    /**
     * Receives coordinates relative to the map surface's top-left corner, and only when the
     * car-to-center check is false.
     */
    public abstract void onTapAt(int x, int y);

    /**
     * Invoked by refreshIfNeeded when needsRefresh is set.
     */
    protected abstract void refresh();

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Returns the activity itself as the object retained across a configuration change.
        return this;
    }

    @Override
    public String getShareTitle() {
        // This screen offers no share title, share text or content id.
        return null;
    }

    @Override
    public String getShareText() {
        return null;
    }

    @Override
    public String getContentId() {
        return null;
    }

    /**
     * Holder for widget references, so lookups happen once in prepareLayout; a field whose id is
     * absent from the layout stays null, which applyViewState absorbs by catching
     * NullPointerException.
     */
    class NaviViews {
        TextView distanceText;
        TextView nameText;
        View trafficPanel = null;
        ImageView guideSign7 = null;
        ImageView guideSign1 = null;
        ImageView guideSign2 = null;
        ImageView guideSign3 = null;
        TextView timeText = null;
        ImageView arrowImage = null;
        TextView roadText = null;
        TextView etaText = null;
        TmcSpeedView tmcSpeedLeft = null;
        TmcSpeedView tmcSpeedRight = null;
        ImageView leftIcon = null;
        ImageView rightIcon = null;
        View naviBar = null;
        LinearLayout infoBar = null;
        Button topLeftButton = null;
        Button topRightButton = null;
        Button bottomLeftButton = null;
        Button bottomRightButton = null;
        Button centerButton = null;
        TextView primaryText = null;
        TextView secondaryText = null;
        MaskImageView maskImage = null;
        ImageView iconImage = null;
        ImageView speedLimitImage = null;
        FrameLayout overlayFrame = null;
        Button mainButton = null;
        LinearLayout mapContainer = null;
        SpeedAlertView speedAlert = null;
        ScaleView scaleView = null;
        FrameLayout scaleFrame = null;
        ImageView laneImage = null;
        FrameLayout rootFrame = null;
        SurfaceView mapSurface = null;
        HighwayFacilitiesView facilitiesView = null;
        RelativeLayout highwayLayout = null;
        TextView facilitiesText1 = null;
        TextView facilitiesText2 = null;
        CctvPanelView cctvPanel = null;
        View cctvContainer = null;
        ViewFlipper viewFlipper = null;
        SignBoardView signBoard = null;
        View guidePanel = null;
        LargeSpeedAlertView largeSpeedAlert = null;
        MultiLanesWidget multiLanes = null;
        ImageView floatImage1 = null;
        ImageView floatImage2 = null;
        FloatingLinearLayout floatingPanel = null;
        ServiceAresPanel serviceAreaPanel = null;
        ImageButton closeButton = null;
        TextView sideTextA = null;
        TextView sideTextB = null;
        ImageView sideImageA = null;
        ImageView sideImageB = null;
        View bottomPanel = null;
        RelativeLayout bottomInfoLayout = null;
        DemoBarWidget demoBar = null;
        ImageView guideSign4 = null;
        ImageView guideSign5 = null;
        ImageView guideSign6 = null;
        FrameLayout extraFrame = null;

        NaviViews() {
        }
    }

    /**
     * Turns pinch gestures into step-by-step engine zoom calls and brackets them with engine
     * panning and rotation around the pinch focus point.
     */
    class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        /**
         * Scale factor from the previous callback; starts at 1 and is reset in onScaleBegin.
         */
        float lastScale = 1.0f;

        ScaleListener() {
        }

        @Override // android.view.ScaleGestureDetector.SimpleOnScaleGestureListener, android.view.ScaleGestureDetector.OnScaleGestureListener
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Panning and rotation are started together here and ended together in onScaleEnd, so
            // the two calls must stay paired.
            EngineApi.MV3D_SetPanning(true);
            EngineApi.MV3D_BeginRotate((int) detector.getFocusX(), (int) detector.getFocusY());
            this.lastScale = detector.getScaleFactor();
            return super.onScaleBegin(detector);
        }

        @Override // android.view.ScaleGestureDetector.SimpleOnScaleGestureListener, android.view.ScaleGestureDetector.OnScaleGestureListener
        public boolean onScale(ScaleGestureDetector detector) {
            float currentFactor = detector.getScaleFactor();
            // Ratio between consecutive factors, e.g. previous 1.02 and current 1.05 give about
            // 1.029; the engine and onMapScaled both get this step value.
            float scaleRatio = currentFactor / this.lastScale;
            EngineApi.MV_OnScale(scaleRatio, 1.0f);
            this.lastScale = currentFactor;
            NaviMapBaseActivity.this.onMapScaled(scaleRatio);
            return super.onScale(detector);
        }

        @Override // android.view.ScaleGestureDetector.SimpleOnScaleGestureListener, android.view.ScaleGestureDetector.OnScaleGestureListener
        public void onScaleEnd(ScaleGestureDetector detector) {
            EngineApi.MV3D_SetPanning(false);
            EngineApi.MV3D_EndRotate();
            NaviMapBaseActivity.this.onMapScaleEnd();
            super.onScaleEnd(detector);
        }
    }

    /**
     * Static helpers that resize a view through its layout params; each ignores a null view, so
     * unbound NaviViews fields can be passed directly.
     */
    abstract static class ViewSizing {
        ViewSizing() {
        }

        static void setViewSquare(View view, int equalSize) {
            if (view == null) {
                return;
            }
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = equalSize;
            params.height = equalSize;
            view.setLayoutParams(params);
        }

        static void setViewHeight(View view, int height) {
            if (view == null) {
                return;
            }
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.height = height;
            view.setLayoutParams(params);
        }

        static void setViewWidth(View view, int width) {
            if (view == null) {
                return;
            }
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = width;
            view.setLayoutParams(params);
        }

        static void setViewWidthByRatio(View view, int width, float widthHeightRatio) {
            if (view == null) {
                return;
            }
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = width;
            // Height is width divided by the width-to-height ratio, truncated: width 300 with
            // ratio 1.5 gives 200, and with ratio 16/9 gives 168.
            params.height = (int) (width / widthHeightRatio);
            view.setLayoutParams(params);
        }
    }

    /**
     * Must run before the touch, focus and state methods, which dereference the views bound here;
     * super.prepareLayout runs first so the parent's setup comes before these lookups.
     */
    @Override
    public void prepareLayout() {
        super.prepareLayout();
        this.views.rootFrame = (FrameLayout) findViewById(ResourceIds.root_frame);
        this.views.cctvContainer = findViewById(ResourceIds.cctv_container);
        this.views.bottomPanel = findViewById(ResourceIds.bottom_panel);
        this.views.demoBar = (DemoBarWidget) findViewById(ResourceIds.demo_bar);
        this.views.trafficPanel = findViewById(ResourceIds.traffic_panel);
        this.views.maskImage = (MaskImageView) findViewById(ResourceIds.mask_image);
        this.views.iconImage = (ImageView) findViewById(ResourceIds.icon_image);
        this.views.mainButton = (Button) findViewById(ResourceIds.main_button);
        this.views.naviBar = findViewById(ResourceIds.navi_bar);
        this.views.infoBar = (LinearLayout) findViewById(ResourceIds.info_bar);
        this.views.overlayFrame = (FrameLayout) findViewById(ResourceIds.overlay_frame);
        this.views.leftIcon = (ImageView) findViewById(ResourceIds.left_icon);
        this.views.rightIcon = (ImageView) findViewById(ResourceIds.right_icon);
        this.views.primaryText = (TextView) findViewById(ResourceIds.primary_text);
        this.views.secondaryText = (TextView) findViewById(ResourceIds.secondary_text);
        this.views.guidePanel = findViewById(ResourceIds.guide_panel);
        this.views.speedAlert = (SpeedAlertView) findViewById(ResourceIds.speed_alert);
        this.views.signBoard = (SignBoardView) findViewById(ResourceIds.sign_board);
        this.views.topLeftButton = (Button) findViewById(ResourceIds.top_left_button);
        this.views.topRightButton = (Button) findViewById(ResourceIds.top_right_button);
        this.views.bottomLeftButton = (Button) findViewById(ResourceIds.bottom_left_button);
        this.views.bottomRightButton = (Button) findViewById(ResourceIds.bottom_right_button);
        this.views.centerButton = (Button) findViewById(ResourceIds.center_button);
        this.views.distanceText = (TextView) findViewById(ResourceIds.distance_text);
        this.views.nameText = (TextView) findViewById(ResourceIds.name_text);
        this.views.timeText = (TextView) findViewById(ResourceIds.time_text);
        this.views.arrowImage = (ImageView) findViewById(ResourceIds.arrow_image);
        this.views.roadText = (TextView) findViewById(ResourceIds.road_text);
        this.views.etaText = (TextView) findViewById(ResourceIds.eta_text);
        this.views.tmcSpeedLeft = (TmcSpeedView) findViewById(ResourceIds.tmc_speed_left);
        this.views.guideSign1 = (ImageView) findViewById(ResourceIds.guide_sign_1);
        this.views.guideSign2 = (ImageView) findViewById(ResourceIds.guide_sign_2);
        this.views.guideSign3 = (ImageView) findViewById(ResourceIds.guide_sign_3);
        this.views.guideSign7 = (ImageView) findViewById(ResourceIds.guide_sign_7);
        this.views.bottomInfoLayout = (RelativeLayout) findViewById(ResourceIds.bottom_info_layout);
        this.views.guideSign4 = (ImageView) findViewById(ResourceIds.guide_sign_4);
        this.views.guideSign5 = (ImageView) findViewById(ResourceIds.guide_sign_5);
        this.views.guideSign6 = (ImageView) findViewById(ResourceIds.guide_sign_6);
        this.views.extraFrame = (FrameLayout) findViewById(ResourceIds.extra_frame);
        this.views.scaleFrame = (FrameLayout) findViewById(ResourceIds.scale_frame);
        this.views.scaleView = (ScaleView) findViewById(ResourceIds.scale_view);
        this.views.cctvPanel = (CctvPanelView) findViewById(ResourceIds.cctv_panel);
        this.views.viewFlipper = (ViewFlipper) findViewById(ResourceIds.view_flipper);
        this.views.highwayLayout = (RelativeLayout) findViewById(ResourceIds.highway_layout);
        this.views.mapSurface = (SurfaceView) findViewById(ResourceIds.map_surface);
        this.views.mapContainer = (LinearLayout) findViewById(ResourceIds.map_container);
        // Needs mapContainer, bound just before; the returned handler is stored in the inherited
        // pickHandler.
        this.pickHandler = PoiItemView.bindRatedViews(getApplicationContext(), this.views.mapContainer);
        this.views.largeSpeedAlert = (LargeSpeedAlertView) findViewById(ResourceIds.large_speed_alert);
        this.views.speedLimitImage = (ImageView) findViewById(ResourceIds.speed_limit_image);
        this.views.multiLanes = (MultiLanesWidget) findViewById(ResourceIds.multi_lanes);
        this.views.laneImage = (ImageView) findViewById(ResourceIds.lane_image);
        this.views.sideImageB = (ImageView) findViewById(ResourceIds.side_image_b);
        this.views.tmcSpeedRight = (TmcSpeedView) findViewById(ResourceIds.tmc_speed_right);
        this.views.sideTextA = (TextView) findViewById(ResourceIds.side_text_a);
        this.views.sideTextB = (TextView) findViewById(ResourceIds.side_text_b);
        this.views.sideImageA = (ImageView) findViewById(ResourceIds.side_image_a);
        this.views.facilitiesView = (HighwayFacilitiesView) findViewById(ResourceIds.facilities_view);
        this.views.facilitiesText1 = (TextView) findViewById(ResourceIds.facilities_text_1);
        this.views.facilitiesText2 = (TextView) findViewById(ResourceIds.facilities_text_2);
        this.views.floatImage1 = (ImageView) findViewById(ResourceIds.float_image_1);
        this.views.floatImage2 = (ImageView) findViewById(ResourceIds.float_image_2);
        this.views.floatingPanel = (FloatingLinearLayout) findViewById(ResourceIds.floating_panel);
        this.views.serviceAreaPanel = (ServiceAresPanel) findViewById(ResourceIds.service_area_panel);
        this.views.closeButton = (ImageButton) findViewById(ResourceIds.close_button);
    }

    /**
     * Each event is first offered to the pinch detector (skipped while panning) and then handled
     * by pointer count; events not consumed early end by redrawing the scale view, calling
     * onTouchCompleted and passing the event to super.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.touchMode != 2) {
            this.scaleDetector.onTouchEvent(event);
        }
        // When true, taps are not forwarded and any two-finger motion outside the still band
        // selects rotate.
        boolean isLongMode = EngineApi.SYS_IsCarToCenter();
        EngineApi.setTimerLock(true);
        // getAction is unmasked, so pointer-index bits stay in the value: 261 is a pointer-down
        // for index 1, while a pointer-up for either finger falls to the two-finger default case.
        int nAction = event.getAction();
        float xVel = 0.0f;
        float yVel = 0.0f;
        if (event.getPointerCount() == 1) {
            float x = event.getX();
            float y = event.getY();
            int[] coor = new int[2];
            this.views.mapSurface.getLocationOnScreen(coor);
            // Engine coordinates are relative to the map surface: a raw 500,700 with the surface
            // at 0,100 on screen becomes 500,600.
            float x2 = x - coor[0];
            float y2 = y - coor[1];
            switch (nAction) {
                // ACTION_DOWN starts a fresh gesture and pauses the engine's center movement
                // before the touch is sent.
                case 0:
                    this.isTouchDown = true;
                    this.hasMoved = false;
                    this.downX = event.getX();
                    this.downY = event.getY();
                    EngineApi.SYS_PauseMoveCenter();
                    EngineApi.UI_OnTouch(513, (int) x2, (int) y2, 0);
                    break;
                // Up, cancel and outside all end the one-finger gesture the same way.
                case 1:
                case 3:
                case 4:
                    if (this.isTouchDown) {
                        EngineApi.UI_OnTouch(514, (int) x2, (int) y2, 0);
                    }
                    // A lift within 10 px of the down point on both axes counts as a tap even
                    // after moves: a down at 100,200 with an up at 108,195 taps, while an up at
                    // 112,200 taps only if no move was seen.
                    boolean isTap = isTapPosition(event.getX(), event.getY());
                    if (!this.hasMoved || isTap) {
                        if (!isLongMode) {
                            onTapAt((int) x2, (int) y2);
                        }
                    }
                    this.hasMoved = false;
                    this.isTouchDown = false;
                    break;
                case 2:
                    // Moves are forwarded only for a down this activity saw and while no pinch is
                    // running, so a pinch does not also drag the map.
                    this.hasMoved = true;
                    if (this.isTouchDown && !this.scaleDetector.isInProgress()) {
                        EngineApi.UI_OnTouch(512, (int) x2, (int) y2, 0);
                        break;
                    }
                    break;
            }
        } else if (event.getPointerCount() == 2) {
            this.isTouchDown = false;
            this.hasMoved = true;
            switch (nAction) {
                case 2:
                    if (this.touchMode == 0) {
                        try {
                            // Needs more than one history sample; otherwise both values stay 0 and
                            // the mode stays 0 unless a pinch is in progress.
                            if (event.getHistorySize() > 1) {
                                // Axis 1 is AXIS_Y, so xVel is the first finger's vertical change
                                // since the oldest history sample and yVel is the second finger's.
                                xVel = event.getAxisValue(1, 0) - event.getHistoricalAxisValue(1, 0, 0);
                                yVel = event.getAxisValue(1, 1) - event.getHistoricalAxisValue(1, 1, 0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Both fingers still: no mode; both moving the same way: pan; otherwise rotate.
                        if (!this.scaleDetector.isInProgress() && xVel < 0.5f && xVel > -0.5f && yVel < 0.5f && yVel > -0.5f) {
                            this.touchMode = 0;
                        } else if (this.scaleDetector.isInProgress() || isLongMode || ((xVel <= 0.5f || yVel <= 0.5f) && (xVel >= -0.5f || yVel >= -0.5f))) {
                            this.touchMode = 1;
                            // Baseline angle for the rotate deltas; the rotation pivots on the
                            // midpoint between the two fingers.
                            this.lastRotateAngle = Math.atan2(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
                            EngineApi.MV3D_BeginRotate((int) ((event.getX(0) + event.getX(1)) / 2.0f), (int) ((event.getY(0) + event.getY(1)) / 2.0f));
                            EngineApi.UI_OnRotate(513, 0);
                        } else {
                            this.touchMode = 2;
                            EngineApi.MV3D_SetPanning(true);
                        }
                    }
                    if (this.touchMode == 1) {
                        // Each move with history sends the change in angle, e.g. going from 0.10
                        // rad to 0.15 rad sends 0.05.
                        if (event.getHistorySize() > 0) {
                            double angle = Math.atan2(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
                            EngineApi.UI_OnRotate(522, angle - this.lastRotateAngle);
                            this.lastRotateAngle = angle;
                        }
                    } else if (this.touchMode == 2 && event.getHistorySize() > 1) {
                        // The pan offsets are read but not applied.
                        event.getAxisValue(1, 0);
                        event.getHistoricalAxisValue(1, 0, event.getHistorySize() - 1);
                    }
                    break;
                case 261:
                    // A second pointer going down keeps the current mode.
                    break;
                // Any other two-finger action, including either pointer going up or index 0 going
                // down, closes the open engine rotate or pan and clears the mode.
                default:
                    if (this.touchMode == 1) {
                        EngineApi.UI_OnRotate(514, 0);
                        EngineApi.MV3D_EndRotate();
                    } else if (this.touchMode == 2) {
                        EngineApi.MV3D_SetPanning(false);
                    }
                    this.touchMode = 0;
                    break;
            }
        } else if (event.getPointerCount() == 3 && PackageVariant.isNotStoreBuild(this) && !PackageVariant.ChannelCheck.isNotStore(this)) {
            // Three-finger vertical swipe
            this.hasMoved = true;
            int action = event.getActionMasked();
            switch (action) {
                case 2:
                    // While tracking, moves are consumed and skip the common tail below.
                    if (this.isThreeFingerActive) {
                        return true;
                    }
                    break;
                // Cancel, outside and pointer-up end the swipe check.
                case 3:
                case 4:
                case 6:
                    if (this.isThreeFingerActive) {
                        float threeY0 = event.getY(0);
                        float threeY1 = event.getY(1);
                        float threeY2 = event.getY(2);
                        // The threshold is a tenth of the height in whole pixels: 1920 gives 192,
                        // and 2340 gives 234.
                        float heightThd = getScreenHeight() / 10;
                        // Shows the toast only when all three fingers travelled past the
                        // threshold, the channel check is false and no network is connected.
                        if (Math.abs(this.threeFingerY0 - threeY0) > heightThd && Math.abs(this.threeFingerY1 - threeY1) > heightThd && Math.abs(this.threeFingerY2 - threeY2) > heightThd
                                && !PackageVariant.ChannelCheck.isNotStore(this) && !AppUtils.isNetworkConnected(this)) {
                            UtilityApi.showToast(this, StringIds.three_finger_gesture_message);
                            return true;
                        }
                        this.isThreeFingerActive = false;
                        return true;
                    }
                    break;
                // ACTION_POINTER_DOWN with three pointers records each finger's starting Y and
                // begins tracking.
                case 5:
                    this.isThreeFingerActive = true;
                    this.threeFingerY0 = event.getY(0);
                    this.threeFingerY1 = event.getY(1);
                    this.threeFingerY2 = event.getY(2);
                    return true;
            }
        }
        // Common tail for events not consumed above: redraw the scale view, release the timer lock
        // and notify the subclass.
        this.views.scaleView.refreshDrawableState();
        this.views.scaleView.invalidate();
        EngineApi.setTimerLock(false);
        onTouchCompleted();
        return super.onTouchEvent(event);
    }

    /**
     * 10 px tolerance per axis on raw coordinates, boundary included.
     */
    private boolean isTapPosition(float x, float y) {
        return Math.abs(x - this.downX) <= 10.0f && Math.abs(y - this.downY) <= 10.0f;
    }

    /**
     * Full display height in pixels from the default display's metrics, read again on every call.
     */
    private int getScreenHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenHeight = dm.heightPixels;
        return screenHeight;
    }

    /**
     * Restores the floating panel to its stored position for the current orientation, but only
     * when focus is gained while the panel is VISIBLE (0).
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus && this.views.floatingPanel.getVisibility() == 0) {
            // Passes the root frame's current size to the panel before it is positioned.
            this.views.floatingPanel.setBounds(this.views.rootFrame.getWidth(), this.views.rootFrame.getHeight());
            // The default X lines up the panel's right edge with the info bar's: a bar at x 20
            // with width 600 and a panel width of 150 gives 470.
            float defaultX = (this.views.infoBar.getX() + this.views.infoBar.getWidth()) - this.views.floatingPanel.getWidth();
            // The default Y sits three margin dimensions above the bottom panel's top.
            float defaultY = this.views.bottomPanel.getY() - (3.0f * getResources().getDimension(DimenIds.floating_panel_margin));
            // ORIENTATION_PORTRAIT (1) maps to index 0 and any other orientation to 1, so each
            // orientation keeps its own stored position.
            int iPortrait = getResources().getConfiguration().orientation == 1 ? 0 : 1;
            this.views.floatingPanel.setX(SettingsStore.AirwavesPrefs.getIconLocationX(this, iPortrait, defaultX));
            this.views.floatingPanel.setY(SettingsStore.AirwavesPrefs.getIconLocationY(this, iPortrait, defaultY));
        }
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Passes the new surface size to the engine.
        EngineApi.MV3D_OnSurfaceChanged(holder.getSurface(), width, height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The engine gets the surface before the search mark is cleared.
        EngineApi.MV3D_OnSurfaceCreated(holder.getSurface());
        EngineApi.MV3D_ClearSearchMark();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Per SurfaceHolder.Callback, the surface is valid only until this returns, so the engine
        // must be told inside this call.
        EngineApi.MV3D_OnSurfaceDestroyed(holder.getSurface());
    }

    /**
     * The activity that embeds this one, or null when it stands alone.
     */
    protected android.app.Activity getHostActivity() {
        return getParent();
    }

    /**
     * Does nothing when standalone; otherwise the parent must be a MapViewActivity or the cast
     * throws ClassCastException. Copies the demo bar's translation flag, the scene mode and the
     * pick info so that this screen matches its host.
     */
    public void syncFromActivity() {
        if (getHostActivity() == null) {
            return;
        }
        MapViewActivity activity = (MapViewActivity) getHostActivity();
        this.isDemoTranslated = activity.views.demoBar.getDemoTranslated();
        this.sceneMode = activity.sceneMode;
        this.pickInfo = activity.pickInfo;
    }

    /**
     * Calls refresh only when the flag is set, and does not clear the flag.
     */
    protected void refreshIfNeeded() {
        if (this.needsRefresh) {
            refresh();
        }
    }

    /**
     * Applies one visibility preset per code; the nested switches act as a single lookup, so an
     * unknown code changes nothing. Visibility values are VISIBLE 0, INVISIBLE 4 and GONE 8. A
     * missing view throws NullPointerException, which is caught: changes made earlier in that case
     * remain and later ones are skipped.
     */
    public void applyViewState(int newState) {
        try {
            switch (newState) {
                // 101 and 102 swap between the navi bar and the guide panel.
                case 101:
                    this.views.guidePanel.setVisibility(8);
                    this.views.mapContainer.setVisibility(8);
                    this.views.naviBar.setVisibility(0);
                    this.views.closeButton.setVisibility(8);
                    this.views.serviceAreaPanel.setVisibility(8);
                    break;
                case 102:
                    this.views.naviBar.setVisibility(8);
                    this.views.guidePanel.setVisibility(0);
                    this.views.viewFlipper.setVisibility(0);
                    this.views.trafficPanel.setVisibility(0);
                    break;
                case 103:
                    // 103 hides the guidance extras; the demo bar becomes INVISIBLE rather than
                    // GONE, so it keeps its layout space.
                    this.views.demoBar.setVisibility(4);
                    this.views.viewFlipper.setVisibility(8);
                    this.views.speedAlert.setVisibility(8);
                    this.views.cctvContainer.setVisibility(8);
                    this.views.trafficPanel.setVisibility(8);
                    this.views.speedLimitImage.setVisibility(8);
                    break;
                case 104:
                    this.views.viewFlipper.setVisibility(8);
                    break;
                // 105, 106, 110, 111 and 112 show the flipper at children 2, 3, 4, 1 and 0, so the
                // flipper needs at least five children.
                case 105:
                    this.views.viewFlipper.setVisibility(0);
                    this.views.viewFlipper.setDisplayedChild(2);
                    break;
                case 106:
                    // 106 and 110 also make the facilities view INVISIBLE.
                    this.views.facilitiesView.setVisibility(4);
                    this.views.viewFlipper.setVisibility(0);
                    this.views.viewFlipper.setDisplayedChild(3);
                    break;
                default:
                    switch (newState) {
                        case 110:
                            this.views.facilitiesView.setVisibility(4);
                            this.views.viewFlipper.setVisibility(0);
                            this.views.viewFlipper.setDisplayedChild(4);
                            break;
                        case 111:
                            this.views.viewFlipper.setVisibility(0);
                            this.views.viewFlipper.setDisplayedChild(1);
                            break;
                        case 112:
                            this.views.viewFlipper.setVisibility(0);
                            this.views.viewFlipper.setDisplayedChild(0);
                            // 112 also hides both TMC speed views, side image A and both side
                            // texts.
                            this.views.tmcSpeedLeft.setVisibility(4);
                            this.views.tmcSpeedRight.setVisibility(4);
                            this.views.sideImageA.setVisibility(4);
                            this.views.sideTextB.setVisibility(4);
                            this.views.sideTextA.setVisibility(4);
                            break;
                        case 113:
                            // 113 shows the CCTV container and the flipper without changing its
                            // child; 114 and 115 toggle only the container.
                            this.views.cctvContainer.setVisibility(0);
                            this.views.viewFlipper.setVisibility(0);
                            break;
                        case 114:
                            this.views.cctvContainer.setVisibility(0);
                            break;
                        case 115:
                            this.views.cctvContainer.setVisibility(8);
                            break;
                        case 116:
                            // 116 and 117 toggle the demo bar between VISIBLE and INVISIBLE.
                            this.views.demoBar.setVisibility(0);
                            break;
                        case 117:
                            this.views.demoBar.setVisibility(4);
                            break;
                        default:
                            switch (newState) {
                                case 310:
                                    // 310 hides the right TMC view, side image A and both side
                                    // texts; 311 shows those side items again but leaves the right
                                    // TMC view as it is.
                                    this.views.tmcSpeedRight.setVisibility(4);
                                    this.views.sideImageA.setVisibility(4);
                                    this.views.sideTextB.setVisibility(4);
                                    this.views.sideTextA.setVisibility(4);
                                    break;
                                case 311:
                                    this.views.sideImageA.setVisibility(0);
                                    this.views.sideTextB.setVisibility(0);
                                    this.views.sideTextA.setVisibility(0);
                                    break;
                                case 312:
                                    // 312 and 313 remove and restore the sign board.
                                    this.views.signBoard.setVisibility(8);
                                    break;
                                case 313:
                                    this.views.signBoard.setVisibility(0);
                                    break;
                            }
                    }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
