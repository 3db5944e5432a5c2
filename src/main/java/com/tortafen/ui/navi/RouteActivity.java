/*
 * Shows the routes computed for up to three routing modes before guidance starts. The user can
 * switch modes, add a mode, open a per-mode list of steps, see the fare, and let a five-second
 * countdown start guidance on its own. onCreate restores any retained instance and applies the
 * selection through updateRouteSelection, then adds the progress circle and runs CountdownTask,
 * whose completion calls recalculateRoute and startRouteGuidance. Most user actions call
 * cancelCountdown, and its isStopped flag keeps the countdown from starting again. currentRoutes
 * points at one of three per-mode step lists; it is filled on demand, then enriched with traffic
 * data in the background, and fares are cached per mode in routeRemaining.
 */
package com.tortafen.ui.navi;

import app.adapter.TmcRouteAdapter;
import app.license.NaviHelper;
import app.res2.DimenIds;
import app.res2.DrawableRes;
import app.res2.LayoutIds;
import res.StringIds;
import res.ViewIds;
import app.settings.AvoidRegistry;
import app.settings.CameraInfoThread;
import app.settings.GuideRouteManager;
import app.settings.NaviSettings;
import app.settings.PartIndexHolder;
import app.settings.RouteGuide;
import app.roadinfo.RoadInfoResult;
import util.AppUtils;
import app.util.FormatUtils;
import location.CurrentLocation;
import app.util.RouteFareCalculator;

import com.tortafen.ui.BaseActivity;
import com.tortafen.ui.info.MapSurfaceActivity;
import com.tortafen.model.FavoriteItem;
import com.tortafen.model.RouteStep;
import com.tortafen.navi.jni.CitusApi;
import com.tortafen.navi.jni.EngineApi;
import com.tortafen.ui.settings.UIPrefSettingDefaultRoutingMode;
import com.tortafen.ui.widget.SpeedCircleView;

import common.ColorIds;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.concurrent.Executors;

import kr.co.citus.engine.struct.RG_GUIDE_INFO;

public class RouteActivity extends MapSurfaceActivity {

    /**
     * Step lists for mode indices 0, 1 and 2. onCreate creates them empty, or they are taken by
     * reference from a retained instance; loadRouteList fills one only when it is selected and
     * still empty.
     */
    ArrayList routesPrimary;
    ArrayList routesSecondary;
    ArrayList routesTertiary;
    /**
     * An alias of whichever of the three lists matches the selected mode, set by selectRouteList.
     * It is not a copy, so clearing or adding to it changes that mode's list.
     */
    ArrayList currentRoutes;

    /**
     * simulate comes from the "DoSimulate" extra and is passed to startRouteGuidance. skipTimer
     * comes from "wontStartTimer"; when it is true, neither the progress circle nor the countdown
     * is created.
     */
    boolean simulate;
    boolean skipTimer;

    TmcRouteAdapter routeAdapter;

    /**
     * A button's position in this array is the mode index used everywhere else:
     * RouteGuide.setRouteIndex, modeColors, routeRemaining and the three step lists.
     */
    Button[] modeButtons = new Button[3];

    final int[] modeColors = {
            ColorIds.mode_first,
            ColorIds.mode_second,
            ColorIds.mode_third
    };

    LinearLayout modeBar;
    LinearLayout mapPanel;
    ImageView modeIcon;
    TextView distanceText;
    TextView timeText;
    TextView guideText;
    TextView modeText;

    Button routeSettingButton;
    Button refreshButton;

    ListView routeList;

    CountdownTask progressTask;
    SpeedCircleView progressCircle;

    /**
     * Seconds already counted. CountdownTask starts its loop from this value, so a value carried
     * over from a retained instance resumes the countdown instead of restarting it. isStopped is
     * set by cancelCountdown and never cleared in this class.
     */
    int elapsedSeconds = 0;
    boolean isStopped = false;
    /**
     * selectedIndex is the mode on display. savedIndex is the last visible mode button, which
     * showModeButtons uses to decide how many buttons show.
     */
    int selectedIndex = 0;
    int savedIndex = 0;
    /**
     * Cached result of is3dVisible, meaning whether the list panel is shown. refreshView reopens
     * the panel when this is true, and pauseEngine and resumeEngine read it.
     */
    boolean is3dMode;
    /**
     * Fare cache per mode, where -1 means not yet computed. updateRouteInfo shows the pending text
     * and starts fetchRouteRemaining while a slot is -1. The background fare task writes into it.
     */
    int[] routeRemaining = {-1, -1, -1};

    @Override
    public void refreshMap() {
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.activity_route;
    }

    @Override
    public FavoriteItem getFavItem() {
        return new FavoriteItem(poiItem);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Passes the new surface size to the engine, then redraws every route and zooms to fit all
        // of them, so the whole set stays framed after a resize or rotation.
        super.surfaceChanged(holder, format, width, height);
        EngineApi.MVR_SetScreenSize(width, height);
        EngineApi.MV3D_DrawRouteAll();
        EngineApi.MVR_SetZoomRouteAll();
    }

    @Override
    public String getActivityName() {
        return getString(StringIds.route_title);
    }

    @Override
    public String getContentId() {
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 999 && resultCode == RESULT_OK) {
            // 999: returning from the routing mode settings
            if (data == null || data.getExtras() == null) return;
            // The settings screen returns the index of the mode it filled. It becomes both the
            // selected mode and the last visible button, so the new button appears already
            // selected.
            int result = data.getExtras().getInt(UIPrefSettingDefaultRoutingMode.newRouteIndexKey);
            savedIndex = selectedIndex = result;
            is3dMode = is3dVisible();
            updateRouteSelection(selectedIndex, savedIndex);

            CitusApi.VehicleApi.setVehicle3dModelByIndex(this, selectedIndex);
        } else if (requestCode == 888 && resultCode == RESULT_OK) {
            // 888: returning from the route step map
            currentRoutes.clear();
            // Clearing empties the selected mode's own list, so loadRouteList's early return no
            // longer applies and the steps are reloaded the next time the list panel is set up.
            updateRouteSelection(selectedIndex, savedIndex);
        }
    }

    @Override
    public void onBackPressed() {
        // The countdown task is cancelled first so that it cannot launch guidance while the route
        // is being cancelled and the service stopped.
        cancelProgressTask();

        RouteGuide.cancelRoute();
        RouteGuide.ServiceControl.stopService();

        if (!hasNaviAction()) {
            // The primary route options are reset only when hasNaviAction reports false.
            RouteGuide.getPrimaryOptions().reset();
        }

        super.onBackPressed();
    }

    void startCountdown() {
        // No countdown starts after any user interaction has stopped it, or when the screen was
        // opened with skipTimer.
        if (isStopped) {
            return;
        }

        if (skipTimer) {
            return;
        }

        progressTask = new CountdownTask();
        progressTask.executeOnExecutor(Executors.newCachedThreadPool());
    }

    // Counts down five seconds, then starts the route guidance
    private class CountdownTask extends AsyncTask {

        @Override
        protected void onCancelled(Object o) {
            super.onCancelled(o);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object... params) {
            // Publishes each second from elapsedSeconds up to 4, sleeping one second after each. A
            // fresh start shows 0 to 4 and finishes after about five seconds; resuming with
            // elapsedSeconds 3 shows only 3 and 4.
            for (int second = elapsedSeconds; second < 5; second++) {
                try {
                    // The second is recorded before the sleep, so a retained instance resumes on
                    // the second it was showing.
                    elapsedSeconds = second;

                    publishProgress(new Integer[]{second});
                    Thread.sleep(1000);

                    if (isCancelled()) {
                        return null;
                    }
                } catch (InterruptedException e) {
                    // An interrupt from cancel(true) lands here and skips this pass's isCancelled
                    // check. The next pass's check then ends the loop.
                    e.printStackTrace();
                }
            }
            return null;
        }

        // Run on UI thread
        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // Runs on the UI thread. Guidance starts only if the task was not cancelled.
            if (!isCancelled()) {
                onCountdownFinished();

            }
        }

        private void onCountdownFinished() {
            recalculateRoute();
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            updateCountdownProgress((Integer[]) values);
        }

        protected void updateCountdownProgress(Integer... values) {
            super.onProgressUpdate(values);
            // Converts the elapsed second into seconds left, so second 0 shows 5 and second 4
            // shows 1.
            int speed = 5 - values[0];
            progressCircle.setSpeed(speed);
        }
    }

    @Override
    public void prepareLayout() {
        super.prepareLayout();

        // mapPanel is the route list panel; its visibility is what is3dVisible reports.
        mapPanel = (LinearLayout) findViewById(ViewIds.route_list_panel);
        modeBar = (LinearLayout) findViewById(ViewIds.mode_bar);

        modeIcon = (ImageView) findViewById(ViewIds.mode_icon);
        modeText = (TextView) findViewById(ViewIds.mode_text);
        distanceText = (TextView) findViewById(ViewIds.distance_text);
        timeText = (TextView) findViewById(ViewIds.time_text);
        guideText = (TextView) findViewById(ViewIds.guide_text);

        modeButtons[0] = (Button) findViewById(ViewIds.mode_button_first);
        modeButtons[1] = (Button) findViewById(ViewIds.mode_button_second);
        modeButtons[2] = (Button) findViewById(ViewIds.mode_button_third);

        routeSettingButton = (Button) findViewById(ViewIds.route_setting_button);
        refreshButton = (Button) findViewById(ViewIds.refresh_button);

        routeList = (ListView) findViewById(ViewIds.route_list);

    }

    @Override
    public void bindClickListeners() {
        super.bindClickListeners();

        routeSettingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the settings counts as interaction and stops the countdown for good.
                cancelCountdown();

                if (selectedIndex > 2) { // 最長可用3條
                    return;
                }

                // The first hidden button is the slot that the settings screen fills. Its answer
                // arrives in onActivityResult under request code 999.
                int freeButtonIndex = nextFreeModeIndex();
                Intent intent = UIPrefSettingDefaultRoutingMode.createIntent(RouteActivity.this, freeButtonIndex, false);
                startActivityWithExtras(intent, 999);
            }
        });

        refreshButton.setOnClickListener(v -> onRefreshClick(v));

        for (Button button : modeButtons) {
            button.setOnClickListener(modeClickListener);
        }

        routeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                cancelCountdown();

                RouteStep step = (RouteStep) currentRoutes.get(position);
                // The last step counts as on the road whatever its road id; the non-short-circuit
                // OR still evaluates isOnRoad for it.
                boolean isEnd = position == (currentRoutes.size() - 1);
                boolean isOnRoad = RouteGuide.isOnRoad(step.getRoadId()) | isEnd;

                TextView temp = (TextView) view.findViewById(ViewIds.step_label);
                // The label is read from the tapped row's view rather than from the step itself,
                // and is passed on to the step map screen.
                String stepLabel = temp.getText().toString();

                Intent intent = UIRouteListMapActivity.createIntent(RouteActivity.this, step, callingName, isOnRoad, stepLabel);
                startActivityWithExtras(intent, 888);
            }
        });
    }

    public View.OnClickListener modeClickListener = v -> {
        onModeButtonClick(v);
    };

    private void onModeButtonClick(View v) {
        int pressed = indexOfModeButton(v);

        // selectedIndex must be set before selectMode, because updateRouteInfo and selectRouteList
        // inside it read the field and not the argument.
        selectedIndex = pressed;
        selectMode(pressed);
        CitusApi.VehicleApi.setVehicle3dModelByIndex(this, selectedIndex);
    }

    public int indexOfModeButton(View v) {
        Button button = (Button) v;
        for (int i = 0; i < modeButtons.length; i++) {
            if (modeButtons[i].equals(button)) {
                return i;
            }
        }

        // A view that is not one of the mode buttons maps to mode 0.
        return 0;
    }

    public void selectMode(int index) {
        /*
        * index: 0-2，要加入的index位置
        * */
        cancelCountdown();

        // Switches the engine to the chosen route, then redraws, restyles, refreshes the totals
        // and sets the avoid limit for that index.
        RouteGuide.setRouteIndex(index);

        // 重繪mode color區段
        EngineApi.MV3D_DrawRouteAll();

        applyModeBarColor(index);
        applyModeButtonStyle(index);
        updateRouteInfo();
        AvoidRegistry.setAvoidLimit(index);

        // reset and make adapter usable
        if (is3dVisible()) {
            selectRouteList(selectedIndex);
            if (currentRoutes == null || currentRoutes.size() == 0) {
                setupRouteAdapter();
            } else {
                routeAdapter.updateRoutes(currentRoutes);
                routeAdapter.notifyDataSetChanged();
            }
        }
    }

    private void onRefreshClick(View v) {
        recalculateRoute();
    }

    public void showModeButtons(int lastButtonIndex) {
        // Buttons 0 to lastButtonIndex show and the rest are GONE. For example, 1 shows the first
        // two buttons plus the settings button, while 2 shows all three and hides the settings
        // button.
        for (int i = 0; i < modeButtons.length; i++) {
            if (i <= lastButtonIndex) {
                modeButtons[i].setVisibility(View.VISIBLE);
            } else {
                modeButtons[i].setVisibility(View.GONE);
            }
        }

        if (lastButtonIndex >= 2) {
            routeSettingButton.setVisibility(View.GONE);
        } else {
            routeSettingButton.setVisibility(View.VISIBLE);
        }
    }

    private int nextFreeModeIndex() {
        for (int i = 0; i < modeButtons.length; i++) {
            Button button = modeButtons[i];
            if (button.getVisibility() == View.GONE) {
                return i;
            }
        }

        // Returns 0 when every button is visible; in that state showModeButtons has already hidden
        // the settings button.
        return 0;
    }

    public void applyModeButtonStyle(int index) {
        if (index > 2) {
            return;
        }

        // Every button first gets its own background and then the chosen one gets the selected
        // background. Setting a background can replace a view's padding with the drawable's, so
        // the landscape padding is applied again afterwards.
        int paddingHorizontalVertical = getResources().getDimensionPixelSize(DimenIds.mode_button_padding);
        modeButtons[0].setBackgroundResource(DrawableRes.mode_button_first);
        modeButtons[1].setBackgroundResource(DrawableRes.mode_button_second);
        modeButtons[2].setBackgroundResource(DrawableRes.mode_button_third);
        modeButtons[index].setBackgroundResource(DrawableRes.mode_button_selected);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            modeButtons[0].setPadding(paddingHorizontalVertical, paddingHorizontalVertical, paddingHorizontalVertical, paddingHorizontalVertical);
            modeButtons[1].setPadding(paddingHorizontalVertical, paddingHorizontalVertical, paddingHorizontalVertical, paddingHorizontalVertical);
            modeButtons[2].setPadding(paddingHorizontalVertical, paddingHorizontalVertical, paddingHorizontalVertical, paddingHorizontalVertical);
            modeButtons[index].setPadding(paddingHorizontalVertical, paddingHorizontalVertical, paddingHorizontalVertical, paddingHorizontalVertical);
        }
    }

    public boolean is3dVisible() {
        return mapPanel.getVisibility() == View.VISIBLE;
    }

    public void applyModeBarColor(int index) {
        if (index > 2)
            return;

        int colorResId = modeColors[index];
        // modeColors holds color resource ids, which are resolved here; index 1 gives the second
        // mode's color.
        modeBar.setBackgroundColor(getResources().getColor(colorResId));
    }

    public static Intent skipTimerExtra(Intent in) {
        // Marks an intent so that onRestoreExtras sets skipTimer and no countdown runs.
        in.putExtra("wontStartTimer", true);
        return in;
    }

    // Shows the route list again if it was showing before
    public void refreshView() {
        // is3dMode can come from a retained instance, so after a rotation the list panel reopens
        // if it was showing.
        if (is3dMode) {
            enter3dMode();
        }
    }

    /**
     * Copies state from the previous instance, which onRetainCustomNonConfigurationInstance
     * returned as itself. The lists are shared by reference, so loaded steps survive, and
     * elapsedSeconds and isStopped let the countdown resume or stay stopped.
     */
    private void restoreState3(Bundle savedInstanceState) {

        if (savedInstanceState == null) return;

        if (getLastCustomNonConfigurationInstance() == null) {
            return;
        }

        try {
            RouteActivity temp = (RouteActivity) getLastCustomNonConfigurationInstance();

            if (temp == null) return;

            selectedIndex = temp.selectedIndex;
            savedIndex = temp.savedIndex;
            is3dMode = temp.is3dMode;

            routesPrimary = temp.routesPrimary;
            routesSecondary = temp.routesSecondary;
            routesTertiary = temp.routesTertiary;
            currentRoutes = temp.currentRoutes;

            elapsedSeconds = temp.elapsedSeconds;
            isStopped = temp.isStopped;

        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRestoreExtras(Bundle savedInstanceState) {
        if (savedInstanceState == null) return;

        // Keys that are missing read as false, so by default there is no simulation and the
        // countdown runs.
        simulate = savedInstanceState.getBoolean("DoSimulate");
        skipTimer = savedInstanceState.getBoolean("wontStartTimer");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The lists are created before restoreState3, which may replace them with the previous
        // instance's lists.
        routesPrimary = new ArrayList();
        routesSecondary = new ArrayList();
        routesTertiary = new ArrayList();

        setMenuResId(512);

        // Restoring must come before updateRouteSelection, addProgressWidget and startCountdown,
        // since they read the restored index, is3dMode, isStopped and elapsedSeconds.
        restoreState3(savedInstanceState);

        applyVehicleModel();

        updateRouteSelection(selectedIndex, savedIndex);
        addProgressWidget();
        startCountdown();

        EngineApi.MV3D_SetNorthup();

        NaviSettings.markMapViewReady();

        stopVoiceGuide();
        RouteGuide.ServiceControl.startService();
    }

    private void stopVoiceGuide() {
        // stop auto follow

        if (CurrentLocation.getInstance() != null) {
            // Turns off map auto-follow only when a current-location instance exists.
            CurrentLocation.getInstance().disableAutoFollow();
        }
    }

    private void applyVehicleModel() {
        CitusApi.VehicleApi.setVehicle3dModelByIndex(this, selectedIndex);
    }

    /**
     * index picks the mode to show; lastModeButtonIndex decides how many mode buttons are visible.
     * refreshView runs before updateRouteInfo so that the list panel is in place first.
     */
    private void updateRouteSelection(int index, int lastModeButtonIndex) {
        applyRouteSelection(index);
        showModeButtons(lastModeButtonIndex);
        applyModeBarColor(index);
        applyModeButtonStyle(index);
        refreshView();

        updateRouteInfo();
    }

    private void applyRouteSelection(int index) {
        RouteGuide.setRouteIndex(index);
        AvoidRegistry.setAvoidLimit(index);
    }

    private void updateRouteInfo() {
        // The totals come from the engine for the route index set just before by
        // RouteGuide.setRouteIndex. The distance is fetched with the argument -1.
        int totalTime = EngineApi.RG_GetTotalTime();
        int totalDist = EngineApi.RG_GetTotalDist(-1);
        int remaining = routeRemaining[selectedIndex];
        int mrtMode = NaviSettings.RoutingOptions.getVehicleTypeIndex(this, selectedIndex);

        // Setup strings to be used
        String distance = FormatUtils.formatDistance(totalDist);
        // Splits totalTime by 60 and places the quotient and remainder between the prefix,
        // separator and suffix strings; 125 gives "2" and "5".
        String time = getString(StringIds.total_time_prefix) +
                String.valueOf(totalTime / 60) +
                getString(StringIds.total_time_separator) +
                String.valueOf(totalTime % 60) +
                getString(StringIds.total_time_suffix);
        // A fare of -1 shows the pending text; any other value is shown between the fare prefix
        // and suffix.
        String remain = remaining < 0 ? getString(StringIds.fare_pending) :
                                        getString(StringIds.fare_prefix) + remaining + getString(StringIds.fare_suffix);

        // Show time & distance of route
        timeText.setText(time);
        distanceText.setText(distance);

        // Asynchronously load and show the fare
        if (RouteFareCalculator.isValidLicense(this) && (mrtMode == 0 || mrtMode == 3 || mrtMode == 4)) {
            guideText.setVisibility(View.VISIBLE);
            guideText.setText(remain);
            if (remaining < 0) fetchRouteRemaining(mrtMode);
        } else {
            guideText.setVisibility(View.INVISIBLE);
        }

        // 示意圖+route icon
        int modeValue = NaviSettings.RoutingOptions.getVehicleTypeValue(this, selectedIndex);
        modeIcon.setImageResource(modeValue);
        modeText.setText(NaviSettings.RoutingOptions.getRoutingModeLabel(this, selectedIndex));
    }

    private void addProgressWidget() {
        // Uses the same guards as startCountdown, so the circle exists exactly when a countdown
        // task is created. cancelProgressTask depends on this to hide it.
        if (isStopped) {
            return;
        }

        if (skipTimer) {
            return;
        }

        progressCircle = SpeedCircleView.createForActivity(this);

        int margin = progressCircle.getPaddingValueByCircleSize();

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        // The circle is pinned to the right edge and lined up with the bottom of progress_anchor,
        // with margins derived from its own size.
        params.addRule(RelativeLayout.ALIGN_BOTTOM, ViewIds.progress_anchor);
        params.setMargins(margin, margin, margin, margin);
        RelativeLayout basePanel = (RelativeLayout) findViewById(ViewIds.route_root);
        basePanel.addView(progressCircle, params);
    }

    private void cancelProgressTask() {
        if (progressTask == null) {
            return;
        }

        // cancel(true) interrupts the task's sleep. This method does not set isStopped, so a
        // retained instance can still resume the countdown.
        progressTask.cancel(true);
        progressCircle.setVisibility(View.GONE);
    }


    // Starts the route guidance with the selected mode
    private void recalculateRoute() {

        // The part index, vehicle model and guidance all use the selected mode index.
        int modeIndex = selectedIndex;

        // change part index in engine
        int partIndex = modeIndex;
        PartIndexHolder.setPartIndex(partIndex);
        // Stopping the countdown here also keeps it from starting again.
        cancelCountdown();

        // The route service is stopped before NaviHelper restarts navigation.
        RouteGuide.ServiceControl.stopService();
        // 設定3D vehicle
        CitusApi.VehicleApi.setVehicle3dModelByIndex(this, selectedIndex);
        startRouteGuidance(this, simulate, modeIndex, dismissListener);

    }

    /**
     * Permanent stop: isStopped blocks startCountdown and addProgressWidget for the rest of this
     * instance and any instance restored from it.
     */
    private void cancelCountdown() {
        isStopped = true;
        cancelProgressTask();
    }

    private void loadRouteList() {

        RG_GUIDE_INFO guideInfo = new RG_GUIDE_INFO();

        // Loading happens only once per mode list; loadRouteList relies on currentRoutes having
        // been set by selectRouteList.
        if (currentRoutes != null && currentRoutes.size() > 0) {
            // already loaded
            return;
        }

        GuideRouteManager.clearLists();
        GuideRouteManager.fetchRawGuideInfo(this);
        // The steps are appended to the selected mode's shared list, so the adapter that holds
        // that list sees them.
        currentRoutes.addAll(GuideRouteManager.getRouteItems());

        // create each step's traffic info in background task
        loadRoutesInBackground();
    }

    /**
     * Computes the fare for the current mode off the UI thread and caches it in routeRemaining.
     */
    private synchronized void fetchRouteRemaining(int vehicleType) {

        // Without the list panel there is no adapter yet; this call sets one up, which also loads
        // the steps.
        if (!is3dMode) {
            // the list adapter is NULL
            setupRouteAdapter();
        }

        new AsyncTask<Void, Void, Integer>() {

            final int successCode = 0;
            // The mode is captured when the task is created. The fare is therefore stored in that
            // mode's slot, and it is shown only if the user has not switched mode meanwhile;
            // otherwise it waits in the cache for updateRouteInfo.
            final int modeIndex = selectedIndex;

            @Override
            protected Integer doInBackground(Void... params) {

                int stops = RouteFareCalculator.calcTotalFare(RouteActivity.this,
                                                            GuideRouteManager.getGuideItems(), vehicleType);
                routeRemaining[modeIndex] = stops;

                return successCode;
            }

            @Override
            protected void onPostExecute(Integer result) {
                if (result == successCode && modeIndex == selectedIndex) {
                    showRouteRemaining();
                }

            }
        }.executeOnExecutor(Executors.newCachedThreadPool(), new Void[0]);
    }

    private void showRouteRemaining() {
        // Reads the cached fare of the mode selected now, and posts the text to the UI thread.
        String remaining = getString(StringIds.fare_prefix) +
                          routeRemaining[selectedIndex] +
                          getString(StringIds.fare_suffix);

        runOnUiThread(() -> setGuideText(remaining));
    }

    private void setGuideText(String text) {
        guideText.setText(text);
    }

    private void refreshRouteList() {
        // Points currentRoutes back at the selected mode's list and hands it to the adapter.
        // routeAdapter must already exist.
        selectRouteList(selectedIndex);
        routeAdapter.updateRoutes(currentRoutes);
        routeAdapter.notifyDataSetChanged();
    }

    synchronized void loadRoutesInBackground() {
        new AsyncTask<Void, Void, Integer>() {

            final int successCode = 0;
            final int failCode = -1;
            // targetRoutes keeps the list that was current at creation, even if the mode changes;
            // filledRoutes is a working copy that is filled off the UI thread.
            final ArrayList targetRoutes = currentRoutes;
            final ArrayList filledRoutes = new ArrayList(currentRoutes);

            @Override
            protected Integer doInBackground(Void... params) {
                int[] roads = GuideRouteManager.getRoadIds();

                int result = successCode;

                // Fetches camera and traffic data for the route's road ids. A null result marks
                // failure and leaves the list as it was.
                RoadInfoResult camera = CameraInfoThread.loadCameraData(RouteActivity.this, roads);

                if (camera == null) {
                    result = failCode;
                } else {
                    // 這個結果要更新到StepList中
                    HashMap tcFetch = camera.getTcMap();
                    ArrayList eventFetch = camera.getEventList();
                    HashMap wifiFetch = camera.getWifiMap();
                    HashMap speedFetch = camera.getSpeedMap();
                    HashMap icFetch = camera.getIcMap();

                    try {
                        // avoid ConcurrentModification crash, do sync
                        GuideRouteManager.updateTraffic(tcFetch, eventFetch, wifiFetch, speedFetch, icFetch);
                        // The copy is filled while holding the lock on the manager's list. A
                        // ConcurrentModificationException is logged, and the result stays
                        // successCode.
                        ArrayList list = GuideRouteManager.getRouteItems();
                        synchronized (list) {
                            RouteListActivity.fillRouteList(filledRoutes, list);
                        }
                    } catch (ConcurrentModificationException e) {
                        e.printStackTrace();
                    }
                }

                return result;
            }

            @Override
            protected void onPostExecute(Integer result) {
                if (result == successCode) {
                    // On the UI thread, the captured list's contents are swapped for the filled
                    // copy, then the list view and totals are refreshed.
                    targetRoutes.clear();
                    targetRoutes.addAll(filledRoutes);
                    refreshRouteList();
                    updateRouteInfo();
                }
            }
        }.execute(new Void[0]);
    }

    private void enter3dMode() {

        // The adapter, and with it the step list, is set up before the panel becomes visible.
        setupRouteAdapter();

        mapView.setVisibility(View.GONE);
        mapPanel.setVisibility(View.VISIBLE);
        // is3dMode is read back from the actual visibility rather than set to a constant.
        is3dMode = is3dVisible();

        EngineApi.MV3D_WaitRendering(true);

        // The list view uses a different menu id, 131072, from the map view, which uses 512;
        // invalidateOptionsMenu makes the change take effect.
        setMenuResId(131072);
        invalidateOptionsMenu();
    }

    private void setupRouteAdapter() {
        selectRouteList(selectedIndex);

        loadRouteList();

        routeAdapter = new TmcRouteAdapter(this, currentRoutes, LayoutIds.route_list_item);
        routeList.setAdapter(routeAdapter);
    }

    private void exit3dMode() {
        mapView.setVisibility(View.VISIBLE);
        mapPanel.setVisibility(View.GONE);
        is3dMode = is3dVisible();

        EngineApi.MV3D_WaitRendering(false);

        // Even back on the map, the current mode's steps are loaded if they are still empty.
        loadRouteList();

        setMenuResId(512);
        invalidateOptionsMenu();
    }

    private void selectRouteList(int modeIndex) {
        // Any index outside 0 to 2 falls back to the first mode's list.
        if (modeIndex == 0) {
            selectPrimaryCurrentMode();
        } else if (modeIndex == 1) {
            selectSecondaryCurrentMode();
        } else if (modeIndex == 2) {
            selectTertiaryCurrentMode();
        } else {
            selectPrimaryCurrentMode();
        }
    }

    private void selectPrimaryCurrentMode() {
        currentRoutes = routesPrimary;
    }

    private void selectSecondaryCurrentMode() {
        currentRoutes = routesSecondary;
    }

    private void selectTertiaryCurrentMode() {
        currentRoutes = routesTertiary;
    }

    public static Intent createIntent(Activity srcActivity, boolean doSimulate) {
        Intent intent = new Intent(srcActivity, RouteActivity.class);
        // onRestoreExtras reads this extra as simulate.
        intent.putExtra("DoSimulate", doSimulate);
        return intent;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    protected void pauseEngine() {
        // Pausing or resuming rendering happens here only while the map is shown. With the list
        // panel open, enter3dMode has already called MV3D_WaitRendering(true).
        if (!is3dMode) {
            EngineApi.MV3D_WaitRendering(true);
            EngineApi.MV_SetCameraNormal();
        }

    }

    @Override
    protected void resumeEngine() {
        EngineApi.SYS_PauseMoveCenter();
        if (!is3dMode) {
            EngineApi.MV3D_WaitRendering(false);
        }
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * A static listener that the GPS dialog uses only to close itself.
     */
    public static DialogInterface.OnClickListener dismissListener = (dialog, which) -> dismissDialog(dialog, which);

    /**
     * Static so that any BaseActivity can start guidance. With GPS enabled, navigation restarts in
     * the given mode and with the simulate flag; otherwise a location-settings dialog opens with
     * the listener.
     */
    public static void startRouteGuidance(final BaseActivity activity,
                                          boolean doSimulate,
                                          int routeModeIndex,
                                          DialogInterface.OnClickListener listener) {
        if (AppUtils.isGpsEnabled(activity)) {
            NaviHelper.restartNavigation(activity, doSimulate, routeModeIndex);

        } else {
            // to show alert dialog to set GPS
            AppUtils.buildLocationDialog(activity, listener).show();
        }
    }

    @Override
    protected void onTouchDown() {
        // 想縮放地圖時即停止倒數計時
        cancelCountdown();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Returns this activity as the retained object that restoreState3 reads. is3dMode is
        // recorded first, and the task is cancelled while elapsedSeconds stays, so the new
        // instance resumes the countdown.
        is3dMode = is3dVisible();
        cancelProgressTask();
        return this;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        // Any options item counts as interaction and stops the countdown.
        cancelCountdown();

        int itemId = item.getItemId();
        switch (itemId) {
            // 512 opens the list view and 131072 leaves it; these are the same values that
            // exit3dMode and enter3dMode pass to setMenuResId.
            case 512:
                enter3dMode();
                break;
            case 131072:
                exit3dMode();
                break;
        }

        return true;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {

        // The home button goes through onBackPressed, so the route is cancelled and the service
        // stopped just as with the back key.
        if (item.getItemId() == android.R.id.home) {

            onBackPressed();
            return true;
        }
        return super.onMenuItemSelected(featureId, item);
    }
}
