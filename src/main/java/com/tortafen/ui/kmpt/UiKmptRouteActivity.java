/*
 * Shows a grid of roads and opens the section list of a road when it is tapped. Loading draws the
 * grid twice. First, before the server call, it parses the cached road JSON from settings, or the
 * bundled asset if there is no cache, and shows it. Then, when the server answers successfully,
 * the raw response replaces the cache and the grid is redrawn. routeListData holds the data last
 * shown, and the click handler reads the tapped road from the grid's current adapter.
 */
package com.tortafen.ui.kmpt;

import app.api.ServerApi;
import app.res2.LayoutIds;
import app.res2.ResourceIds;
import app.res2.ResourceIds2;
import app.route.data.RoadRouteData;
import app.route.data.Road;
import util.AppUtils;
import app.util.SettingsStore;

import assets.AssetReader;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.tortafen.ui.BaseActivity;
import com.tortafen.widget.ItemListAdapter2;

import java.io.IOException;

public class UiKmptRouteActivity extends BaseActivity {

    GridView routeGrid;
    RoadRouteData routeListData;

    String tag = "UiKmptRouteActivity";

    @Override
    protected void onRestoreExtras(Bundle extras) {

    }

    ////////////
    // EVENTS //
    ////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // AsyncTask.execute runs onPreExecute on this thread before returning, so the cached grid
        // is filled before updateColumns sets the column count.
        loadRoutes();

        updateColumns();
    }

    ////////////
    // LOADER //
    ////////////

    private void loadRoutes() {
        new AsyncTask<Object, Object, RoadRouteData>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // show the cached (or bundled default) road info before the server answers
                String defaultJsonText = readDefaultJson();
                // The bundled asset is read on every load, even when a cache exists, because it is
                // passed as the fallback value.
                String jsonText = SettingsStore.KmptCachePrefs.getRoadInfoCacheOrDefault(getBaseContext(), defaultJsonText);

                // Null or empty text, such as a failed asset read with no cache, leaves the grid
                // empty until the server answers.
                if (jsonText != null && !jsonText.isEmpty()) {
                    RoadRouteData data = new RoadRouteData(jsonText);
                    showRoutes(data);
                }
            }

            @Override
            protected RoadRouteData doInBackground(Object... params) {
                RoadRouteData data = ServerApi.KmptCctvApi.getKmptRoad(UiKmptRouteActivity.this);

                return data;
            }

            @Override
            protected void onPostExecute(RoadRouteData result) {
                showResult(result);
            }

            private void showResult(RoadRouteData result) {
                super.onPostExecute(result);

                // A failed or missing response keeps the cached grid on screen and leaves the
                // cache unchanged.
                if (result == null || !result.isSuccess()) {
                    return;
                }

                String rawData = result.getRawData();
                // The stored raw text is the starting data on the next load and is also what
                // UiKmptRouteList reads for its validity check.
                SettingsStore.KmptCachePrefs.setRoadInfoCache(getBaseContext(), rawData);

                showRoutes(result);
            }

            String readDefaultJson() {
                String defaultJsonText = null;

                try {
                    // An IOException is logged and null is returned, which onPreExecute treats as
                    // having no default.
                    defaultJsonText = AssetReader.readText(UiKmptRouteActivity.this, "default_kmpt_road_info.json");
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return defaultJsonText;
            }
        }.execute();
    }

    void updateColumns() {
        if (isPortrait()) {
            // The column count is chosen only here, at creation: 4 in portrait, 6 otherwise.
            routeGrid.setNumColumns(4);
        } else {
            routeGrid.setNumColumns(6);
        }
    }

    //////////////////////////
    // METHODS TO SHOW DATA //
    //////////////////////////

    void openRouteList(Road road, int id) {
        // The road and its id become the extras that UiKmptRouteList.onRestoreExtras reads.
        startActivity(UiKmptRouteList.createIntent(this, road, id));
    }

    void showRoutes(RoadRouteData data) {
        routeListData = data;

        // Each call builds a new adapter, so the cached load and the server load each replace the
        // grid's adapter.
        ItemListAdapter2 adapter = new ItemListAdapter2(this, routeListData.getRoads());
        routeGrid.setAdapter(adapter);
    }

    /////////////////////
    // LISTNER METHODS //
    /////////////////////

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,  long id) {
            // Taps before any data has been shown are ignored.
            if (routeListData == null) {
                return;
            }

            // Going offline blocks opening the list, because the next screen fetches its nodes
            // from the server.
            if (!AppUtils.isNetworkConnected(UiKmptRouteActivity.this)) {
                AppUtils.showToastRes(UiKmptRouteActivity.this, ResourceIds2.networkErrorMessage);
                return;
            }

            try {
                // The road comes from the grid's current adapter, not routeListData; an
                // ArrayIndexOutOfBoundsException for a stale position is logged and the tap is
                // ignored.
                ItemListAdapter2 adapter = (ItemListAdapter2) routeGrid.getAdapter();
                Road item = (Road) adapter.getItem(position);
                int routeId = item.getRoadId();

                openRouteList(item, routeId);
            } catch (ArrayIndexOutOfBoundsException exception) {
                exception.printStackTrace();
            }
        }

    };

    //////////////
    // OVERIDES //
    //////////////

    @Override
    public void prepareLayout() {
        super.prepareLayout();

        routeGrid = (GridView) findViewById(ResourceIds.routeGrid);
    }

    @Override
    public void bindClickListeners() {
        // The listener field is set when the object is built, so it is already non-null here.
        routeGrid.setOnItemClickListener(itemClickListener);
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.kmptRouteActivity;
    }

    //////////
    // APIS //
    //////////

    @Override
    public String getActivityName() {
        return getString(ResourceIds2.kmptTitle);
    }


}
