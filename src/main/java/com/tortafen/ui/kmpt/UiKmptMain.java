/*
 * Hosts two pages in a view pager, the route fragment at position 0 and the camera list fragment
 * at position 1, linked to action bar tabs. Tapping a tab moves the pager, and selecting a page
 * stores its position in selectedIndex. That index is first taken from the "kmpt_main_page_index"
 * extra and is reapplied on create and on each resume. When the configuration changes, the tabs
 * and pager adapter are rebuilt.
 */
package com.tortafen.ui.kmpt;

import app.res2.LayoutIds;
import app.res2.ResourceIds2;
import app.util.AnalyticsLogger;
import camera.KmptCameraListFragment;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

public class UiKmptMain extends BaseTabActivity {

    String tabTitle = "";
    int selectedIndex;
    String routeName;

    ///////////
    // UTILS //
    ///////////

    private void selectCurrentTab() {
        // The stored index is applied to the pager when it differs from the current page.
        if (viewPager.getCurrentItem() != selectedIndex) {
            viewPager.setCurrentItem(selectedIndex);
        }
    }

    /**
     * Position 1 gives the camera list; every other position, including 0, gives the route
     * fragment.
     */
    @Override
    public Fragment createFragment(int i) {
        if(i == 1){
            return new KmptCameraListFragment();
        }
        return new KmptRouteFragment();
    }

    /**
     * For any position reported as unsupported, this only sets the analytics screen name to the
     * title string.
     */
    @Override
    public void showUnsupported(int position) {
        AnalyticsLogger.setScreenName(this, getString(ResourceIds2.kmptTitle));
    }

    //////////////
    // EVENTS //
    //////////////

    @Override
    public void onPageSelected2(int position) {
        // Storing the page here lets onResume bring the same page back when the activity returns.
        selectedIndex = position;
    }

    //////////////////////////
    // Back Button and Tabs //
    //////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The tabs and adapter must exist before selectCurrentTab moves the pager to the stored
        // index.
        setupTabs();

        selectCurrentTab();
    }

    void setupTabs() {
        ActionBar bar = getActionBar();

        // Without an action bar, no tabs are added and the pager adapter is not set either,
        // because that assignment comes last in this method.
        if (bar == null) {
            return;
        }

        bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        ActionBar.TabListener listener = new ActionBar.TabListener() {

            @Override
            public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
                // Tab positions match pager positions because the tabs are added in the same order
                // as createFragment's positions: route 0, cameras 1.
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

            }

            @Override
            public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

            }
        };

        bar.addTab(bar.newTab().setText(KmptRouteFragment.titleResId).setTabListener(listener));
        bar.addTab(bar.newTab().setText(KmptCameraListFragment.title).setTabListener(listener));
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        ActionBar bar = getActionBar();

        if (bar == null) {
            return;
        }

        // The old tabs are removed first so that setupTabs does not add a second pair.
        bar.removeAllTabs();

        setupTabs();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
            }
            break;
        }

        // Every item is reported as handled, including ones not matched above.
        return true;
    }

    @Override
    public void onRestoreExtras(Bundle extras) {
        super.onRestoreExtras(extras);

        if (extras == null) {
            return;
        }

        // A missing index opens page 0, the route page.
        selectedIndex = extras.getInt("kmpt_main_page_index", 0);
        routeName = extras.getString("kmpt_name", "");
    }

    @Override
    public void onResume() {
        super.onResume();

        selectCurrentTab();
    }

    //////////
    // APIS //
    //////////

    @Override
    public int getLayoutId() {
        return LayoutIds.kmptMain;
    }

    @Override
    public String getActivityName() {
        return getString(ResourceIds2.kmptTitle);
    }

}
