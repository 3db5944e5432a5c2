/*
 * Shows the rest of the current route as a list built from GuideRouteManager's step items,
 * starting at the engine's current part, with extra items placed before each step. loadRouteParts
 * refills the shared routes list and may set scrollToIndex, and setupAdapter then binds routes and
 * scrolls to that row, so the two must run in that order. Tapping a row opens a map of that step,
 * and an OK result from it moves on to the map view.
 */
package com.tortafen.ui.navi;

import app.adapter.TmcRouteAdapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tortafen.model.RouteStep;
import com.tortafen.navi.jni.EngineApi;
import com.tortafen.ui.BaseActivity;

import java.util.ArrayList;

import kr.co.citus.engine.struct.RG_GUIDE_INFO;

import app.res2.LayoutIds;
import app.res2.ResourceIds;
import app.resources.StringIds;
import app.settings.GuideRouteManager;
import app.settings.RouteGuide;

public class RouteListActivity extends BaseActivity {

	ListView listView = null;
	ArrayList<RouteStep> routes = null;
	TmcRouteAdapter adapter;

	/**
	 * Road id from the extras to pre-select, where 0 means none; it is cleared after its first
	 * match so later steps on the same road are not picked.
	 */
	private int selectedRoadId = 0;
	/**
	 * 1-based row to scroll to, 0 meaning none: first an index into steps, then remapped to
	 * routes, then consumed by setupAdapter.
	 */
	private int scrollToIndex = 0;

	/**
	 * Rebuilds rl so every step comes right after the items GuideRouteManager appends for it:
	 * steps A,B give items(A), A, items(B), B. A null rl is left untouched, and an empty steps
	 * list leaves rl empty.
	 */
	static public void fillRouteList(ArrayList<RouteStep> rl, ArrayList<RouteStep> steps) {
		if (rl == null)
			return;
		rl.clear();

		for (int si = 0; si < steps.size(); si++) {
			final RouteStep step = steps.get(si);
			if (si == 0) {
				GuideRouteManager.appendRouteItems(rl, step);
			}

			rl.add(step);

			if (si + 1 < steps.size()) {
				final RouteStep nextStep = steps.get(si + 1);
				GuideRouteManager.appendRouteItems(rl, nextStep);
			}
		}
	}

	static public Intent createIntent(Activity activity) {
		return new Intent(activity, RouteListActivity.class);
	}

	synchronized void loadRouteParts() {

		ArrayList<RouteStep> steps = new ArrayList<RouteStep>();

		final ArrayList<RouteStep> compactSteps = GuideRouteManager.getRouteItems();
		final int cp = EngineApi.RG_GetCurrentPart();
		final RG_GUIDE_INFO item = new RG_GUIDE_INFO();

		if (cp >= 0 && EngineApi.RG_GetGuideInfo(cp, item, false, true)) {
			int find = -1;
			// Binary search that treats compactSteps as sorted by descending part_idx: a value
			// larger than the target sends it to the upper half.
			for (int lo = 0, hi = compactSteps.size() - 1; lo <= hi;) {
				int i = (lo + hi) / 2;
				if (compactSteps.get(i).part_idx == item.targIdx) {
					// On a hit, walk back while the preceding step's part_idx is at most cp, so
					// find lands on the earliest such step.
					do {
						find = i--;
					} while (i >= 0 && compactSteps.get(i).part_idx <= cp);
					break;
				} else if (compactSteps.get(i).part_idx > item.targIdx) {
					lo = i + 1;
				} else {
					hi = i - 1;
				}
			}

			if (find >= 0) {
				for (int ri = find; ri < compactSteps.size(); ri++) {
					RouteStep step = compactSteps.get(ri);

					if (selectedRoadId != 0 && step.getRoadId() == selectedRoadId) {
						// Stores the 1-based position this step is about to take in steps, e.g. 3
						// when two steps are already in.
						scrollToIndex = steps.size() + 1;
						selectedRoadId = 0;
					}

					steps.add(step);
				}
			}
		}

		if (routes == null) {
			routes = new ArrayList<RouteStep>();
		}

		fillRouteList(routes, steps);

		// Map the matched step to its row in routes, which also holds the extra items.
		if (scrollToIndex != 0) {
			// Rows are matched by identity, e.g. a target found at routes index 5 stores 6.
			final RouteStep target = steps.get(scrollToIndex - 1);
			for (int ri = 0; ri < routes.size(); ri++) {
				if (routes.get(ri) == target) {
					scrollToIndex = ri + 1;
					break;
				}
			}
		}
	}

	void setupAdapter() {
		adapter = new TmcRouteAdapter(this, routes, LayoutIds.routeListItem);
		adapter.pause();
		listView.setAdapter(adapter);
		listView.requestLayout();
		adapter.notifyDataSetInvalidated();

		if (scrollToIndex != 0) {
			listView.setSelection(scrollToIndex - 1);
			scrollToIndex = 0;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		loadRouteParts();
		setupAdapter();
	}

	@Override
	public int getLayoutId() {
		return LayoutIds.activityRouteList;
	}

	@Override
	public String getActivityName() {
		return getString(StringIds.routeListTitle);
	}

	@Override
	public void prepareLayout() {
		listView = (ListView) findViewById(ResourceIds.listView);
	}

	@Override
	public void bindClickListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

				RouteStep rs = routes.get(position);
				boolean isEnd = position == routes.size() - 1;
				boolean isShortEnough = RouteGuide.isOnRoad(rs.getRoadId());

				isShortEnough |= isEnd;

				final String roadName = ((TextView) view.findViewById(ResourceIds.roadNameText)).getText().toString();
				Intent intent = UIRouteListMapActivity.createIntent(RouteListActivity.this, rs, callingName, isShortEnough,
						roadName);

				RouteListActivity.this.startActivityWithExtras(intent, 999);
			}

		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from the screen started with request 999 goes on to the map
		// view.
		if (requestCode == 999 && resultCode == Activity.RESULT_OK) {
			Intent intent = new Intent(this, MapViewActivity.class);
			startActivity(intent);

		}
	}

	@Override
	protected void onRestoreExtras(Bundle extras) {
		if (extras == null)
			return;
		selectedRoadId = extras.getInt("select_road_id", 0);
	}
}
