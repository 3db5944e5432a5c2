/*
 * The top level of a city picker, shown as a grid of admin-area names. Picking the first entry
 * returns the first area name at once with index -1. Any other entry opens the town filter for
 * that city with request code 998, and the town result is passed back unchanged to the caller
 * through returnResult, which also closes this page.
 */
package com.tortafen.ui.info;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.util.AdminAreaCache;

/**
 * 城市篩選主頁面
 * 
 */
public class UICityFilterActivity extends UiInfoGridActivity {
	
	private static final int REQ_CITYTOWN = 998;
		
	private void startCityTownFilter( final int cityIndex ) {		
		Intent i = new Intent( this, UiCityTownFilterActivity.class );
		i.putExtra( "CityIndexForSelectedTown", cityIndex );
		// The name is taken from the same list the grid shows, so the position and the name stay
		// in step.
		i.putExtra( "CityName", getCategoryNames()[ cityIndex ] );
		startActivityForResult( i, REQ_CITYTOWN );
	}

	@Override
	public String[] getCategoryNames() {
		// Loads the cache on each call, before the names are read.
		AdminAreaCache.loadAdminAreas(this);
		return AdminAreaCache.getAreaNames();
	}
	
	@Override
	boolean shouldShowIcons() {
		return true;
	}
	
	@Override
	public void onCategoryClick( final View v, final int position, final long id ) {
					
		// Position 0 stands for the default city, so no town filter is opened for it.
		if ( position == 0 ) {
			returnDefaultCity();
		}
		else {
			startCityTownFilter( position );
		}
	}
	
	public void returnResult( final String resultName, final int resultCodeIdx, final String resultCityName ) {
		
		Intent i = new Intent();
		i.putExtra( "ResultName", resultName );
		i.putExtra( "ResultCityIdx", resultCodeIdx );
		i.putExtra( "CityName", resultCityName );
		setResult( RESULT_OK, i );
		// Closes the page right after setting the result, so the caller gets it at once.
		finish();
	}
	
	public void returnDefaultCity() {
		String defaultCityName = AdminAreaCache.getFirstAreaName();
		returnResult(defaultCityName, -1, defaultCityName);
	}
	
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
		
		// Only an OK result from the town filter is passed on; on any other result this page stays
		// open.
		if ( requestCode == REQ_CITYTOWN &&
				resultCode == RESULT_OK ) {
			Bundle extras = data.getExtras();
			String returnName = extras.getString( "ResultName" );
			String returnCityName =  extras.getString( "CityName" );
			int returnCityIdx = extras.getInt( "ResultCityIdx" );
			
			returnResult( returnName, returnCityIdx, returnCityName );
		}
	}
	
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate, so the grid is filled only once the activity is created.
		setupAdapter();
	}
	
}
