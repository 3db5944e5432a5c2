/*
 * Lets the user pick a start, via point and destination for a simulated route, and keeps them in
 * RouteGuide's secondary options, which other screens share. Each point button stores its slot in
 * naviAction and opens UIInfoMain. When this screen is created with a point from createIntent,
 * onCreate writes that point into the chosen slot, refreshes the button labels and turns off
 * auto-follow. The menu item plans the route on a background thread. Pressing back resets the
 * secondary options.
 */
package com.tortafen.ui.navi;

import app.res2.LayoutIds;
import app.res2.ResourceIds;
import app.res2.ResourceIds2;
import app.settings.NaviAsyncTask;
import app.settings.RouteGuide;
import app.settings.RouteTargetManager;
import location.CurrentLocation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tortafen.model.FavoriteItem;
import com.tortafen.model.GeoPoint;
import com.tortafen.model.TargetPoint;
import com.tortafen.ui.info.MapSurfaceActivity;
import com.tortafen.ui.info.UIInfoMain;

import java.util.concurrent.Executors;

public class UISetSimulate extends MapSurfaceActivity {

    /**
     * Read from the extra that createIntent writes. When no point is passed it is null, so
     * applyRouteMode stores null in the chosen slot and refreshMap returns at once.
     */
    TargetPoint targetPoint;

    Button startButton;
    Button viaButton;
    Button destinationButton;
    Button showPanelButton;
    Button resetButton;
    Button swapButton;
    LinearLayout routePanel;
    RelativeLayout setupPanel;

    /**
     * Turns off auto-follow on the shared CurrentLocation only when an instance exists; onCreate
     * calls this last.
     */
    private void stopGuidance() {
        if (CurrentLocation.getInstance() != null)
            CurrentLocation.getInstance().disableAutoFollow();
    }

    /**
     * Copies each stored point's name onto its button, and leaves the button text unchanged when
     * that point is null. A stored via point also shows the route panel and hides the setup panel
     * with GONE.
     */
    private void refreshPointLabels() {
        TargetPoint orig = RouteGuide.getSecondaryOptions().getOrigin();
        if (orig != null)
            startButton.setText(orig.getName());

        TargetPoint dest = RouteGuide.getSecondaryOptions().getDestination();
        if (dest != null)
            destinationButton.setText(dest.getName());

        TargetPoint prev = RouteGuide.getSecondaryOptions().getPreviousDestination();
        if (prev != null) {
            viaButton.setText(prev.getName());
            routePanel.setVisibility(View.VISIBLE);
            setupPanel.setVisibility(View.GONE);
        }
    }

    // 1 = start point, 2 = destination, 3 = via point
    private void applyRouteMode() {
        // naviAction was set by the button pressed before UIInfoMain opened. Any value other than
        // 1, 2 or 3 leaves the stored route untouched.
        switch (naviAction) {
            case 1:
                RouteGuide.getSecondaryOptions().setOrigin(targetPoint);
                break;
            case 2:
                RouteGuide.getSecondaryOptions().setDestinationDirect(targetPoint);
                break;
            case 3:
                RouteGuide.getSecondaryOptions().setPreviousDestination(targetPoint);
                break;
        }
    }

    /**
     * Plans on a thread from a new cached pool. prepareUi creates a progress dialog and onFinished
     * dismisses it, and any intent that planning produces is started from this activity.
     */
    @Override
    public void runRouteTask() {
        new NaviAsyncTask(this) {

            // Kept between prepareUi and onFinished so that the same dialog is dismissed.
            private AlertDialog dialog = null;

            @Override
            protected boolean shouldSkipRoute() {
                return true;
            }

            @Override
            protected boolean shouldClearTarget() {
                return false;
            }

            @Override
            protected Object doInBackground(Object... params) {
                // The primary options are reset before planning, and only the secondary options
                // filled by this screen go to planRoute.
                RouteGuide.getPrimaryOptions().reset();

                RouteTargetManager optionsHolder = RouteGuide.getSecondaryOptions();
                RouteGuide.planRoute(UISetSimulate.this, optionsHolder, this);

                return null;
            }

            @Override
            public void onFinished() {
                NaviAsyncTask.dismissDialog(dialog);
            }

            @Override
            public void launchIntent(Intent i) {
                UISetSimulate.this.startActivity(i);
            }

            @Override
            public void prepareUi() {
                dialog = NaviAsyncTask.createProgressDialog(UISetSimulate.this);
            }

        }.executeOnExecutor(Executors.newCachedThreadPool());
    }

    /**
     * Wraps the inherited poiItem in a new FavoriteItem on every call.
     */
    @Override
    public FavoriteItem getFavItem() {
        return new FavoriteItem(super.poiItem);
    }

    @Override
    protected void onTouchDown() {
    }

    @Override
    protected void onPrepare() {
    }

    @Override
    public String getContentId() {
        return null;
    }

    @Override
    public void prepareLayout() {
        // The views are looked up after the superclass setup. bindClickListeners and
        // refreshPointLabels dereference these fields, so both need this to have run first.
        super.prepareLayout();

        startButton = findViewById(ResourceIds.simulateStartButton);
        viaButton = findViewById(ResourceIds.simulateViaButton);
        destinationButton = findViewById(ResourceIds.simulateDestinationButton);
        showPanelButton = findViewById(ResourceIds.showViaPanelButton);
        resetButton = findViewById(ResourceIds.removeViaButton);
        swapButton = findViewById(ResourceIds.swapPointsButton);
        routePanel = findViewById(ResourceIds.routePanel);
        setupPanel = findViewById(ResourceIds.setupPanel);
    }

    @Override
    public void bindClickListeners() {
        // The three point buttons only record which slot to fill and then open UIInfoMain. The
        // slot itself is written in applyRouteMode once this screen is created with a target
        // point.
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                naviAction = 1;
                startActivity(new Intent(UISetSimulate.this, UIInfoMain.class));
            }
        });

        viaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                naviAction = 3;
                startActivity(new Intent(UISetSimulate.this, UIInfoMain.class));
            }
        });

        destinationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                naviAction = 2;
                startActivity(new Intent(UISetSimulate.this, UIInfoMain.class));
            }
        });

        showPanelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses INVISIBLE here, so the setup panel keeps its space, whereas
                // refreshPointLabels uses GONE.
                routePanel.setVisibility(View.VISIBLE);
                setupPanel.setVisibility(View.INVISIBLE);
            }
        });

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Undoes what refreshPointLabels shows for a via point: it hides the via row,
                // clears the stored via point and puts back the hint text.
                routePanel.setVisibility(View.INVISIBLE);
                setupPanel.setVisibility(View.VISIBLE);

                RouteGuide.getSecondaryOptions().clearPreviousDestination();
                viaButton.setText(getString(ResourceIds2.viaHint));
            }
        });

        // Swaps start and destination both on the buttons and in the shared options. A missing
        // destination leaves the start label blank and stores null as the origin. A missing origin
        // is replaced by the last known position, labelled as the current location. Example: the
        // origin is null and the last position is X 10, Y 20, so the start shows the old
        // destination and the destination shows the current location.
        swapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TargetPoint orig = RouteGuide.getSecondaryOptions().getOrigin();
                TargetPoint dest = RouteGuide.getSecondaryOptions().getDestination();

                if (dest != null)
                    startButton.setText(dest.getName());
                else
                    startButton.setText("");

                if (orig != null)
                    destinationButton.setText(orig.getName());
                else {
                    GeoPoint geoPoint = CurrentLocation.getLastPosition(UISetSimulate.this);
                    // A position with X or Y equal to zero is treated like no position, and the
                    // destination then gets an empty label and null.
                    if (geoPoint != null && geoPoint.getX() != 0 && geoPoint.getY() != 0) {
                        orig = new TargetPoint(geoPoint, getString(ResourceIds2.currentLocation));
                        destinationButton.setText(orig.getName());
                    } else {
                        destinationButton.setText("");
                    }
                }

                // Runs after the labels are set, so both slots get the swapped values, including
                // null.
                RouteGuide.getSecondaryOptions().setOrigin(dest);
                RouteGuide.getSecondaryOptions().setDestinationDirect(orig);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Clears the shared secondary options so that points chosen here are not kept for the next
        // visit.
        RouteGuide.getSecondaryOptions().reset();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The received point is stored before the labels are refreshed, so its name shows at once.
        applyRouteMode();
        refreshPointLabels();
        // 32768 is the menu item that starts the simulation
        setMenuResId(32768);
        stopGuidance();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass handles every item, and true is returned whatever the item was.
        super.onOptionsItemSelected(item);

        if (item.getItemId() == 32768) {
            // With no origin, the last known position becomes the origin, using the same
            // zero-coordinate check as the swap button. A destination is still required; without
            // one a toast appears and no planning starts.
            if (RouteGuide.getSecondaryOptions().getOrigin() == null) {
                GeoPoint geoPoint = CurrentLocation.getLastPosition(this);
                if (geoPoint != null && geoPoint.getX() != 0 && geoPoint.getY() != 0) {
                    TargetPoint orig = new TargetPoint(geoPoint, getString(ResourceIds2.currentLocation));
                    RouteGuide.getSecondaryOptions().setOrigin(orig);
                }
            }

            if (RouteGuide.getSecondaryOptions().hasDestination()) {
                runRouteTask();
            } else {
                Toast.makeText(this, ResourceIds2.destinationRequired, Toast.LENGTH_SHORT).show();
            }
        }

        return true;
    }

    @Override
    public void onRestoreExtras(Bundle extras) {
        super.onRestoreExtras(extras);
        // Null extras leave targetPoint as it was.
        if (extras == null) return;
        // The key has to match the one that createIntent writes.
        targetPoint = extras.getParcelable("bundle_simulator_target_point");
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.setSimulate;
    }

    @Override
    public void refreshMap() {
        // Passes the received point's lon/lat, name and road id to the search-position helper, and
        // does nothing when there is no point.
        if (targetPoint == null) return;
        RouteGuide.SearchPosHelper.setSearchPosFromWgs(
                targetPoint.getLonLat(),
                targetPoint.getName(),
                targetPoint.getRoadId()
        );
    }

    /**
     * Builds the intent that brings a chosen point back to this screen. FLAG_ACTIVITY_CLEAR_TOP
     * removes any activities above an existing instance in the task, such as UIInfoMain.
     */
    public static Intent createIntent(Activity context, TargetPoint target) {
        Intent intent = new Intent(context, UISetSimulate.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("bundle_simulator_target_point", target);
        return intent;
    }

    @Override
    public String getActivityName() {
        return getString(ResourceIds2.simulateTitle);
    }
}
