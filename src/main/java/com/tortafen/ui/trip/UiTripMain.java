/*
 * Hosts the trip home screen as a two-tab pager: tab 0 shows a TripRecommendFragment and tab 1 a
 * TripListFragment of plans. currentTab is the shared record of the chosen tab. It comes from the
 * launch extra or saved state and changes with tab and page selection, and restoreTab pushes it
 * back to the pager and sets the title-bar menu. That menu offers the add action only on the plan
 * tab when local plans exist. Choosing a route in the plan list stores it in selectedPlan and
 * starts navigation, which reads it back through getRouteInfo.
 */
package com.tortafen.ui.trip;

import recommend.TripRecommendFragment;
import app.res2.LayoutIds;
import app.res2.ResourceIds2;
import app.util.AnalyticsLogger;
import app.util.PlanStore;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.tortafen.model.PlanSummary;
import com.tortafen.model.TargetPoint;

import java.util.ArrayList;

public class UiTripMain extends TripPagerActivity {
    /**
     * Only createNewPlan passes this label, together with the create-plan event id, to
     * showAlertByTitle.
     */
    String pageLabel = "我的行程清單頁行為";
    int currentTab;
    /**
     * Bundle key under which onSaveInstanceState stores currentTab and onCreate reads it back.
     */
    String pageIndexKey = "pageIndex";
    TargetPoint selectedPlan;

    private void createNewPlan() {
        showAlertByTitle(pageLabel, ResourceIds2.event_click_create_plan);

        // When the stored plans reach PlanStore.MAX_PLANS, PlanStore.showMessage runs instead;
        // otherwise UITripCreate starts with three empty strings as its input.
        if (hasEnoughPlans() )
        {
            PlanStore.showMessage(this);
        } else {
            String[] derivedPoiInfo = new String[] { "", "", "" };
            startActivity( UITripCreate.createIntent(this, derivedPoiInfo));
        }
    }

    public static Intent createIntent(Activity caller, int pageIndex) {
        Intent intent = new Intent(caller, UiTripMain.class);
        // FLAG_ACTIVITY_CLEAR_TOP brings a running instance forward and closes the activities
        // above it; the page index is read back in onRestoreExtras.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("trip_main_page_index", pageIndex);
        return intent;
    }

    private void showEmptyMenu() {
        setMenuResId(0);
        invalidateOptionsMenu();
    }

    private boolean hasEnoughPlans() {
        ArrayList<PlanSummary> plans = PlanStore.PlanDao.getPlans(this);

        // A null plan list counts as not full.
        return plans != null && plans.size() >= PlanStore.MAX_PLANS;
    }

    private void restoreTab() {
        // Tab 1 refreshes the menu from the local plans; every other tab clears the menu.
        pager.setCurrentItem(currentTab);

        if (currentTab == 1) {//Plan Tab
            pager.setCurrentItem(1);
            updateMenuForPlans();
        } else {
            showEmptyMenu();
        }
    }

    private void updateMenuForPlans() {
        ArrayList<PlanSummary> plans = PlanStore.PlanDao.getLocalPlans(this);

        // The add action is offered only when at least one local plan exists.
        if (plans != null && plans.size() != 0) {
            setMenuResId(4194304); // add menu
        } else {
            setMenuResId(0);
        }

        invalidateOptionsMenu();
    }

    @Override protected TargetPoint getRouteInfo() {
        return selectedPlan;
    }

    // ----------------------------- Overrides ----------------------------- //

    @Override
    public Fragment createPageFragment(int position) {
        Fragment frag;

        // Position 0 and any position other than 1 get a recommendation fragment; only position 1
        // gets the plan list.
        if (position == 0)//RecommendTab
            frag = new TripRecommendFragment();
        else if (position == 1)//PlanTab
            frag = new TripListFragment(
                    new TripListFragment.RouteSelectionListener() {
                        @Override
                        public void onRouteSelected(TargetPoint plan) {
                            // Set before startNavigation, so getRouteInfo returns this plan
                            // during that call.
                            selectedPlan = plan;
                            startNavigation();
                        }
                    });
        else
            frag = new TripRecommendFragment();

        return frag;
    }

    @Override
    public void onPagePostSelect(int pos) {
        // Sets the analytics screen name for the page that was just selected; other positions set
        // none.
        if (pos == 0) {
            AnalyticsLogger.setScreenName(this, getString(ResourceIds2.screen_trip_main));
        } else if (pos == 1) {
            AnalyticsLogger.setScreenName(this, getString(ResourceIds2.screen_trip_list));
        }
    }

    @Override
    public void onPagePreSelect(int position) {
        // The menu is adjusted before currentTab is updated to the page being selected.
        if (position == 0) {
            showEmptyMenu();
        } else if (position == 1) {
            updateMenuForPlans();
        }
        currentTab = position;
    }

    void setupTabs() {
        ActionBar actionBar = getActionBar();
        // Without an action bar no tabs are built and the pager gets no adapter here.
        if (actionBar == null) {
            return;
        }

        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        ActionBar.TabListener listener = new ActionBar.TabListener() {
            @Override
            public void onTabReselected(ActionBar.Tab tab,
                    FragmentTransaction ft) {
            }

            @Override
            public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
                // Selecting a tab moves the pager and records the tab in currentTab.
                pager.setCurrentItem(tab.getPosition());
                currentTab = tab.getPosition();
            }

            @Override
            public void onTabUnselected(ActionBar.Tab tab,
                    FragmentTransaction ft) {
            }
        };

        actionBar.addTab(actionBar.newTab().setText(TripRecommendFragment.TAB_TITLE)
                .setTabListener(listener));
        // Adding the tabs in this order makes tab position 0 the recommendation tab and position 1
        // the plan list, matching createPageFragment.
        actionBar.addTab(actionBar.newTab().setText(TripListFragment.REQUEST_CODE)
                .setTabListener(listener));

        pager.setAdapter(new TripPagerAdapter(getSupportFragmentManager()));

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        ActionBar actionBar = getActionBar();
        if (actionBar == null) {
            return;
        }
        // Tabs are removed before setupTabs so the rebuild does not add a second pair.
        actionBar.removeAllTabs();

        int safeCurrentTab = currentTab;

        setupTabs();

        currentTab = safeCurrentTab;

        restoreTab();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved tab index overrides the value from the launch extra.
        if (savedInstanceState != null) {
            currentTab = savedInstanceState.getInt(pageIndexKey);
        }

        // Adding the first tab writes 0 to currentTab, as in onConfigurationChanged: the tab asked for is kept.
        int safeCurrentTab = currentTab;
        setupTabs();
        currentTab = safeCurrentTab;
        restoreTab();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // Every item, including unknown ones, is reported as handled by returning true.
        case 4194304: // add
            createNewPlan();
            return true;
        case android.R.id.home:
            finish();
            return true;
        default:
            return true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resyncs the pager and menu whenever the screen returns, so a change in local plans shows
        // on the menu.
        restoreTab();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putInt(pageIndexKey, currentTab);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreExtras(Bundle savedInstanceState) {
        super.onRestoreExtras(savedInstanceState);
        if (savedInstanceState == null)
            return;
        // A missing page index extra selects tab 0.
        currentTab = savedInstanceState.getInt("trip_main_page_index", 0);
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.activity_trippager;
    }

    @Override
    public String getActivityName() {
        return getString(ResourceIds2.screen_trip_main);
    }


}
