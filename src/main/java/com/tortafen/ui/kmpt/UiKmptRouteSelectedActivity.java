/*
 * Shows the road grid as a standalone screen. As soon as loading starts it shows cached road data,
 * or the bundled JSON asset when nothing is cached. It swaps in the server result, and caches its
 * raw text, only when the response reports success. A failed load leaves the cached list on
 * screen, and a tap opens the road's route list only when the device is online.
 */
package com.tortafen.ui.kmpt;

import app.api.ServerApi;
import app.res2.LayoutIds;
import app.res2.ResourceIds;
import app.res2.ResourceIds2;
import app.route.data.Road;
import app.route.data.RoadRouteData;
import util.AppUtils;
import app.util.SettingsStore;

import assets.AssetReader;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.tortafen.ui.BaseActivity;
import com.tortafen.widget.ItemListAdapter2;

import java.io.IOException;

public class UiKmptRouteSelectedActivity extends BaseActivity{

    String tag = "UiKmptSelectedRoute";

    GridView gridView;

    RoadRouteData routeData;

    private void loadRoadInfo() {
        new AsyncTask() {

            @Override
            protected RoadRouteData doInBackground(Object... arg0) {
                return ServerApi.KmptCctvApi.getKmptRoad(UiKmptRouteSelectedActivity.this);
            }

            String readDefaultRoadInfo() {
                String defaultSource = null;
                try {
                    defaultSource = AssetReader.readText(UiKmptRouteSelectedActivity.this, "default_kmpt_road_info.json");
                }catch(IOException e){
                    e.printStackTrace();
                }
                return defaultSource;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                String defaultSource = readDefaultRoadInfo();
                // Read before the background request, so the grid is filled even if the server
                // call later fails.
                String cacheOrDefault = SettingsStore.KmptCachePrefs.getRoadInfoCacheOrDefault(UiKmptRouteSelectedActivity.this.getBaseContext(), defaultSource);

                if (cacheOrDefault != null && !cacheOrDefault.isEmpty()) {
                    RoadRouteData cache = new RoadRouteData(cacheOrDefault);
                    showRoutes(cache);
                }
            }

            @Override
            protected void onPostExecute(Object o) {
                RoadRouteData result  = (RoadRouteData)o;
                super.onPostExecute(result);
                // A null or unsuccessful result leaves the cached or default list on screen and
                // does not overwrite the cache.
                if (result != null && result.isSuccess()) {
                    String rawData = result.getRawData();
                    SettingsStore.KmptCachePrefs.setRoadInfoCache(UiKmptRouteSelectedActivity.this.getBaseContext(), rawData);
                    showRoutes(result);
                }
            }

        }.execute();
    }

    void showRoutes(RoadRouteData result) {
        // routeData is set only here, so taps are ignored until the first list is shown.
        routeData = result;
        ItemListAdapter2 adapter = new ItemListAdapter2(UiKmptRouteSelectedActivity.this, routeData.getRoads());
        gridView.setAdapter(adapter);
    }

    @Override
    public void prepareLayout() {
        super.prepareLayout();
        gridView = (GridView)findViewById(ResourceIds.kmpt_route_grid);
    }

    @Override
    public void bindClickListeners() {
        gridView.setOnItemClickListener(itemClickListener);
    }

    void configureColumns() {
        // Four columns in portrait, six otherwise.
        if (isPortrait()) {
            gridView.setNumColumns(4);
        } else {
            gridView.setNumColumns(6);
        }
    }

    /**
     * Item Interaction
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (routeData == null) {
                return;
            }

            if (!AppUtils.isNetworkConnected(UiKmptRouteSelectedActivity.this)) {
                AppUtils.showToastRes(UiKmptRouteSelectedActivity.this, ResourceIds2.no_network);
                return;
            }

            try {

                ItemListAdapter2 adapter = (ItemListAdapter2) gridView.getAdapter();
                // The road comes from the adapter currently set, so a tap matches the list on
                // screen even after a refresh has swapped it.
                Road road = (Road) adapter.getItem(position);
                int routeListId = road.getRoadId();

                openRouteList(road, routeListId);

            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }

    };

    void openRouteList(Road road, int routeListId) {
        Intent intent = UiKmptRouteList.createIntent(this, road, routeListId);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // execute() runs onPreExecute right away, and that can call showRoutes, which uses
        // gridView. This relies on prepareLayout having set gridView before this point.
        loadRoadInfo();
        configureColumns();
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.ui_kmpt_route_selected;
    }

    @Override
    public String getActivityName() {
        return getString(ResourceIds2.kmpt_route_selected_title);
    }

    @Override
    protected void onRestoreExtras(Bundle savedInstanceState) {

    }

}
