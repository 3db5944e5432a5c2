/*
 * Hosts a map drawn by the native engine on a SurfaceView and forwards surface lifecycle,
 * pinch-zoom and single-finger panning to EngineApi. prepareLayout builds the scale detector and
 * looks up mapView, which bindClickListeners and bindSurfaceCallback then dereference, so it has
 * to run first. The surface callbacks keep the current holder in one field that both
 * releaseSurface and surfaceDestroyed clear, so the engine hears about a destroyed surface once.
 * onPause stops rendering and resets the view before releasing the surface, and onResume restarts
 * rendering and then calls the subclass's refreshMap. A single-finger release with little travel
 * goes to onLongPressMove for subclasses.
 */
package com.tortafen.ui.info;

import app.res2.ResourceIds;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;

import com.tortafen.navi.jni.EngineApi;

public abstract class MapSurfaceActivity extends PoiInfoActivity implements SurfaceHolder.Callback {
    private SurfaceHolder holder;
    /**
     * downX/downY hold the press point and are overwritten with the release point on UP;
     * startX/startY keep the press point for the travel check.
     */
    int downX = 0, downY = 0, startX = 0, startY = 0;
    /**
     * Becomes true only on the fourth MOVE after a press, is cleared again on release, and is
     * reported through updateTouchState.
     */
    boolean moved = false;
    final String tag = MapSurfaceActivity.class.getSimpleName();
    int moveCount = 0;
    final int minPointerCount = 3;
    final int longPressTimeout = 1000;

    protected SurfaceView mapView;
    protected LinearLayout overlayLayout;


    ScaleGestureDetector scaleDetector;
    /**
     * True from a single-finger press until a pinch begins; while false, MOVE events are not sent
     * to the engine and a release does not call onLongPressMove.
     */
    boolean panning;

    /**
     * Turns the detector's factor into a ratio against the previous callback's factor before
     * passing it to the engine.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        float lastScale = 1f;

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Example: if onScaleBegin saw 1.0 and this event reports 1.1, the engine gets 1.1; a
            // following 1.21 sends 1.21 / 1.1 = 1.1.
            final float tmpScale = detector.getScaleFactor();
            EngineApi.MV_OnScale(tmpScale / lastScale, 1.0f);
            lastScale = tmpScale;
            return super.onScale(detector);
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            String tmpMsg = tag;
            panning = false;
            EngineApi.MV3D_SetPanning(true);
            lastScale = detector.getScaleFactor();
            return super.onScaleBegin(detector);
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // panning is not restored here; it stays false until the next single-finger press.
            EngineApi.MV3D_SetPanning(false);
            super.onScaleEnd(detector);
        }
    }

    @Override
    public String getShareText() {
        return null;
    }

    @Override
    public String getShareTitle() {
        return null;
    }

    @Override
    public void prepareLayout() {
        super.prepareLayout();
        scaleDetector = new ScaleGestureDetector(this, new ScaleListener());
        mapView = (SurfaceView) findViewById(ResourceIds.mapSurfaceView);
        overlayLayout = (LinearLayout) findViewById(ResourceIds.overlayLayout);
    }

    @Override
    public void bindClickListeners() {
        super.bindClickListeners();
        mapView.setOnTouchListener(new View.OnTouchListener() {
            float lastX = 0, lastY = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every event reaches the scale detector, multi-pointer ones included, while the
                // switch below only handles events with exactly one pointer.
                scaleDetector.onTouchEvent(event);
                if (event.getPointerCount() == 1) {
                    final float x = event.getX();
                    final float y = event.getY();
                    final int eventCode = event.getAction();
                    switch (eventCode) {
                        case MotionEvent.ACTION_DOWN:
                            // The engine gets the press first, then the subclass hook, and only
                            // then are the per-gesture counters reset.
                            EngineApi.MV3D_OnMouseDown((int) x, (int) y);
                            onTouchDown();
                            moved = false;
                            moveCount = 0;
                            panning = true;
                            lastX = x;
                            lastY = y;
                            startX = downX = (int) event.getX();
                            startY = downY = (int) event.getY();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            if (++moveCount > 3) {
                                moved = true;
                            }

                            if (panning) {
                                EngineApi.MV3D_OnMouseMove((int) x, (int) y);
                            }
                            break;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_OUTSIDE:
                        case MotionEvent.ACTION_UP:
                            String tmpMsg = tag;
                            downX = (int) event.getX();
                            downY = (int) event.getY();
                            // Travel is the difference of absolute coordinates summed over both
                            // axes: a press at (100, 200) and a release at (110, 210) give 20,
                            // under 50, so it counts as a tap; a release at (130, 230) gives 60
                            // and does not.
                            int deltaX = Math.abs(startX) - Math.abs(downX);
                            int deltaY = Math.abs(startY) - Math.abs(downY);
                            // 位移很小時視為點擊
                            if (Math.abs(deltaX) + Math.abs(deltaY) < 50) {
                                if (panning) {
                                    MapSurfaceActivity.this.onLongPressMove((int) x, (int) y);
                                    panning = true;
                                }
                            }
                            moveCount = 0;
                            moved = false;
                            break;
                        default:
                            break;
                    }
                }
                // Runs for every event; after a release it reports false because moved was just
                // cleared.
                updateTouchState(moved);
                return true;
            }
        });
    }

    protected abstract void onTouchDown();

    /**
     * 供子類別來判斷是否有移動過的地方!
     * @param beMoved
     */
    protected void updateTouchState(boolean beMoved) { }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindSurfaceCallback();
        setNorthUp();
    }

    /**
     * 手指放開且位移很小時呼叫... 預設無動作,讓子類別去實作!
     * @param x
     * @param y
     */
    public void onLongPressMove(int x, int y) {

    }

    @Override
    public void onPause() {
        pauseEngine();
        super.onPause();
        releaseSurface();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeEngine();
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        EngineApi.setTimerLock(true);
        int eventCode = event.getAction();
        float x = event.getX();
        float y = event.getY();
        switch (eventCode) {
            case MotionEvent.ACTION_DOWN:
                EngineApi.UI_OnTouch(513, (int) x, (int) y, 0);
                break;
            case MotionEvent.ACTION_MOVE:
                EngineApi.UI_OnTouch(512, (int) x, (int) y, 0);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_UP:
                EngineApi.UI_OnTouch(514, (int) x, (int) y, 0);
                break;
            default:
                break;
        }
        EngineApi.setTimerLock(false);
        return true;
    }

    protected void bindSurfaceCallback() {
        mapView.getHolder().addCallback(this);
    }

    /**
     * Clearing holder makes this one-shot: a later surfaceDestroyed finds it null and does not
     * notify the engine again.
     */
    public void releaseSurface() {
        if (holder != null) {
            EngineApi.MV3D_OnSurfaceDestroyed(holder.getSurface());
            holder = null;
        }
    }

    protected void pauseEngine() {
        EngineApi.MV3D_WaitRendering(true);
        resetMapView();
    }

    protected void resetMapView() {
        EngineApi.UI_SetMapMoveMode((byte) 0, true, true);
        EngineApi.UI_GoCurrent();
    }

    protected void resumeEngine() {
        EngineApi.MV3D_WaitRendering(false);
        refreshMap();
    }

    public abstract void refreshMap();

    void setNorthUp() {
        EngineApi.MV3D_SetNorthup();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        EngineApi.MV3D_OnSurfaceChanged(holder.getSurface(), w, h);
        this.holder = holder;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        EngineApi.MV3D_OnSurfaceCreated(holder.getSurface());
        this.holder = holder;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the holder stored last is reported, so a destroy for a different or already
        // released holder is ignored.
        if (this.holder != null && this.holder.equals(holder)) {
            EngineApi.MV3D_OnSurfaceDestroyed(this.holder.getSurface());
            this.holder = null;
        }
    }
}
