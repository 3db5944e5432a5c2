/*
 * Lists the sections and camera nodes of one road. The user can jump to the section nearest their
 * location, switch to another road from a row, open a camera, or cycle the arrow mode from the
 * menu. Startup runs through initializeFromState. After a rotation it reuses the retained data.
 * Otherwise it draws the cached or placeholder section list, fetches fresh nodes for routeListId
 * in the background, then sets the title and the validity header. A successful fetch builds
 * routeIndex, caches the response name under the road id, refreshes the one GuideListAdapter, and
 * highlights and selects a row. Picking another road changes routeListId and selectedRoad and runs
 * the same sequence again.
 */
package com.tortafen.ui.kmpt;

import app.api.ServerApi;
import app.request.RoadIdRequest;
import app.res2.LayoutIds;
import app.res2.ResourceIds;
import app.res2.ResourceIds2;
import app.route.data.Road;
import app.route.data.RoadRouteData;
import app.route.data.RoadSection;
import app.route.data.RouteDirections;
import util.AppUtils;
import location.CurrentLocation;
import app.util.SettingsStore;

import nav.node.RoadNodeList;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tortafen.ui.BaseActivity;
import com.tortafen.ui.widget.ListViewWrapper;
import com.tortafen.widget.GuideListAdapter;

import java.util.ArrayList;

public class UiKmptRouteList extends BaseActivity {

    String tag = "UiKmptRouteList";

    /**
     * Built from the last successful fetch for the nearest-location and by-name lookups; it is
     * null before that and is cleared when another road is picked.
     */
    RoadNodeList routeIndex;

    GuideListAdapter routeAdapter;

    /**
     * Road id used for the fetch, the section cache key and the validity check; a value of -1
     * makes the fetch return null.
     */
    int routeListId;

    ListViewWrapper viewSwitcher;

    TextView headerText;
    TextView subHeaderText;
    Button refreshButton;
    Button reloadButton;

    Road selectedRoad;

    /**
     * When set, the fetch selects the row found by this name instead of the nearest one.
     */
    String selectedSectionId;

    ///////////
    // UTILS //
    ///////////

    private int findNearestIndex() {
        // With no index or no location fix, row 0 is used.
        if (routeIndex == null) {
            return 0;
        }

        Location location = CurrentLocation.findLastKnownLocation(this);
        if (location == null) {
            return 0;
        }

        double lat = location.getLatitude();
        double lng = location.getLongitude();
        int index = routeIndex.nearestIndex(lat, lng);

        return index;
    }

    public static Intent createIntent(Context context, Road road, int id) {
        Intent intent = new Intent(context, UiKmptRouteList.class);
        intent.putExtra("kmptSelectedRoad", road);
        intent.putExtra("kmptRouteListId", id);
        return intent;
    }

    /**
     * Reads the road-info cache written by UiKmptRouteActivity; the result picks the header texts
     * and which pair of menu ids the direction cycle uses.
     */
    private boolean isCurrentSectionValid() {
        String json = SettingsStore.KmptCachePrefs.getRoadInfoCache(this);
        RoadRouteData routeData = new RoadRouteData(json);
        boolean isValid = RoadRouteData.isRouteTypeByRoad(routeData.getRoutes(), routeListId);

        return isValid;
    }

    /**
     * fetch route-list from website, then set on UI.
     */
    private void fetchRouteData(boolean isRotate) {
        // After a rotation the retained nodes are reused, so no request is sent.
        if (isRotate) {
            return;
        }

        // The id at request time is kept so that showResult can drop an answer for a road that has
        // since been replaced.
        final int requestedId = routeListId;
        new AsyncTask<Object, Object, RouteDirections>() {

            @Override
            protected RouteDirections doInBackground(Object... params) {
                // This reads the live field on the worker thread, not requestedId.
                if (routeListId == -1) {
                    return null;
                }

                RoadIdRequest request = new RoadIdRequest(routeListId);
                RouteDirections data = ServerApi.KmptCctvApi.getKmptNodeByRoadId(getApplicationContext(), request);

                // A response missing either direction's node list counts as a failure.
                if (data == null || data.getFirstNodes() == null || data.getSecondNodes() == null) {
                    return null;
                }

                return data;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                setProgressBarIndeterminate(true);
                setProgressBarIndeterminateVisibility(true);
            }

            @Override
            protected void onPostExecute(RouteDirections result) {
                showResult(result);
            }

            private void showResult(RouteDirections result) {
                super.onPostExecute(result);

                // A stale result returns before the progress indicator is turned off; the newer
                // fetch turns it off.
                if (requestedId != routeListId) return;

                setProgressBarIndeterminate(false);
                setProgressBarIndeterminateVisibility(false);

                if (result == null) {
                    showLoadError();
                    return;
                }

                // The index is rebuilt before findNearestIndex runs, so the nearest row is
                // computed against the fresh nodes.
                routeIndex = new RoadNodeList(result);

                // The response name is cached under routeListId, and restoreSectionList reads it
                // back through RoadNodeList.fromRoute on a later start.
                saveSection(result.getName());

                updateAdapter(routeIndex.getNodes());

                int fixedSectionIndex = findNearestIndex();

                highlightRow(fixedSectionIndex);
                applySelection(fixedSectionIndex);
            }

            void applySelection(int fixedSectionIndex) {
                // With no requested section the nearest row is selected; otherwise the row is
                // looked up by the section id's name.
                if (selectedSectionId == null) {
                    selectTab(fixedSectionIndex);
                } else {
                    final int selection = routeIndex.indexByName(selectedSectionId);
                    selectTab(selection);
                }
            }
        }.execute();
    }

    private GuideListAdapter.ModeChecker createNetworkCheck() {
        GuideListAdapter.ModeChecker checker = new GuideListAdapter.ModeChecker() {

            @Override
            public boolean isVertical() {
                return isPortrait();
            }
        };
        return checker;
    }

    void updateAdapter(ArrayList items) {
        // The adapter is created once; later calls update its road and items in place, so
        // viewSwitcher keeps the same instance.
        if (routeAdapter == null) {
            routeAdapter = new GuideListAdapter(this, selectedRoad, items, createNetworkCheck(), adapterListener);
            viewSwitcher.setAdapter(routeAdapter);
        } else {
            routeAdapter.setRoadInfo(selectedRoad);
            routeAdapter.setItems(items);
            routeAdapter.notifyDataSetChanged();
        }
    }

    //////////////////////////
    // List Handling Events //
    //////////////////////////

    private void selectTab(int position) {
        viewSwitcher.selectPosition(position);
    }

    private void highlightRow(int position) {
        // viewSwitcher is null only before prepareLayout has run.
        if (viewSwitcher == null) {
            return;
        }

        GuideListAdapter routeListAdapter = (GuideListAdapter) viewSwitcher.getAdapter();
        routeListAdapter.setSelectedPosition(position);
        routeListAdapter.notifyDataSetChanged();
    }

    GuideListAdapter.SignClickListener adapterListener = new GuideListAdapter.SignClickListener() {

        @Override
        public void onRoadSelected(RoadSection selection) {
            // ensureNetwork returns true when offline, after showing its toast.
            if (ensureNetwork()) {
                return;
            }

            try {
                String name = selection.getRoadName();
                String roadNum = selection.getRoadNum();
                // routeListId and selectedRoad are updated before reloadRouteData so that the
                // fetch, the cache keys and the title use the new road.
                routeListId = selection.getRoadId();
                selectedRoad = new Road(name, roadNum, routeListId);

                selectedSectionId = selection.getSectionId();

                // Clearing routeIndex makes the refresh button fall back to row 0 until the new
                // fetch completes.
                routeAdapter.resetSelection();
                viewSwitcher.selectPosition(0);
                routeIndex = null;
                reloadRouteData();
            } catch (Exception e) {
                e.printStackTrace();
                showLoadError();
            }
        }

        @Override
        public void onCameraSelected(int cameraNodeId) {
            if (ensureNetwork()) {
                return;
            }

            // createIntent uses type 0, so the viewer uses the per-node camera call.
            Intent intent = UiKmptCameraViewer.createIntent(UiKmptRouteList.this, cameraNodeId);
            startActivity(intent);
        }
    };

    ////////////
    // ACTION //
    ////////////

    private void restoreSectionList(boolean isRotate) {
        if (isRotate) {
            return;
        }

        String json = loadSavedSection();
        ArrayList<RoadSection> sections;
        // With no cached entry for this road, placeholder nodes are shown; otherwise the saved
        // JSON is parsed.
        if (json == null) {
            sections = RoadNodeList.createNodes();
        } else {
            sections = RoadNodeList.fromRoute(json).getNodes();
        }

        updateAdapter(sections);
    }

    private void updateHeaderForValidity() {
        boolean valid = isCurrentSectionValid();

        updateHeaderTexts(valid);
    }

    void updateHeaderTexts(boolean valid) {
        if (valid) {
            headerText.setText(ResourceIds2.headerValid);
            subHeaderText.setText(ResourceIds2.subHeaderValid);
        } else {
            headerText.setText(ResourceIds2.headerInvalid);
            subHeaderText.setText(ResourceIds2.subHeaderInvalid);
        }
    }

    /**
     * @param sectionId {@link String} to save
     */
    private void saveSection(String sectionId) {
        // The cache key is routeListId, so each road keeps its own entry.
        SettingsStore.KmptCachePrefs.setRouteListCache(this, routeListId, sectionId);
    }

    /////////////
    // DISPLAY //
    /////////////

    String loadSavedSection() {
        return SettingsStore.KmptCachePrefs.getRouteListCache(this, routeListId);
    }

    private void updateTitle() {
        if (selectedRoad == null) {
            return;
        }

        setTitle(selectedRoad.getName());
    }

    //////////////
    // EVENTS //
    //////////////

    // keeps this instance across rotation so restoreState can reuse its data
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Returns the whole activity, and restoreState takes its adapter items, road and index
        // from it.
        return this;
    }

    @Override
    public void prepareLayout() {
        super.prepareLayout();

        // Both list views are registered with one wrapper, through which this class sets the
        // adapter and selects rows.
        viewSwitcher = new ListViewWrapper();
        viewSwitcher.setView(findViewById(ResourceIds.routeListPrimary));
        viewSwitcher.setView(findViewById(ResourceIds.routeListSecondary));

        headerText = (TextView) findViewById(ResourceIds.headerText);
        subHeaderText = (TextView) findViewById(ResourceIds.subHeaderText);
        refreshButton = (Button) findViewById(ResourceIds.refreshButton);
        reloadButton = (Button) findViewById(ResourceIds.reloadButton);
    }

    @Override
    public void bindClickListeners() {
        refreshButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Re-selects the nearest row from the current index and location without any
                // network request.
                int fixedSectionIndex = findNearestIndex();
                highlightRow(fixedSectionIndex);
                selectTab(fixedSectionIndex);
            }
        });

        reloadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Fetches the current road again; the rows already shown stay until the answer
                // arrives.
                if (ensureNetwork()) {
                    return;
                }

                fetchRouteData(false);
            }
        });
    }

    ///////////////////////////
    // ACTIVITY LIFE - CYCLE //
    ///////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state with a retained instance is treated as a rotation.
        boolean isRotate = savedInstanceState != null && getLastCustomNonConfigurationInstance() != null;

        // Starts the menu cycle at the first id handled in onOptionsItemSelected.
        setMenuResId(536870912);

        initializeFromState(savedInstanceState, isRotate);
    }

    void reloadRouteData() {
        // A null bundle and false rerun the full startup for the current routeListId.
        initializeFromState(null, false);
    }

    void initializeFromState(Bundle inState, boolean isRotate) {
        // restoreState comes first so retained data is in place; each later step returns early on
        // a rotation where needed.
        restoreState(inState, isRotate);

        restoreSectionList(isRotate);

        fetchRouteData(isRotate);

        updateTitle();

        updateHeaderForValidity();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        GuideListAdapter adapter = (GuideListAdapter) viewSwitcher.getAdapter();
        // menu ids cycle through the road direction modes: two-way, one-way, reverse one-way
        switch (item.getItemId()){
            case 536870912:{
                // Example for a valid section: 536870912 sets POSITIVE and moves to 536870913,
                // then REVERSE moves to 536870914, then TWO_WAY returns to 536870912; an invalid
                // section uses 536870915 and 536870916 instead.
                adapter.setMode(GuideListAdapter.ArrowMode.POSITIVE);

                if (isCurrentSectionValid()) {
                    setMenuResId(536870913);
                } else {
                    setMenuResId(536870915);
                }
            }break;
            case 536870913:
            case 536870915:{
                adapter.setMode(GuideListAdapter.ArrowMode.REVERSE);

                if (isCurrentSectionValid()) {
                    setMenuResId(536870914);
                } else {
                    setMenuResId(536870916);
                }
            }break;
            case 536870914:
            case 536870916:{
                adapter.setMode(GuideListAdapter.ArrowMode.TWO_WAY);
                setMenuResId(536870912);
            }break;
        }

        // The redraw and menu invalidation run for every item, including ones matched by no case.
        adapter.notifyDataSetChanged();

        invalidateOptionsMenu();

        return true;
    }

    public void restoreState(Bundle inState, boolean isRotate) {
        if (!isRotate) {
            return;
        }

        // This runs only with isRotate true, which onCreate sets only when a retained instance
        // exists, so the cast has an object to work on.
        UiKmptRouteList instance = (UiKmptRouteList) getLastCustomNonConfigurationInstance();
        ArrayList items = instance.routeAdapter.getItems();

        selectedRoad = instance.selectedRoad;

        routeIndex = instance.routeIndex;

        // routeAdapter is still null in the new instance, so this builds a fresh adapter around
        // the retained items.
        updateAdapter(items);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestoreExtras(Bundle extras) {
        if (extras == null) {
            return;
        }

        // A missing id gives 0.
        routeListId = extras.getInt("kmptRouteListId");
        selectedRoad = (Road) extras.getParcelable("kmptSelectedRoad");
        // createIntent does not put this extra, so launches through it get null and select the
        // nearest row.
        selectedSectionId = extras.getString("kmptSelectedSectionId", null);
    }

    //////////
    // APIS //
    //////////

    @Override
    protected boolean shouldRequestWindowFeature() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.kmptRouteList;
    }

    @Override
    public String getActivityName() {
        return getString(ResourceIds2.routeListTitle);
    }

    ////////////
    // ALERTS //
    ////////////

    public void showLoadError() {
        AppUtils.showToastRes(this, ResourceIds2.loadErrorMessage);
    }

    /**
     * @return true if network is not connected
     */
    public boolean ensureNetwork() {
        if (!AppUtils.isNetworkConnected(this)) {
            AppUtils.showToastRes(this, ResourceIds2.networkErrorMessage);
            return true;
        }
        return false;
    }

}
