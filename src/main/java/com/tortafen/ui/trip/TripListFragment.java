/*
 * Shows a list of plan summaries, either the signed-in user's plans or the suggested ones, chosen
 * by the suggested flag. refresh reads them through loadTrips, drops and deletes entries whose
 * update time is not positive, sorts them newest first and binds them to a RecyclerView.
 * TripAdapter fills each card and sizes its cover image from updateItemSize. The shared state
 * field picks which of four panels is visible through showState. A card's menu opens RouteDialog,
 * which lists the plan's days as expandable groups; tapping a stop builds a TargetPoint for the
 * RouteSelectionListener. Background syncs call back through the two TripCallback listeners, which
 * in turn call refresh.
 */
package com.tortafen.ui.trip;

import app.adapter.BaseGroupAdapter;
import com.bumptech.glide.request.RequestOptions;
import app.res2.LayoutIds;
import res.StringIds;
import res.ViewIds;
import util.AppUtils;
import app.util.BaseListAdapter;
import app.util.FormatUtils;
import app.util.NavigationHelper;
import app.util.PlanStore;
import app.util.TripCallback;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tortafen.model.PlanSummary;
import com.tortafen.model.PoiInfo2;
import com.tortafen.model.TargetPoint;
import com.tortafen.ui.BaseActivity;
import com.tortafen.ui.login.UILoginMain;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.concurrent.Executors;

public class TripListFragment extends Fragment {

    public interface RouteSelectionListener {
        void onRouteSelected(TargetPoint dest);
    }

    /**
     * Orders by timestamp, largest first: timestamps 200 and 100 compare to -1, so 200 comes
     * first; equal timestamps return 0, and because Collections.sort is stable they keep their
     * loaded order.
     */
    static Comparator NEWEST_FIRST = new Comparator<PlanSummary>() {

        @Override
        public int compare(PlanSummary lhs, PlanSummary rhs) {
            long left;
            long right;

            left = lhs.timestamp;
            right = rhs.timestamp;

            if (left == right) {
                return 0;
            }
            else {
                return (left > right) ? -1 : 1;
            }
        }
    };

    public class TripAdapter extends RecyclerView.Adapter {

        ArrayList items;
        /**
         * updateTimeUtc values below this limit are shown with the plan's preformatted updateTime
         * text instead of being formatted here.
         */
        int countLimit = 10000;
        /**
         * Cover size in pixels; while either is 0, loadImage does nothing, so images only appear
         * after setItemSize has been called with non-zero values.
         */
        int itemWidth = 0;
        int itemHeight = 0;

        public TripAdapter(ArrayList items) {
            super();

            this.items = items;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            TripViewHolder holder1 = (TripViewHolder) holder;
            // The container's tag carries the position for itemClickListener, and the menu
            // button's keyed tag carries the plan id that RouteDialog reads to load that plan's
            // days.
            holder1.container.setTag(position);
            holder1.container.setOnClickListener(itemClickListener);

            holder1.titleView.setText(getTitle(position));
            holder1.subtitleView.setText(getCountText(position));
            holder1.distanceView.setText(getDistanceText(position));
            holder1.highlightView.setVisibility(this.isHighlighted(position) ? View.VISIBLE : View.INVISIBLE);

            holder1.actionButton.setOnClickListener(menuClickListener);
            holder1.actionButton.setTag(ViewIds.tag_plan_id, ((PlanSummary) items.get(position)).planId);

            loadImage(holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater;
            View view;

            inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(LayoutIds.item_trip, parent, false);

            return new TripViewHolder(view);
        }

        public class TripViewHolder extends RecyclerView.ViewHolder {

            LinearLayout container;
            FrameLayout imageFrame;
            ImageView imageView;
            TextView titleView;
            TextView subtitleView;
            TextView distanceView;
            ImageView actionButton;
            TextView highlightView;

            public TripViewHolder(View itemView) {
                super(itemView);

                container = (LinearLayout) itemView.findViewById(ViewIds.layout_trip_item);
                imageFrame = (FrameLayout) itemView.findViewById(ViewIds.frame_trip_image);
                titleView = (TextView) itemView.findViewById(ViewIds.text_trip_title);
                subtitleView = (TextView) itemView.findViewById(ViewIds.text_trip_days);
                distanceView = (TextView) itemView.findViewById(ViewIds.text_trip_update_time);
                highlightView = (TextView) itemView.findViewById(ViewIds.text_trip_highlight);
                imageView = (ImageView) itemView.findViewById(ViewIds.image_trip_cover);
                actionButton = (ImageView) itemView.findViewById(ViewIds.image_trip_menu);
            }
        }

        private String getImageUrl(int position) {
            return ((PlanSummary) this.items.get(position)).imageUrl;
        }

        private String getDistanceText(int position) {
            String result;

            // Picks the text by size, e.g. 500 uses the stored updateTime string, while 20000 goes
            // through FormatUtils.formatDayWithOffset.
            if (((PlanSummary) this.items.get(position)).updateTimeUtc < this.countLimit) {
                result = ((PlanSummary) this.items.get(position)).updateTime;
            }
            else {
                result = FormatUtils.formatDayWithOffset(((PlanSummary) this.items.get(position)).updateTimeUtc, true);
            }

            return result;
        }

        private String getCountText(int position) {
            String result;

            result = ((PlanSummary) this.items.get(position)).planDays + getString(StringIds.plan_preview_day);

            return result;
        }

        private String getTitle(int position) {
            String result;

            result = ((PlanSummary) this.items.get(position)).name;

            return result;
        }

        private boolean isHighlighted(int position) {
            boolean result;

            result = ((PlanSummary) this.items.get(position)).haveCp;

            return result;
        }

        void loadImage(RecyclerView.ViewHolder holder, int position) {
            if (this.itemWidth == 0 || this.itemHeight == 0) {
                return;
            }

            TripViewHolder viewHolder = (TripViewHolder) holder;

            // Sets the frame to the computed size before loading, so every card reserves the same
            // image area even when there is no picture.
            viewHolder.imageFrame.getLayoutParams().width = this.itemWidth;
            viewHolder.imageFrame.getLayoutParams().height = this.itemHeight;

            // An empty url clears any pending Glide request and the drawable, so a reused holder
            // does not keep showing the previous plan's cover; imageUrl must not be null here.
            if (!this.getImageUrl(position).isEmpty()) {
                Glide.with(getActivity())
                    .load(this.getImageUrl(position))
                    .apply(new RequestOptions().override(this.itemWidth, this.itemHeight))
                    .into(viewHolder.imageView);
            }
            else {
                Glide.with(getActivity()).clear(viewHolder.imageView);
                viewHolder.imageView.setImageDrawable(null);
            }
        }

        public void setItemSize(int itemWidth, int itemHeight) {
            this.itemWidth = itemWidth;
            this.itemHeight = itemHeight;
        }
    }

    View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The position comes from the tag set in onBindViewHolder and indexes trips, which
            // refresh keeps as the list the adapter shows.
            int position = (Integer) v.getTag();
            String title = ((PlanSummary) trips.get(position)).name;

            BaseActivity activity = (BaseActivity) getActivity();
            activity.showAlertWithTitle(categoryName, StringIds.alert_no_preloaded_map, title);

            String planId = ((PlanSummary) trips.get(position)).planId;
            // The preview mode is 1 for suggested plans and 2 for the user's own plans.
            Intent intent = UITripPreview.createIntent(getActivity(), planId, suggested ? 1 : 2);
            startActivity(intent);
        }
    };

    View.OnClickListener menuClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            showMenu(v);
        }
    };

    LinearLayout rootView;

    RecyclerView recyclerView;

    LinearLayout emptyView;

    Button createButton;

    LoadTripsTask loadTask;

    TripAdapter adapter;

    ArrayList trips;

    final static public int REQUEST_CODE = StringIds.trip_list;

    private static final int EMPTY = 140;
    private static final int NOT_EMPTY = 141;
    private static final int OFFLINE = 142;
    private static final int ERROR = 143;

    LinearLayout contentView;
    LinearLayout offlineView;
    LinearLayout errorView;

    Button loginButton;

    String categoryName;

    TripCallback progressListener;
    TripCallback refreshListener;

    ProgressDialog progressDialog;

    RouteSelectionListener routeListener;

    /**
     * One of EMPTY, NOT_EMPTY, OFFLINE or ERROR, stored by showState so onConfigurationChanged can
     * restore the same panel.
     */
    int state;

    /**
     * The recommend tab lists the suggested plans, which need no sign-in, and previews them with
     * the save button.
     */
    boolean suggested;

    /**
     * The no-argument constructor leaves suggested false and routeListener null, so stops chosen
     * in RouteDialog are not forwarded anywhere.
     */
    public TripListFragment() {

    }

    protected TripListFragment(boolean suggested) {
        this.suggested = suggested;
    }

    public TripListFragment(RouteSelectionListener listener) {
        super();

        this.routeListener = listener;
    }

    private void initTitle() {
        categoryName = getActivity().getString(StringIds.category_trip_planner);
    }

    /**
     * Fits a fixed number of cards across the screen: 2.7 in portrait, 4.5 in landscape. For
     * example, a 1080 px wide portrait screen gives 1080 / 2.7 = 400 px. The height is that width
     * scaled by PlanStore.MIN_DAYS / MAX_DAYS, using float math before truncating. Returns early
     * until showTrips has created an adapter.
     */
    void updateItemSize() {
        if (adapter == null) {
            return;
        }

        int screenWidth = AppUtils.getScreenSize(getActivity()).x;
        float count = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 4.5f : 2.7f;
        int itemWidth = (int) (screenWidth / count);
        int itemHeight = (int) ((float) itemWidth * PlanStore.MIN_DAYS / PlanStore.MAX_DAYS);

        adapter.setItemSize(itemWidth, itemHeight);
        adapter.notifyDataSetChanged();
    }

    void cancelLoad() {
        if (loadTask != null) {
            // Passing true also interrupts the background sync thread if it is running.
            loadTask.cancel(true);
        }
    }

    void bindViews() {

        emptyView = (LinearLayout) this.getView().findViewById(ViewIds.layout_trip_empty);
        contentView = (LinearLayout) this.getView().findViewById(ViewIds.layout_trip_content);
        offlineView = (LinearLayout) this.getView().findViewById(ViewIds.layout_trip_offline);
        errorView = (LinearLayout) this.getView().findViewById(ViewIds.layout_trip_error);

        recyclerView = (RecyclerView) this.getView().findViewById(ViewIds.recycler_trip_list);
        createButton = (Button) this.getView().findViewById(ViewIds.button_trip_create);

        loginButton = (Button) this.getView().findViewById(ViewIds.button_login);
    }

    /**
     * Runs on the calling thread. Plans whose updateTimeUtc is 0 or less are left out of the
     * result and deleted from the store one at a time, each in its own single-item list.
     */
    ArrayList loadTrips() {
        ArrayList planSummaries = suggested ? PlanStore.PlanDao.getSuggestPlans(getActivity()) : PlanStore.PlanDao.getPlans(getActivity());
        ArrayList plans = new ArrayList();

        for (PlanSummary plan : (ArrayList<PlanSummary>) planSummaries) {
            if (plan.updateTimeUtc > 0) {
                plans.add(plan);
            }
            else {
                ArrayList deleteList = new ArrayList();
                deleteList.add(plan.planId);

                PlanStore.PlanDao.deletePlans(getActivity(), deleteList);
            }
        }

        return plans;
    }

    /**
     * Suggested plans are fetched with progressListener. For the user's own plans, a signed-out
     * user gets the OFFLINE panel, and a full sync runs only when the network is up; with no
     * network nothing is started here and the list comes from refresh alone.
     */
    void startLoad() {
        if (suggested) {
            PlanStore.PlanSyncTasks.fetchPlanList(getActivity(), progressListener, true);
        }
        else if (!NavigationHelper.isLoggedIn(getActivity())) {
            showState(OFFLINE);
        }
        else if (AppUtils.isNetworkConnected(getActivity().getApplicationContext())) {
            runLoadTask();
        }
    }

    void runLoadTask() {
        loadTask = new LoadTripsTask();
        // Each call runs the task on a new cached thread pool.
        loadTask.executeOnExecutor(Executors.newCachedThreadPool(), new Void[0]);
    }

    public void showState(int state) {
        this.state = state;

        // All four panels are hidden first, so a value outside the four constants leaves every
        // panel hidden.
        emptyView.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
        offlineView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);

        switch (state) {

            case EMPTY:
                emptyView.setVisibility(View.VISIBLE);
                break;

            case NOT_EMPTY:
                contentView.setVisibility(View.VISIBLE);
                break;

            case OFFLINE:
                offlineView.setVisibility(View.VISIBLE);
                break;

            case ERROR:
                errorView.setVisibility(View.VISIBLE);
                break;
        }
    }

    void showTrips(ArrayList trips) {
        // A new adapter is built on every refresh, so its item size is reset to 0 and
        // updateItemSize must follow, or no cover images load.
        adapter = new TripAdapter(trips);

        this.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        this.recyclerView.setAdapter(adapter);

        updateItemSize();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Recomputes card sizes for the new orientation, then rebinds the panel views and
        // re-applies the stored state.
        updateItemSize();
        bindViews();
        showState(state);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (LinearLayout)inflater.inflate(LayoutIds.fragment_trip_list, null);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        cancelLoad();
    }

    @Override
    public void onResume() {
        super.onResume();

        refresh();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Order matters: the views must be bound before startLoad can call showState, and the
        // listeners must exist before startLoad hands progressListener to the fetch.
        bindViews();
        setupButtons();
        createListeners();
        startLoad();
        initTitle();
        updateItemSize();
    }

    void setupButtons() {
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String oid = "";
                String poiName = "";
                String targetPoiName = "";

                // A new plan is opened with three empty extras.
                final String[] tripExtras = new String[] { oid, poiName, targetPoiName };
                Intent intent = UITripCreate.createIntent(getActivity(), tripExtras);

                startActivity(intent);
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the login screen in mode 3.
                Intent intent = UILoginMain.createIntent(getActivity(), 3);
                startActivity(intent);
            }
        });
    }

    void createListeners() {
        // Used by the full sync in LoadTripsTask; only onStart does anything, reloading the list.
        refreshListener = new TripCallback() {
            @Override
            public void onUpdate() {
            }

            @Override
            public void onStart() {
                refresh();
            }

            @Override
            public void onStop() {
            }
        };

        // Drives the suggested-plan fetch. onUpdate creates the dialog on first use and shows it
        // if hidden; onStart reloads the list and onStop shows the ERROR panel, and both dismiss
        // the dialog. The dialog is created only in onUpdate, so onStart and onStop expect
        // onUpdate to have run first.
        progressListener = new TripCallback() {
            @Override
            public void onUpdate() {
                if (progressDialog == null) {
                    progressDialog = AppUtils.createCancelableProgressDialog(
                            getActivity(),
                            StringIds.progress_title,
                            StringIds.progress_message,
                            null);

                    progressDialog.setCancelable(false);
                }

                if (!progressDialog.isShowing()) {
                    progressDialog.show();

                    progressDialog.setIndeterminate(false);
                }
            }

            @Override
            public void onStart() {
                refresh();

                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onStop() {
                showState(ERROR);

                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        };
    }

    void showMenu(View target) {
        RouteDialog dialog = new RouteDialog(getActivity(), target);
        dialog.show();
    }

    class RouteDialog extends Dialog {

        ArrayList groups;
        HashMap childrenByGroup;

        ExpandableListView listView;

        public RouteDialog(Activity context, View target) {
            super(context);

            // The content view must be set before bindViews can find the list, and the list must
            // be bound before setListeners and loadData use it.
            setContentView(LayoutIds.dialog_trip_days);
            setCancelable(true);
            setTitle(StringIds.trip_days_title);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            bindViews();
            setListeners();
            loadData(context, target);
        }

        private void setListeners() {
            this.listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener(){

                @Override
                public void onGroupExpand(int groupPosition) {
                    // Collapses every other group so at most one day is open at a time.
                    if (groups == null || groups.size() < 0) {
                        return;
                    }

                    int groupCount = groups.size();

                    for (int i = 0; i < groupCount; i++) {
                        if (i != groupPosition) {
                            listView.collapseGroup(i);
                        }
                    }
                }
            });

            this.listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                    // Without a routeListener the click does nothing but fall through to the
                    // default handling.
                    if (routeListener != null) {

                        if (getActivity() != null) {
                            BaseActivity activity = (BaseActivity)getActivity();
                            activity.showAlertByTitle(categoryName, StringIds.alert_route_to_poi);
                        }

                        PoiInfo2 poi = (PoiInfo2) ((ArrayList) childrenByGroup.get(groupPosition)).get(childPosition);
                        // Coordinates are stored as integers scaled by 1e6, e.g. a lat of 25033000
                        // becomes 25.033.
                        float lat = poi.lat / 1e6f;
                        float lng = poi.lon / 1e6f;
                        TargetPoint dest = new TargetPoint(lat, lng, poi.poiName);
                        routeListener.onRouteSelected(dest);
                    }

                    // Returning false leaves the click unconsumed, so ExpandableListView's default
                    // child-click handling still runs.
                    return false;
                }
            });
        }

        private void loadData(Activity context, View target) {

            // Each group is the list of PoiInfo2 stops for one day of the plan whose id the menu
            // button carries.
            groups = PlanStore.getSortedPlanDays(context, target.getTag(ViewIds.tag_plan_id).toString());

            childrenByGroup = new HashMap();

            // With no day data the map stays empty and no adapter is set, so the dialog opens with
            // an empty list.
            if (groups == null) {
                return;
            }

            for (int i = 0; i < groups.size(); i++) {
                ArrayList children = new ArrayList();

                for (int j = 0; j < ((ArrayList) groups.get(i)).size(); j++) {
                    PoiInfo2 poi = (PoiInfo2) ((ArrayList) groups.get(i)).get(j);
                    children.add(poi);
                }

                // Children are keyed by the group's 0-based index, which is the key
                // GroupedListAdapter looks up.
                childrenByGroup.put(i, children);
            }

            listView.setAdapter(new GroupedListAdapter(getActivity(), groups.size(), childrenByGroup));

            if (groups != null && groups.size() > 0) {
                listView.expandGroup(0);
            }
        }

        public void bindViews() {
            this.listView = (ExpandableListView) findViewById(ViewIds.list_trip_days);
        }
    }

    class GroupedListAdapter extends BaseGroupAdapter {

        int groupCount;
        HashMap childMap;

        public GroupedListAdapter(Context context, int groupCount, HashMap childMap) {
            super(context);

            this.childMap = childMap;
            this.groupCount = groupCount;
        }

        @Override
        public Object getChild(int group, int child) {
            PoiInfo2 poi;
            String result;

            poi = (PoiInfo2) ((ArrayList) childMap.get(group)).get(child);
            result = poi.poiName;

            return result;
        }

        @Override
        public long getChildId(int group, int child) {
            return child;
        }

        @Override
        public View getChildView(int group, int child, boolean isLastChild, View convertView, ViewGroup parent) {

            String title;

            title = (String) getChild(group, child);

            convertView = BaseListAdapter.bindTitleRow(this.context, child, title, convertView);
            convertView.findViewById(ViewIds.image_row_icon).setVisibility(View.GONE);

            return convertView;
        }

        @Override
        public int getChildrenCount(int group) {
            return ((ArrayList) childMap.get(group)).size();
        }

        @Override
        public Object getGroup(int group) {
            String result;

            // Groups are 0-based but labelled from 1: group 0 becomes the day prefix, then 1, then
            // the day suffix.
            group++;

            result = getString(StringIds.plan_preview_day_prefix) + group + getString(StringIds.plan_preview_day);

            return result;
        }

        @Override
        public int getGroupCount() {
            return this.groupCount;
        }

        @Override
        public long getGroupId(int group) {
            return group;
        }

        @Override
        public View getGroupView(int group, boolean expanded, View convertView, ViewGroup parent) {
            TextView title;
            TextView count;

            if (convertView == null) {
                convertView = BaseListAdapter.inflateView(getActivity(), LayoutIds.item_group_header);
            }

            // getGroup calls the fragment's getString, which needs the fragment attached, so a
            // detached fragment gets the view back unfilled.
            if (!isAdded()) {
                return convertView;
            }

            title = (TextView) convertView.findViewById(ViewIds.text_group_title);
            title.setText((String) getGroup(group));

            count = (TextView) convertView.findViewById(ViewIds.text_group_count);
            count.setText(String.valueOf(getChildrenCount(group)));

            // Passes the expanded flag and title view to the BaseGroupAdapter helper.
            this.applySelection(expanded, convertView, title);

            return convertView;
        }
    }

    public class LoadTripsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {

        }

        protected Void loadInBackground(Void... params) {
            // Runs on the worker thread and syncs all of the user's plans; completion is reported
            // through refreshListener, whose onStart reloads the list.
            PlanStore.PlanSyncTasks.syncAllPlans(getActivity().getApplicationContext(), refreshListener);

            return null;
        }

        protected void onLoaded(Void result) {
            super.onPostExecute(result);
        }

        @Override
        protected Void doInBackground(Void... params) {
            return loadInBackground(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            onLoaded(result);
        }
    }

    void sortTrips() {
        // Sorts trips in place, so the list the adapter shows is reordered too.
        if (trips == null || trips.size() <= 0) {
            return;
        }

        Collections.sort(trips, NEWEST_FIRST);
    }

    void refresh() {

        Context context = getActivity();

        if (context == null) {
            return;
        }

        // Suggested plans are shown without sign-in; only the user's own list needs a logged-in
        // user.
        boolean isLogin = NavigationHelper.isLoggedIn(context.getApplicationContext());

        if (!isLogin && !suggested) {
            showState(OFFLINE);
            return;
        }

        this.trips = new ArrayList();

        ArrayList result = loadTrips();

        this.trips = result;

        // A null or empty result shows the EMPTY panel and keeps the previous adapter; otherwise
        // the list is sorted before a new adapter is bound.
        if (result == null || result.size() <= 0) {
            showState(EMPTY);
            return;
        }

        sortTrips();

        showState(NOT_EMPTY);
        showTrips(this.trips);
    }
}
