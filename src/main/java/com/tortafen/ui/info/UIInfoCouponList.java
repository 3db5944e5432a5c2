/*
 * Fetches the coupon list for the user's last known position and shows it in a ListView, with a
 * spinner and a "no result" text as the other states. Tapping a row opens UIInfoCoupon. Between
 * onResume and onPause a receiver listens for the update broadcast and refetches with reloading
 * set, so the current list stays visible during the refresh. Each time a list with items is shown
 * or a fetch comes back empty, the current date is stored and the coupon flag is cleared.
 */
package com.tortafen.ui.info;

import app.api.ServerApi;
import app.json.request.UpdateTimeRequest;
import app.res2.DrawableRes;
import app.res2.LayoutIds;
import app.res2.ResourceIds;
import app.res2.ResourceIds2;
import util.AppUtils;
import location.CurrentLocation;
import app.util.MapVersion;
import app.util.SettingsStore;

import com.tortafen.model.CouponList;
import com.tortafen.model.GeoPoint;
import com.tortafen.ui.BaseActivity;
import com.tortafen.widget.ItemListAdapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * This class is for get coupon list information and put views into screen
 */
public class UIInfoCouponList extends BaseActivity {

    /**
     * Last list that had items; it is also saved across recreation so onCreate can skip the fetch.
     */
    ArrayList couponDataList;

    // list view adapter
    ItemListAdapter couponAdapter;

    // flow control
    public String screenTitle;
    /**
     * Set by the update receiver so that refreshes do not swap the visible list for the spinner or
     * the empty text.
     */
    boolean reloading = false;

    // UI controls
    ListView couponListView;
    TextView emptyView;
    ProgressBar loadingBar;

    // constructor
    public UIInfoCouponList() {

    }

    @Override
    public int getLayoutId() {
        return LayoutIds.coupon_list;
    }

    @Override
    public String getActivityName() {
        return getString(ResourceIds2.coupon_list_title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            couponDataList = savedInstanceState.getParcelableArrayList("couponDataList");
        }

        if (couponDataList != null) {
            handleCouponList(couponDataList);
        } else {
            loadCouponList();
        }
    }

    public void loadCouponList() {

        // Offline, no request is made and the panels keep their state.
        if (!AppUtils.isNetworkConnected(this)) return;

        AsyncTask<Void, Void, CouponList> task = new AsyncTask<Void, Void, CouponList>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (!reloading) {
                    setLoadingState(300);
                }
            }

            @Override
            protected CouponList doInBackground(Void... params) {

                // get current GPS position of user
                GeoPoint location = CurrentLocation.getLastPosition(UIInfoCouponList.this);

                // set version No=""
                UpdateTimeRequest updateTimeRequest = new UpdateTimeRequest(
                        "",
                        (int) (location.getX() * 1E06),
                        (int) (location.getY() * 1E06)
                );

                // get coupon list by ServerApi
                return ServerApi.getOnlineCpInfo(UIInfoCouponList.this, updateTimeRequest);
            }

            @Override
            protected void onPostExecute(CouponList result) {
                super.onPostExecute(result);
                // A null response and a response without coupons are treated alike: the date is
                // saved and the empty text is shown, except during a reload.
                if (isNotNull(result)) {
                    if (hasItems(result.getCoupons())) {
                        couponDataList = result.getCoupons();
                        handleCouponList(couponDataList);
                    } else {
                        if (!reloading) {
                            saveLastViewDate();
                            setLoadingState(302);
                        }
                    }
                } else {
                    if (!reloading) {
                        saveLastViewDate();
                        setLoadingState(302);
                    }
                }
            }

        };

        task.execute();
    }

    /**
     * The first call creates the adapter, using the default coupon image resource, and attaches
     * it. Later calls reuse it, replace its items and notify the view.
     */
    private void showCouponList(ArrayList couponDataList) {

        int mode = DrawableRes.coupon_default_image;
        // initialize ListAdapter
        if (couponAdapter == null) {
            couponAdapter = new ItemListAdapter(this, couponDataList, mode);
            couponListView.setAdapter(couponAdapter);
        } else {
            // update items in ListAdapter
            couponAdapter.updateItems(couponDataList);
            // notify the change on dataset
            couponAdapter.notifyDataSetChanged();
        }

    }

    // 300: loading, 301: result, 302: no result
    public void setLoadingState(int state) {
        switch (state) {
            case 300:
                couponListView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                loadingBar.setVisibility(View.VISIBLE);
                break;
            case 301:
                emptyView.setVisibility(View.GONE);
                loadingBar.setVisibility(View.GONE);
                couponListView.setVisibility(View.VISIBLE);
                break;
            case 302:
                couponListView.setVisibility(View.GONE);
                loadingBar.setVisibility(View.GONE);
                // show message when there is no list to be shown
                emptyView.setVisibility(View.VISIBLE);
                break;

        }
    }

    @Override
    public void prepareLayout() {
        super.prepareLayout();

        emptyView = (TextView) findViewById(ResourceIds.no_result_text);
        couponListView = (ListView) findViewById(ResourceIds.coupon_list_view);
        loadingBar = (ProgressBar) findViewById(ResourceIds.loading_progress);
    }

    @Override
    public void bindClickListeners() {
        // coupon on click listener
        couponListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps on a null entry, or before any list has loaded, are ignored.
                if (couponDataList == null || couponDataList.get(position) == null) {
                    return;
                }
                screenTitle = getString(ResourceIds2.coupon_alert_title);
                // The alert shows the tapped coupon's name, and the same list object is passed to
                // the detail screen.
                showAlertWithTitle(screenTitle, ResourceIds2.coupon_selected_message, ((CouponList.Coupon) couponDataList.get(position)).name);
                Intent intent = UIInfoCoupon.createIntent(UIInfoCouponList.this, ((CouponList.Coupon) couponDataList.get(position)));
                startActivity(intent);
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setContentView(getLayoutId());
        // rebind views, adapter and listeners to the newly inflated layout
        prepareLayout();
        bindClickListeners();
        // The old adapter is bound to the discarded ListView. Dropping it makes showCouponList
        // create and attach a new one.
        couponAdapter = null;
        if (hasItems(couponDataList)) {
            showCouponList(couponDataList);
            // Only a list with items is redrawn, so an empty result leaves the new layout in its
            // default state.
            setLoadingState(301);
        }
    }

    @Override
    public void onRestoreExtras(Bundle savedInstanceState) {

    }

    private void handleCouponList(ArrayList couponDataList) {
      // The date is stored only when items exist. A reload skips the state switch because the list
      // is already on screen.
      if (hasItems(couponDataList)) {
          showCouponList(couponDataList);
          saveLastViewDate();
          if (reloading) return;
          setLoadingState(301);
      } else {
          if (reloading) return;
          setLoadingState(302);
      }

    }

    public void saveLastViewDate() {

        // save the last check time of coupon information
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        SettingsStore.setCheckCouponTime(this, df.format(new Date()));

        // clear coupon flags
        MapVersion.Flags.setFlag(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // unregister coupon list receive when leaving coupon list
        if (updateReceiver != null) {
            try {
                // Unregistering a receiver that is not registered throws IllegalArgumentException,
                // which is logged and ignored.
                unregisterReceiver(updateReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // register the receiver that reloads the coupon list on update broadcasts
        IntentFilter filter = new IntentFilter();
        filter.addAction("broadcast_update_coupon");

        // Not exported, so only broadcasts from this app reach the receiver, such as the one sent
        // by UIInfoCoupon.onRestart.
        ContextCompat.registerReceiver(UIInfoCouponList.this,
                updateReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (couponDataList != null) {
            outState.putParcelableArrayList("couponDataList", couponDataList);
        }

    }

    /**
     * Refetches on the coupon update action; reloading keeps the present list visible while the
     * fetch runs.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("broadcast_update_coupon")) {
                reloading = true;
                loadCouponList();

            }
        }

    };
}
