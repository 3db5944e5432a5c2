/*
 * Shows a trip plan's days as swipeable pages, one per day, with one action-bar tab per day;
 * choosing a tab moves the pager and swiping the pager selects the matching tab, so the two stay
 * in step. The plan id, day count and start page arrive as intent extras, built by createIntent
 * and read back in onRestoreExtras. Each page is a TripPoiGridFragment given the plan id and the
 * zero-based day index. Picking a point in a page stores it as the route target and starts
 * navigation, and the map menu item opens UITripMap on the day now shown.
 */
package com.tortafen.ui.trip;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.res2.LayoutIds;
import app.res2.ResourceIds;
import app.res2.ResourceIds2;

import com.tortafen.model.TargetPoint;

/**
 * 安排地點-每日景點清單(詳細資訊)
 *
 */
public class UITripEachDayDetailInfo extends TripPagerActivity implements TripPoiGridFragment.OnPoiPickListener {
	/**
	 * Page to open on, taken from the extras; restorePage applies it only when it is above zero.
	 */
	int currentPage;
	/**
	 * Sets both the number of tabs and the adapter's page count, so the two always match.
	 */
	int dayCount;
	/**
	 * Last point picked in a page; getRouteInfo hands it to startNavigation.
	 */
	TargetPoint selectedDay;
	ViewPager pager2;
	String planId;
	String title;
	ActionBar.TabListener tabListener = new ActionBar.TabListener() {
		@Override
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction transaction) {
		}

		@Override
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction transaction) {
			UITripEachDayDetailInfo.this.pager2.setCurrentItem(tab.getPosition());
		}

		@Override
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction transaction) {
		}
	};

	private void addTabs(ActionBar actionBar) {
		if (this.dayCount > 0) {
			String myDay;
			// The loop variable shadows the field; the label is prefix + (index + 1) + suffix, so
			// index 0 gives day 1.
			for (int dayCount = 0; dayCount < this.dayCount; dayCount++) {
				myDay = getString(ResourceIds2.dayPrefixRes) + (dayCount + 1) + getString(ResourceIds2.daySuffixRes);
				actionBar.addTab(actionBar.newTab().setText(myDay).setTabListener(this.tabListener));
			}
		}
	}

	public static Intent createIntent(Activity context, String planId, int dayCount, int currentPage) {
		Intent intent = new Intent(context, UITripEachDayDetailInfo.class);
		intent.putExtra("trip_plan_id", planId);
		intent.putExtra("trip_day_count", dayCount);
		intent.putExtra("trip_current_page", currentPage);
		return intent;
	}

	private void loadTitle() {
		this.title = getString(ResourceIds2.titleRes);
	}

	private void openMap() {
		showAlertByTitle(this.title, ResourceIds2.mapAlertTitleRes);
		Intent intent = new Intent(this, UITripMap.class);
		intent.putExtra("trip_plan_id", this.planId);
		// Passes the visible page under the key that UITripMap reads as its starting day.
		intent.putExtra("trip_daily_page_index", this.pager2.getCurrentItem());
		startActivity(intent);
	}

	@Override
	public Fragment createPageFragment(int position) {
		// The fragment gets this activity as its listener, so its picks come back to onPoiPicked.
		Fragment fragment = new TripPoiGridFragment(this);
		Bundle args = new Bundle();
		args.putString("trip_plan_id", this.planId);
		args.putInt("trip_day", position);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onPoiPicked(TargetPoint info) {
		this.selectedDay = info;
		this.startNavigation();
	}

	@Override
	public void onPagePreSelect(int position) {
	}

	@Override
	public void onPagePostSelect(int position) {
	}

	void setupActionBar() {
		ActionBar actionBar = getActionBar();
		if (actionBar == null) {
			return;
		}
		actionBar.setNavigationMode(2);
		addTabs(actionBar);
	}

	void restorePage() {
		if (this.currentPage > 0) {
			this.pager2.setCurrentItem(this.currentPage);
		}
	}

	@Override
	public void prepareLayout() {
		super.prepareLayout();
		// The pager must be found here, before bindClickListeners and restorePage use it.
		this.pager2 = findViewById(ResourceIds.viewPager);
	}

	@Override
	public void bindClickListeners() {
		this.pager2.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Keeps the tab in step when the user swipes; the tab listener does the reverse.
				UITripEachDayDetailInfo.this.getActionBar().setSelectedNavigationItem(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		this.pager2.setAdapter(new DayPagerAdapter(getSupportFragmentManager()));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// A fresh adapter resets the pager, so the page being viewed is set again just after.
		int page = this.pager2.getCurrentItem();
		this.pager2.setAdapter(new DayPagerAdapter(getSupportFragmentManager()));
		this.pager2.setCurrentItem(page);
		ActionBar actionBar = getActionBar();
		if (actionBar == null) {
			return;
		}
		// addTabs only appends, so the old tabs must go first or each rotation would double them.
		actionBar.removeAllTabs();
		setupActionBar();
		if (page > 0) {
			actionBar.setSelectedNavigationItem(page);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupActionBar();
		restorePage();
		// menu item that opens the trip map
		setMenuResId(33554432);
		loadTitle();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int menuId = item.getItemId();
		// Id 16908332 finishes the activity and 33554432 opens the map; every item, known or not,
		// is reported as handled.
		if (menuId != 16908332) {
			if (menuId == 33554432) {
				openMap();
			}
		} else {
			finish();
		}
		return true;
	}

	@Override
	public void onRestoreExtras(Bundle extras) {
		if (extras != null) {
			this.planId = extras.getString("trip_plan_id");
			this.dayCount = extras.getInt("trip_day_count");
			this.currentPage = extras.getInt("trip_current_page");
			return;
		}
		// Without extras there is no plan id or day count, so the screen shows a message and
		// closes.
		Toast.makeText(this, ResourceIds2.missingArgsRes, 0).show();
		finish();
	}

	@Override
	public int getLayoutId() {
		return LayoutIds.layoutTripEachDay;
	}

	@Override
	public String getActivityName() {
		return getString(ResourceIds2.dayActivityNameRes);
	}

	@Override
	protected TargetPoint getRouteInfo() {
		return this.selectedDay;
	}

	/**
	 * One page per day; getCount() returns dayCount, so zero days gives an empty pager.
	 */
	public class DayPagerAdapter extends FragmentPagerAdapter {
		public DayPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public int getCount() {
			return UITripEachDayDetailInfo.this.dayCount;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// These titles are not shown on the tabs, which build their labels from resource
			// strings in addTabs.
			return "OBJECT " + (position + 1);
		}

		@Override
		public Fragment getItem(int i) {
			return UITripEachDayDetailInfo.this.createPageFragment(i);
		}
	}
}
