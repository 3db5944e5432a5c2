/*
 * Shows a one-button intro screen for either POI or route search, chosen by a boolean extra.
 * onCreate uses that boolean to hide the other mode's icon. The button saves the first-time-use
 * setting for the mode and then opens the search screen in the same mode.
 */
package com.tortafen.ui.info;

import app.res2.LayoutIds;
import app.res2.ResourceIds;
import app.util.SettingsStore;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.tortafen.ui.BaseActivity;

/**
 *<pre>
 * UI for POI search demo
 * </pre>
 * 
 */
public class UIInfoSearchDemo extends BaseActivity {

	Button searchButton;
	ImageView poiIcon, routeIcon;
	/**
	 * Stays false when the extras bundle is null or empty, and in that case the POI icon is
	 * hidden.
	 */
	boolean poiSearch;

	public void startSearch() {
		// Saves false as the first-time-use value for the current mode; the click listener calls
		// this before the search screen opens.
		SettingsStore.setFirstTimeUse(this, poiSearch, false);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseActivity.hideActionBar(this);

        updateIconVisibility();
    }

    private void updateIconVisibility() {
        // Only one icon is hidden; the icon of the chosen mode keeps its layout visibility.
        if (poiSearch) {
            routeIcon.setVisibility(View.GONE);
        } else {
            poiIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRestoreExtras(Bundle savedInstanceState) {
        if (savedInstanceState != null && !savedInstanceState.isEmpty()) {
            poiSearch = savedInstanceState.getBoolean("search_is_poi");
        }
    }
	
	@Override
    public int getLayoutId() {
        return LayoutIds.infoSearchDemo;
    }
	
	@Override
	public void bindClickListeners() {
		searchButton.setOnClickListener(searchClickListener);
	}
	
	@Override
	public void prepareLayout() {
		super.prepareLayout();
		
		searchButton = (Button)findViewById(ResourceIds.demoSearchButton);
		poiIcon = (ImageView)findViewById(ResourceIds.demoPoiIcon);
		routeIcon = (ImageView)findViewById(ResourceIds.demoRouteIcon);
	}

	View.OnClickListener searchClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {

            startSearch();
            // The mode chosen from the extras is passed on to the search screen.
            Intent intent = UiInfoPoiSearch.createSearchIntent(UIInfoSearchDemo.this, poiSearch);
            startActivity(intent);
        }
    };
}
