/*
 * Shows a two-page swipeable help screen for favorites, with a radio-group indicator that follows
 * the visible page. The start button on the first page records that the favorites help has been
 * seen, opens UIInfoFav and closes this screen. setupPager uses the viewPager field that
 * prepareLayout looks up, so that lookup has to happen before onCreate calls setupPager. The
 * adapter is also the pager's page-change listener, and it shares the radioGroup field with the
 * activity.
 */
package com.tortafen.ui.info;

import app.util.SettingsStore;

import app.res2.LayoutIds;
import app.res2.ResourceIds;

import com.tortafen.ui.BaseActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

public class UIInfoFavHelp extends BaseActivity
{

    /**
     * Sets the first-use flag to 1 so the help has been recorded, opens UIInfoFav with
     * FLAG_ACTIVITY_CLEAR_TOP so an existing instance in the task is reused, and finishes the help
     * so Back does not return to it.
     */
    View.OnClickListener favClickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            SettingsStore.setFirstUseFav(UIInfoFavHelp.this, 1);

            Intent intent = new Intent(UIInfoFavHelp.this, UIInfoFav.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

            finish();
        }
    };
    RadioGroup radioGroup;
    ViewPager viewPager;

    public class FavPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener
    {

        /**
         * Starts at -1 so the first onPageScrolled call, with position 0, differs from it and
         * checks the first indicator.
         */
        int currentPage;
        ArrayList viewList;
        /**
         * Entry i is the indicator checked when page i of viewList is shown, so both arrays must
         * keep the same order and length.
         */
        int tabIds[];

        @Override
        public void destroyItem(View container, int position, Object object)
        {
            ((ViewPager)container).removeView((View)viewList.get(position));
        }

        @Override
        public int getCount()
        {
            return viewList.size();
        }

        @Override
        public Object instantiateItem(View container, int position)
        {
            ((ViewPager)container).addView((View)viewList.get(position), 0);
            // The page view itself is the key object, which is why isViewFromObject compares by
            // identity.
            return viewList.get(position);
        }

        @Override
        public void onPageScrollStateChanged(int state)
        {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {
            (new StringBuilder("onPageScrolled:")).append(position).append(",").append(positionOffset).append("arg2");
            // Keep the indicator in step with the visible page
            if (currentPage != position)
            {
                // ViewPager reports the page at the left edge, so while dragging from page 0
                // toward page 1 the position stays 0 and the indicator switches only once page 1
                // is reached.
                currentPage = position;
                int tabId = tabIds[currentPage];
                radioGroup.check(tabId);
            }
        }

        @Override
        public void onPageSelected(int position)
        {
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object)
        {
        }

        @Override
        public boolean isViewFromObject(View container, Object object)
        {
            return container == object;
        }


        public FavPagerAdapter(Activity activity)
        {
            super();
            currentPage = -1;
            viewList = new ArrayList();
            tabIds = (new int[] {
                ResourceIds.help_page_indicator_first, ResourceIds.help_page_indicator_second
            });
            LayoutInflater inflater = activity.getLayoutInflater();
            View contentView2 = inflater.inflate(LayoutIds.fav_help_page_first, null);
            View contentView3 = inflater.inflate(LayoutIds.fav_help_page_second, null);
            viewList.add(contentView2);
            viewList.add(contentView3);
            // Only the first page is searched for the start button; if its layout has none, no
            // listener is attached and nothing fails.
            Button btn = (Button)contentView2.findViewById(ResourceIds.help_start_button);

            if (btn != null)
            {
                btn.setOnClickListener(favClickListener);
            }
        }
    }


    public void setupPager()
    {
        FavPagerAdapter adapter = new FavPagerAdapter(this);
        viewPager.setAdapter(adapter);
        // Registering the adapter as the listener is what lets its onPageScrolled drive the
        // indicator.
        viewPager.setOnPageChangeListener(adapter);
    }

    @Override
    public void prepareLayout()
    {
        super.prepareLayout();
        viewPager = (ViewPager)findViewById(ResourceIds.help_pager);
        radioGroup = (RadioGroup)findViewById(ResourceIds.help_page_indicator);
    }

    @Override
    public void bindClickListeners()
    {
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setupPager();
    }

    @Override
    public void onRestoreExtras(Bundle bundle)
    {
    }

    @Override
    public int getLayoutId()
    {

        return LayoutIds.fav_help;
    }
}
