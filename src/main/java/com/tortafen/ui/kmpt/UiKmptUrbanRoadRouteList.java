/*
 * Lists the sections of one urban road with their camera signs. From here the user can switch to
 * another road, open a camera, jump to the section nearest the last known location, or reload. On
 * open it shows the sections cached for the road id, then fetches fresh nodes, caches them, and
 * highlights and scrolls to the nearest or chosen section. On a configuration change it copies the
 * retained previous activity's road, node manager and list items instead of reloading. The options
 * menu cycles the arrow mode, and its next menu depends on whether the road id is a city route
 * type.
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

import nav.node.UrbanRoadNodeManager;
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

public class UiKmptUrbanRoadRouteList extends BaseActivity{

    String tag = "UiKmptUrbanRodeRouteList";

    UrbanRoadNodeManager nodeManager;

    TextView headerText;
    TextView subHeaderText;

    ListViewWrapper wrapper;
    Button refreshButton;
    Button reloadButton;

    String selectedSectionId;
    Road selectedRoad;
    int routeListId;

    GuideListAdapter adapter;

    GuideListAdapter.SignClickListener adapterListener = new GuideListAdapter.SignClickListener() {

        @Override
        public void onRoadSelected(RoadSection roadSection) {
            // ensureNetwork returns true when offline, after showing a toast, so the handler stops
            // here.
            if (ensureNetwork()) {
                return;
            }

            try {
                String name = roadSection.getRoadName();
                String roadNum = roadSection.getRoadNum();

                // Switches to the tapped section's road. It keeps the road id, a road built from
                // the section's name and number, and the section id to scroll to after the fetch.
                routeListId = roadSection.getRoadId();
                selectedRoad = new Road(name, roadNum, routeListId);
                selectedSectionId = roadSection.getSectionId();

                adapter.resetSelection();
                wrapper.selectPosition(0);

                // Dropping the old node manager makes findNearestIndex return 0 until the new
                // road's nodes arrive.
                nodeManager = null;
                // Reruns the whole load path with no saved state, so the cached list is shown and
                // a fresh fetch starts.
                reloadRouteData();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onCameraSelected(int url) {
            if (ensureNetwork()) {
                return;
            }

            // Opens the camera viewer with type 1 for the tapped camera.
            Intent intent = UiKmptCameraViewer.createIntentWithType(UiKmptUrbanRoadRouteList.this, url, 1);
            startActivity(intent);
        }

    };

    private GuideListAdapter.ModeChecker createNetworkCheck() {
        // The adapter asks this checker for the orientation; it answers true in portrait.
        return new GuideListAdapter.ModeChecker() {
            @Override
            public boolean isVertical() {
                return UiKmptUrbanRoadRouteList.this.isPortrait();
            }
        };
    }

    static int getNearestIndexFor(UiKmptUrbanRoadRouteList instance) {
        return instance.findNearestIndex();
    }

    static void triggerFetch(UiKmptUrbanRoadRouteList instance,boolean networkReloaded) {
        instance.fetchRouteData(networkReloaded);
    }

    static void selectTabFor(UiKmptUrbanRoadRouteList instance,int index) {
        instance.selectTab(index);
    }

    static void highlightRowFor(UiKmptUrbanRoadRouteList instance,int index) {
        instance.highlightRow(index);
    }

    static void saveSectionFor(UiKmptUrbanRoadRouteList instance, String json) {
        instance.saveSection(json);
    }

    private int findNearestIndex() {
        // Index 0 is the fallback when no nodes are loaded or no last known location exists.
        if (nodeManager == null) return 0;

        Location loc = CurrentLocation.findLastKnownLocation(this);

        if (loc == null) return 0;

        double latitude = loc.getLatitude();
        double longitude = loc.getLongitude();

        return nodeManager.nearestIndex(latitude, longitude);
    }

    private void selectTab(int index) {
        wrapper.selectPosition(index);
    }

    private void highlightRow(int index) {
        // Does nothing until prepareLayout has created the wrapper.
        if (wrapper == null) return;
        ((GuideListAdapter)wrapper.getAdapter()).setSelectedPosition(index);

        ((GuideListAdapter)wrapper.getAdapter()).notifyDataSetChanged();
    }

    public static Intent createIntent(Context context, Road road, int routeListId) {

        Intent intent = new Intent(context, UiKmptUrbanRoadRouteList.class);
        // onRestoreExtras reads back the same keys.
        intent.putExtra("kmptSelectedRoad", road);
        intent.putExtra("kmptRouteListId", routeListId);

        return intent;

    }

    private void restoreSectionList(boolean networkReloaded) {
        // Skipped on a configuration change, where restoreState has already filled the list.
        if (networkReloaded) return;

        String routeDataJsonSrc = loadSavedSection();
        // Shows the list cached for this routeListId if there is one, otherwise the default node
        // list.
        ArrayList<RoadSection> sections = routeDataJsonSrc != null ? RoadNodeList.fromRoute(routeDataJsonSrc).getNodes() : RoadNodeList.createNodes();
        updateAdapter(sections);
    }

    private boolean isCurrentSectionValid() {
        String routeDataJsonSrc = SettingsStore.KmptCachePrefs.getCityRoadInfoCache(this);
        RoadRouteData cityRoadInfo = new RoadRouteData(routeDataJsonSrc);

        ArrayList<Road> routes = cityRoadInfo.getRoutes();
        // True when routeListId belongs to the routes parsed from the cached city road info. This
        // choice sets the header texts and the menu sequence.
        return RoadRouteData.isRouteTypeByRoad(routes, routeListId);
    }

    private void updateHeaderForValidity() {
        updateHeaderTexts(isCurrentSectionValid());
    }

    private void fetchRouteData(boolean networkReloaded) {
        if (networkReloaded)
            return;

        // Captured so that a response for an earlier road is ignored once routeListId has changed,
        // e.g. after the user tapped another section mid-request.
        final int requestedId = routeListId;
        new AsyncTask() {
            @Override
            protected RouteDirections doInBackground(Object... arg) {
                RouteDirections nodes = null;
                // An id of -1 skips the request and yields null, which is then shown as a load
                // error.
                if (routeListId == -1)
                    return nodes;

                RoadIdRequest request = new RoadIdRequest(routeListId);
                nodes = ServerApi.KmptCctvApi.getKmptNodeByRoadIdCity(getApplicationContext(), request);
                // A missing node list in either direction counts as a failed load.
                if (nodes.getFirstNodes() == null) return null;
                if (nodes.getSecondNodes() == null) return null;
                return nodes;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                setProgressBarIndeterminate(true);
                setProgressBarIndeterminateVisibility(true);
            }

            @Override
            protected void onPostExecute(Object o) {
                RouteDirections nodes = (RouteDirections)o;
                super.onPostExecute(nodes);

                if (requestedId != routeListId) return;

                setProgressBarIndeterminate(false);
                setProgressBarIndeterminateVisibility(false);

                if (nodes == null) {
                    showLoadError();
                    return;
                }

                nodeManager = new UrbanRoadNodeManager(nodes);
                // Caches the value from getName under this routeListId. restoreSectionList parses
                // it the next time this road is opened.
                UiKmptUrbanRoadRouteList.saveSectionFor(UiKmptUrbanRoadRouteList.this, nodes.getName());
                updateAdapter(nodeManager.getNodes());

                // The nearest row is always highlighted. The scroll goes to the chosen section
                // when one was picked, otherwise to the nearest row as well.
                int nearestIndex = UiKmptUrbanRoadRouteList.getNearestIndexFor(UiKmptUrbanRoadRouteList.this);
                UiKmptUrbanRoadRouteList.highlightRowFor(UiKmptUrbanRoadRouteList.this, nearestIndex);

                if (selectedSectionId == null) {
                    UiKmptUrbanRoadRouteList.selectTabFor(UiKmptUrbanRoadRouteList.this, nearestIndex);
                } else {
                    int index = nodeManager.indexByName(selectedSectionId);
                    UiKmptUrbanRoadRouteList.selectTabFor(UiKmptUrbanRoadRouteList.this, index);
                }
            }
        }.execute();
    }

    String loadSavedSection() {
        return SettingsStore.KmptCachePrefs.getUrbanRoadListCache(this, routeListId);
    }

    private void saveSection(String json) {
        SettingsStore.KmptCachePrefs.setUrbanRoadListCache(this, routeListId, json);
    }

    void updateAdapter(ArrayList sections) {
        if (adapter == null) {
            adapter = new GuideListAdapter(this, selectedRoad, sections, createNetworkCheck(), adapterListener);
            wrapper.setAdapter(adapter);
        } else {
            adapter.setRoadInfo(selectedRoad);
            adapter.setItems(sections);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Non-null saved state with a retained instance is treated as a configuration change to
        // copy from.
        boolean networkReloaded = savedInstanceState != null && getLastCustomNonConfigurationInstance() != null;
        // Starts on the menu id that onOptionsItemSelected handles as the first step of its
        // arrow-mode cycle.
        setMenuResId(536870912);
        initializeFromState(savedInstanceState, networkReloaded);
    }

    void reloadRouteData() {
        initializeFromState(null, false);
    }

    void initializeFromState(Bundle savedInstanceState, boolean networkReloaded) {
        // Order matters. restoreState copies retained data first. Then the cached list and the
        // fetch run, and both are skipped on a configuration change. Last, the title and header
        // use the resulting selectedRoad and routeListId.
        restoreState(savedInstanceState, networkReloaded);
        restoreSectionList(networkReloaded);
        fetchRouteData(networkReloaded);
        updateTitle();
        updateHeaderForValidity();
    }

    public void restoreState(Bundle savedInstanceState, boolean networkReloaded) {

        if (!networkReloaded) return;
        // Take over the data of the instance retained across the configuration change
        UiKmptUrbanRoadRouteList cache = (UiKmptUrbanRoadRouteList) getLastCustomNonConfigurationInstance();
        // The retained object is the previous activity, returned by
        // onRetainCustomNonConfigurationInstance. Its adapter items are reused. This new
        // instance's adapter is still null, so updateAdapter builds a fresh adapter around them.
        ArrayList sections = cache.adapter.getItems();

        selectedRoad = cache.selectedRoad;
        nodeManager = cache.nodeManager;
        updateAdapter(sections);
    }

    void updateHeaderTexts(boolean isUrbanMode) {
        if (isUrbanMode) {
            headerText.setText(ResourceIds2.route_header_matched);
            subHeaderText.setText(ResourceIds2.route_subheader_matched);
        } else {
            headerText.setText(ResourceIds2.route_header_unmatched);
            subHeaderText.setText(ResourceIds2.route_subheader_unmatched);
        }
    }

    private void updateTitle() {
        if (selectedRoad == null) return;
        setTitle(selectedRoad.getName());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        super.onOptionsItemSelected(item);

        GuideListAdapter adapter = (GuideListAdapter) wrapper.getAdapter();

        // Each menu item switches to the next arrow mode and its follow-up menu
        switch (item.getItemId()) {
            // Worked path while the road is a city route type: the first id sets POSITIVE and
            // offers 536870913. That id sets REVERSE and offers 536870914, which sets TWO_WAY and
            // returns to the first id. Otherwise 536870915 and 536870916 take the two middle
            // steps.
            case 536870912:
                adapter.setMode(GuideListAdapter.ArrowMode.POSITIVE);
                if (isCurrentSectionValid()) {
                    setMenuResId(536870913);
                } else {
                    setMenuResId(536870915);
                }
                break;
            case 536870913:
            case 536870915:
                adapter.setMode(GuideListAdapter.ArrowMode.REVERSE);
                if (isCurrentSectionValid()) {
                    setMenuResId(536870914);
                } else {
                    setMenuResId(536870916);
                }
                break;
            case 536870914:
            case 536870916:
                adapter.setMode(GuideListAdapter.ArrowMode.TWO_WAY);
                setMenuResId(536870912);
                break;
        }

        adapter.notifyDataSetChanged();
        // Redraws the rows for the new mode, then rebuilds the menu from the new menu id.
        invalidateOptionsMenu();
        return true;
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
    public int getLayoutId() {
        return LayoutIds.ui_kmpt_urban_road_route_list;
    }

    @Override
    protected boolean shouldRequestWindowFeature() {
        return true;
    }

    @Override
    public String getActivityName() {
        return getString(ResourceIds2.kmpt_urban_road_title);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Retains the whole activity, which restoreState reads back after a configuration change.
        return this;
    }

    @Override
    public void prepareLayout() {
        super.prepareLayout();

        wrapper = new ListViewWrapper();
        wrapper.setView(findViewById(ResourceIds.route_list_view));
        wrapper.setView(findViewById(ResourceIds.route_list_container));

        headerText = (TextView) findViewById(ResourceIds.route_header_text);
        subHeaderText = (TextView) findViewById(ResourceIds.route_subheader_text);

        refreshButton = (Button) findViewById(ResourceIds.locate_button);
        reloadButton = (Button) findViewById(ResourceIds.reload_button);
    }

    @Override
    public void bindClickListeners() {
        refreshButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Uses the last known location with no network check, so it works offline once
                // nodes are loaded.
                int nearestIndex = UiKmptUrbanRoadRouteList.getNearestIndexFor(UiKmptUrbanRoadRouteList.this);
                UiKmptUrbanRoadRouteList.highlightRowFor(UiKmptUrbanRoadRouteList.this, nearestIndex);

                UiKmptUrbanRoadRouteList.selectTabFor(UiKmptUrbanRoadRouteList.this, nearestIndex);
            }
        });

        reloadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ensureNetwork()) {
                    return;
                }

                // Passing false forces a fetch for the current routeListId.
                UiKmptUrbanRoadRouteList.triggerFetch(UiKmptUrbanRoadRouteList.this, false);
            }
        });
    }

    public void showLoadError() {
        AppUtils.showToastRes(this, ResourceIds2.route_load_failed);
    }

    public boolean ensureNetwork() {
        if (!AppUtils.isNetworkConnected(this)) {
            AppUtils.showToastRes(UiKmptUrbanRoadRouteList.this, ResourceIds2.no_network);
            return true;
        }
        return false;
    }

    @Override
    protected void onRestoreExtras(Bundle savedInstanceState) {
        if (savedInstanceState == null) return;

        // Without a bundle the fields keep their defaults: routeListId 0, no road and no section,
        // so the fetch scrolls to the nearest section.
        routeListId = savedInstanceState.getInt("kmptRouteListId");
        selectedRoad = (Road) savedInstanceState.getParcelable("kmptSelectedRoad");
        selectedSectionId = savedInstanceState.getString("kmptSelectedSectionId", null);
    }
}
