/*
 * Shows the child categories of one top-level POI kind as a text grid and opens a kind search for
 * the one tapped. getCategoryNames, called from setupAdapter in onCreate, loads the children into
 * subCategories. onCategoryClick indexes that same list by grid position, so click handling
 * depends on the adapter having been built first. The projection coordinates from the intent pass
 * unchanged to the search screen.
 */
package com.tortafen.ui.info;

import app.res2.ResourceIds2;
import app.settings.PoiKindSearch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import kind.ParcelableKindInfo;

import java.util.ArrayList;

import kr.co.citus.engine.struct.NDB_KIND_INFO;

/**
 * 周边景点/设施总类别的子类别
 */
public class UiInfoAroundAllSubCate extends UiInfoGridActivity {

	ArrayList subCategories;
	int kind1Code;
	/**
	 * -1 means no coordinate was supplied; the value is forwarded as is to the result screen.
	 */
	int projectLat = -1;
	int projectLon = -1;

	public UiInfoAroundAllSubCate() {
		super();
	}

	public static Intent createIntent(Activity activity, int projectLat, int projectLon, int kind1Code) {
		Intent intent = new Intent(activity, UiInfoAroundAllSubCate.class);
		intent.putExtra("kind1Code", kind1Code);
		intent.putExtra("mProjectLat", projectLat);
		intent.putExtra("mProjectLon", projectLon);
		return intent;
	}

	@Override
	public String[] getCategoryNames() {
		// Reloads subCategories on each call, so the names and the click positions stay aligned
		// with the latest lookup.
		subCategories = PoiKindSearch.getChildKinds(kind1Code);

		String[] names = new String[subCategories.size()];
		for (int i = 0; i < subCategories.size(); ++i)
			names[i] = ((NDB_KIND_INFO)subCategories.get(i)).kind2_name;

		return names;
	}

	@Override
	int getColumnCount() {
		// Two columns in portrait, three otherwise.
		return isPortrait() ? 2 : 3;
	}

	@Override
	public void onCategoryClick(View v, int position, long id_) {
		NDB_KIND_INFO child = (NDB_KIND_INFO)subCategories.get(position);

		String categoryName = child.kind2_name;

		ParcelableKindInfo categoryInfo = new ParcelableKindInfo(child);

		// The alert is raised and the result screen started in the same call, without waiting for
		// the alert.
		String prefix = getString(ResourceIds2.sub_category_alert_title);
		showAlertWithTitle(prefix, ResourceIds2.sub_category_alert_message, categoryName);
		startActivity(UIInfoSearchKindResult.IntentFactory.newSingleKindIntent(this, categoryInfo, categoryName, projectLat, projectLon));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupAdapter();
	}

	@Override
	public String getActivityName() {
		return getString(ResourceIds2.around_sub_category_title);
	}

	@Override
	public void onRestoreExtras(Bundle extraBundle) {
		if(extraBundle == null)
			return;

		projectLat = extraBundle.getInt("mProjectLat", -1);
		projectLon = extraBundle.getInt("mProjectLon", -1);
		// Missing extras give kind1Code 0 and coordinates of -1.
		kind1Code  = extraBundle.getInt("kind1Code", 0);
	}
}
