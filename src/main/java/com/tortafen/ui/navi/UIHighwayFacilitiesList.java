package com.tortafen.ui.navi;

import app.adapter.TmcRouteAdapter;

import android.os.Bundle;
import android.widget.ListView;

import com.tortafen.ui.BaseActivity;

import app.res2.LayoutIds;
import app.res2.ResourceIds;
import app.resources.StringIds;

public class UIHighwayFacilitiesList extends BaseActivity {

	/**
	 * Always set to true by the only constructor.
	 */
	final boolean active;

	ListView listView;
	TmcRouteAdapter adapter;

	public UIHighwayFacilitiesList() {
		active = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Order matters: bindAdapter attaches the adapter as it stands after loadData.
		loadData();
		bindAdapter();
	}

	private void bindAdapter() {
		listView.setAdapter(adapter);

	}

	void loadData() {
	}

	@Override
	public int getLayoutId() {
		return LayoutIds.activityHighwayFacilitiesList;
	}

	@Override
	public String getActivityName() {
		return getString(StringIds.highwayFacilitiesTitle);
	}

	@Override
	public void prepareLayout() {
		listView = (ListView) findViewById(ResourceIds.listView);

	}

	@Override
	public void bindClickListeners() {

	}

	@Override
	protected void onRestoreExtras(Bundle extras) {
	}

}
