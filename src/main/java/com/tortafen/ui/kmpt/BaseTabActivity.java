/*
 * Hosts a two-page ViewPager whose pages, and what happens on each page change, come from
 * subclasses through the three abstract methods. prepareLayout finds the pager. bindClickListeners
 * uses the pager, so it must run after prepareLayout; it attaches the page-change listener and
 * then the adapter.
 */
package com.tortafen.ui.kmpt;

import android.app.ActionBar;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.res2.ResourceIds;

import com.tortafen.ui.info.PoiInfoActivity2;

public abstract class BaseTabActivity extends PoiInfoActivity2 {

    ViewPager viewPager;

    public abstract Fragment createFragment(int pos);
    public abstract void onPageSelected2(int position);
    public abstract void showUnsupported(int position);

    public class TabPagerAdapter extends FragmentPagerAdapter{

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The page count is fixed, so createFragment is asked only for positions 0 and 1.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are one-based: position 0 gives "OBJECT 1".
            return "OBJECT " + (position + 1);
        }

        @Override
        public Fragment getItem(int position) {
            return createFragment(position);
        }

    }

    @Override
    public void prepareLayout() {
        super.prepareLayout();
        viewPager = (ViewPager) findViewById(ResourceIds.view_pager);
    }

    @Override
    public void bindClickListeners() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int pos) {
                // Runs the unsupported check first. Then it moves the action bar's selected
                // navigation item to the same index, so the bar follows swipes. Last, it hands the
                // position to the subclass.
                showUnsupported(pos);
                ActionBar actionBar = getActionBar();
                actionBar.setSelectedNavigationItem(pos);
                onPageSelected2(pos);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {}

            @Override
            public void onPageScrollStateChanged(int arg0) {}

        });

        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));

    }
}
