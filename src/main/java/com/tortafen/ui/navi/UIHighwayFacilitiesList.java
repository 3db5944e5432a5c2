/*
 * Lists the route's upcoming highway facilities. loadData turns the engine's highway info into
 * RouteSteps and creates the adapter, and bindAdapter attaches that adapter to the list, so
 * onCreate must call them in that order.
 */
package com.tortafen.ui.navi;

import app.adapter.TmcRouteAdapter;

import android.os.Bundle;
import android.widget.ListView;

import com.tortafen.model.RouteStep;
import com.tortafen.navi.jni.EngineApi;
import com.tortafen.ui.BaseActivity;

import java.util.ArrayList;

import kr.co.citus.engine.struct.RG_HIWAY_INFO;

import app.res2.LayoutIds;
import app.res2.ResourceIds;
import app.resources.StringIds;

public class UIHighwayFacilitiesList extends BaseActivity {

	final boolean active;

	ListView listView;
	TmcRouteAdapter adapter;

	public UIHighwayFacilitiesList() {
		active = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		loadData();
		bindAdapter();
	}

	private void bindAdapter() {
		// adapter stays null until loadData has run.
		listView.setAdapter(adapter);

	}

	/**
	 * The route's highway facilities still ahead, nearest first: the engine lists them farthest
	 * first, and its current index is the next one ahead.
	 */
	void loadData() {
		ArrayList<RouteStep> facilities = new ArrayList<RouteStep>();
		// A negative current index gives an empty list, and entries the engine cannot read are
		// skipped.
		for (int i = EngineApi.HighwayFacilities.RG_GetCurrentHiwayInfoIdx(); i >= 0; i--) {
			RG_HIWAY_INFO info = new RG_HIWAY_INFO();
			if (EngineApi.HighwayFacilities.RG_GetHiwayInfo(i, info)) {
				RouteStep step = new RouteStep();
				// Each facility's distance is offset by the engine's past distance before being
				// stored as the step's distance from start.
				step.setDistFromStart(info.distFromStart + EngineApi.RG_GetPastDist());
				step.setNextRoadName(info.szText);
				step.setPartIdx(info.partIdx);
				facilities.add(step);
			}
		}
		adapter = new TmcRouteAdapter(this, facilities, LayoutIds.routeListItem);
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
