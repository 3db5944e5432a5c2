/*
 * Base activity for a two-page ViewPager whose page fragments come from the subclass through
 * createPageFragment. prepareLayout finds the pager, and bindClickListeners uses it, so
 * prepareLayout must run first. On each page selection the subclass hooks run around the
 * action-bar update: pre-select first, then post-select.
 */
package com.tortafen.ui.trip;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.tortafen.ui.info.PoiInfoActivity2;

import app.res2.ResourceIds;

public abstract class TripPagerActivity extends PoiInfoActivity2 {

	public abstract void onPagePreSelect(int position);
	public abstract void onPagePostSelect(int position);
	public abstract Fragment createPageFragment(int pos);

	ViewPager pager;

	/**
	 * Overrides the parent's hook with no work.
	 */
	@Override
	protected void onPrepare() {
	}

	@Override
	public void prepareLayout() {
		super.prepareLayout();

		pager = (ViewPager) findViewById(ResourceIds.pager);
	}

	@Override
	public void bindClickListeners() {

		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				onPagePreSelect(position);
				// Keeps the action bar's selected navigation item in step with the page that was
				// swiped to.
				getActionBar().setSelectedNavigationItem(position);
				onPagePostSelect(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

		});

		pager.setAdapter(new TripPagerAdapter(getSupportFragmentManager()));
	}

	public class TripPagerAdapter extends FragmentPagerAdapter
	{

		public TripPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// Fixed at two pages, so createPageFragment is only asked for positions 0 and 1.
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles count from one: position 0 gives "OBJECT 1".
			return "OBJECT " + (position + 1);
		}

		@Override
		public Fragment getItem(int position)
		{
			// FragmentPagerAdapter calls this only when the FragmentManager holds no fragment yet
			// for the position.
			return TripPagerActivity.this.createPageFragment(position);
		}

	}

}
