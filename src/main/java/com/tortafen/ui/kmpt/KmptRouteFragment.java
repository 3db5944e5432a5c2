/*
 * Shows the road grid for this screen. It first fills the grid from cached road data, or from a
 * bundled JSON asset when nothing is cached. It then replaces that with data fetched from the
 * server and writes the new raw text back to the cache. onViewCreated sets up views, the item
 * listener and the load in that order, because the later steps use what initViews finds. Tapping a
 * road, or a road name held by the host activity, opens that road's route list, and the grid
 * header opens a browser page. buildLogBody only builds a JSON string and uses none of the
 * fragment's state.
 */
package com.tortafen.ui.kmpt;

import app.api.ServerApi;
import assets.AssetReader;
import app.res2.LayoutIds;
import app.res2.ResourceIds;
import app.res2.ResourceIds2;
import app.route.data.Road;
import app.route.data.RoadRouteData;
import util.AppUtils;
import app.util.SettingsStore;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.tortafen.api.utility.UtilityApi;
import com.tortafen.ui.info.UIBrowser;
import in.srain.cube.views.GridViewWithHeaderAndFooter;
import com.tortafen.widget.ItemListAdapter2;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONStringer;

public class KmptRouteFragment extends Fragment {

    public static final int titleResId = ResourceIds2.kmpt_route_tab_title;

    LinearLayout errorLayout;
    LinearLayout contentLayout;
    LinearLayout loadingLayout;
    /**
     * Kept so onDetach can cancel a load that is still running.
     */
    AsyncTask loadTask;

    String title;

    GridHolder gridHolder = new GridHolder();

    /**
     * The body of a push receive or click log (FcmManager): the push id, the device and app ids,
     * where the device was and the message. Null if the JSON can't be built.
     */
    public static String buildLogBody(Context context, int pushId, double latitude, double longitude, String message) {
        try {
            // Builds one object with six keys in the order written. JSONStringer rejects NaN or
            // infinite doubles with a JSONException, so a NaN latitude makes this return null.
            JSONStringer stringer = new JSONStringer();
            stringer.object();
            stringer.key("PushID").value(pushId);
            stringer.key("DeviceID").value(UtilityApi.getDeviceId(context));
            stringer.key("AppID").value(UtilityApi.PackageInfoUtil.getPackageName(context));
            stringer.key("Lat").value(latitude);
            stringer.key("Lon").value(longitude);
            stringer.key("Message").value(message);
            stringer.endObject();
            return stringer.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Static entry point. The load task's onPreExecute calls it to open the saved route as soon as
     * the cached list is shown.
     */
    static void restoreRoute(KmptRouteFragment instance) {
        instance.openSavedRoute();
    }

    class GridHolder {
        GridViewWithHeaderAndFooter grid;

        public GridHolder() {}
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadTitle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout params from the XML are not applied
        // here.
        LinearLayout root = (LinearLayout) inflater.inflate(LayoutIds.kmpt_route_fragment, null);

        return root;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // A cancelled AsyncTask skips onPostExecute, so no result reaches a detached fragment. The
        // null check covers the offline path, where no task was created.
        if (loadTask != null) loadTask.cancel(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must come first, because bindItemListener and loadRoutes both use the grid and
        // the state layouts it looks up.
        initViews();
        bindItemListener();
        loadRoutes();
    }

    void initViews() {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View headerView = inflater.inflate(LayoutIds.kmpt_grid_header, null);
        // Only the inner RelativeLayout of the inflated header is added to the grid and given the
        // browser click listener.
        RelativeLayout layout = (RelativeLayout)headerView.findViewById(ResourceIds.kmpt_header_layout);

        layout.setOnClickListener(headerClickListener);

        gridHolder.grid = (GridViewWithHeaderAndFooter) getView().findViewById(ResourceIds.kmpt_route_grid);
        gridHolder.grid.addHeaderView(layout);

        errorLayout = (LinearLayout) getView().findViewById(ResourceIds.kmpt_error_layout);
        contentLayout = (LinearLayout) getView().findViewById(ResourceIds.kmpt_content_layout);
        loadingLayout = (LinearLayout) getView().findViewById(ResourceIds.kmpt_loading_layout);
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Nothing can be opened until cached or fetched road data has been assigned.
            if (routeData == null) {
                return;
            }

            if (!AppUtils.isNetworkConnected(getActivity())) {
                AppUtils.showToastRes(getActivity(), ResourceIds2.no_network);
                return;
            }

            try {
                // The bounds check skips a tap with no road behind it, e.g. position 5 when only 5
                // roads (indexes 0 to 4) exist.
                if (routeData != null && routeData.getRoads() != null && routeData.getRoads().size() > position ) {

                    Road road = (Road) routeData.getRoads().get(position);
                    int routeListId = road.getRoadId();

                    openRouteList(road, routeListId);

                }
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }

    };

    RoadRouteData routeData;
    ItemListAdapter2 adapter;

    private void loadRoutes() {
        // Offline, the error layout is shown and neither the cache nor the server is consulted.
        if (!AppUtils.isNetworkConnected(requireActivity())) {

            // 160 shows the error layout
            showState(160);
            return;

        }

        loadTask = new AsyncTask() {

            @Override
            protected RoadRouteData doInBackground(Object... arg0) {
                return ServerApi.KmptCctvApi.getKmptRoad(getActivity());
            }

            String readDefaultRoadInfo() {
                String defaultSource = null;
                try {
                    defaultSource = AssetReader.readText(getActivity(), "default_kmpt_road_info.json");
                }catch(IOException e){
                    e.printStackTrace();
                }
                return defaultSource;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // onPreExecute runs on the calling thread before the download starts. So the
                // cached copy, or the bundled asset when nothing is cached, is shown at once. The
                // saved route is opened from that data without waiting for the server.
                String defaultSource = readDefaultRoadInfo();
               String cacheOrDefault = SettingsStore.KmptCachePrefs.getRoadInfoCacheOrDefault(getActivity(), defaultSource);

                if (cacheOrDefault != null && !cacheOrDefault.isEmpty()) {
                    routeData = new RoadRouteData(cacheOrDefault);
                    showState(162);
                    showRouteList();
                    restoreRoute(KmptRouteFragment.this);
                } else {
                    // Neither the cache nor the asset gave any text, so the error layout stays
                    // until the server result arrives.
                    showState(160);
                }
            }

            @Override
            protected void onPostExecute(Object o) {
                RoadRouteData handler = (RoadRouteData)o;
                super.onPostExecute(handler);
                String rawData = handler.getRawData();

                // The result is kept only while the fragment is still attached to an activity;
                // otherwise it is neither cached nor shown.
                if (getActivity() == null) return;

                // Stores the raw server text so the next load can show it in onPreExecute.
                SettingsStore.KmptCachePrefs.setRoadInfoCache(getActivity(), rawData);
                routeData = handler;
                showState(162);
                showRouteList();
            }

        }.execute();
    }

    private void openSavedRoute() {
        UiKmptMain activity = (UiKmptMain) getActivity();
        if (activity == null) return;
        // An empty routeName means there is no route to reopen.
        if (!activity.routeName.isEmpty()) {
            if (!AppUtils.isNetworkConnected(getActivity())) {
                AppUtils.showToastRes(getActivity(), ResourceIds2.no_network);
                return;
            }

            for (Object item : routeData.getRoads()) {
                Road road = (Road) item;
                // This is a substring match, and the first road in list order wins. A routeName of
                // "North Road East" matches a road named "North Road" before any later road.
                if (activity.routeName.contains(road.getName())) {
                    int routeListId = road.getRoadId();

                    openRouteList(road, routeListId);
                    break;
                }
            }
        }
    }

    void openRouteList(Road road, int routeListId) {
        Intent intent = UiKmptRouteList.createIntent(getActivity(), road, routeListId);
        startActivity(intent);
    }

    public void showState(int state) {
        // All three layouts are hidden first, so afterwards only one is visible: the error layout
        // for 160, loading for 161, content for 162. Any other value leaves all three hidden.
        errorLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);

        switch (state) {
            case 160:
                errorLayout.setVisibility(View.VISIBLE);
                break;
            case 161:
                loadingLayout.setVisibility(View.VISIBLE);
                break;
            case 162:
                gridHolder.grid.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    void bindItemListener() {
        gridHolder.grid.setOnItemClickListener(itemClickListener);
    }

    void showRouteList() {

        // A new adapter is built on every call, so server data replaces the adapter made from the
        // cached list.
        adapter = new ItemListAdapter2(getActivity(), routeData.getRoads());

        gridHolder.grid.setAdapter(adapter);
    }

    private void loadTitle() {
        title = getActivity().getString(ResourceIds2.kmpt_fragment_title);
    }

    View.OnClickListener headerClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = UIBrowser.createIntent(getActivity(), getActivity().getString(ResourceIds2.kmpt_browser_title), getActivity().getString(ResourceIds2.kmpt_browser_url));
            getActivity().startActivity(intent);
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Six columns in landscape, four in portrait; any other orientation keeps the current
        // count.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            gridHolder.grid.setNumColumns(6);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            gridHolder.grid.setNumColumns(4);
        }
    }
}
