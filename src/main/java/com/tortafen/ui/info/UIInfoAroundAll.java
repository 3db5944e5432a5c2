/*
 * Lists every top-level POI kind in a grid for a search around a projected position. The position
 * arrives as two ints in the intent, which default to -1 when missing. A tap logs the chosen kind
 * name and opens the sub-category list for that kind's code at the same position.
 */
package com.tortafen.ui.info;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

import kr.co.citus.engine.struct.NDB_KIND_INFO;

import res.StringIds;
import app.settings.PoiKindSearch;

public class UIInfoAroundAll extends UiInfoGridActivity {

	/**
	 * Filled once when the page is created; the grid's position indexes this list directly.
	 */
	final ArrayList kindList = PoiKindSearch.getAllKinds();

	int projectLat = -1;
	int projectLon = -1;
	
	public static Intent createIntent( Activity caller, int p_lat, int p_lon ) {

		Intent i = new Intent( caller, UIInfoAroundAll.class );
		i.putExtra( "mProjectLat", p_lat );
		i.putExtra( "mProjectLon", p_lon );
		return i;
	}

	@Override
	public String[] getCategoryNames() {

		// Names are built in list order, so grid position i matches kind i.
		String[] strArr = new String[ kindList.size() ];

		for(int i = 0 ; i < kindList.size() ; i++)
			strArr[i] = ((NDB_KIND_INFO)kindList.get(i)).kind1_name;

		return strArr;
	}

	@Override
	boolean shouldShowIcons() {
		return true;
	}

	@Override
	public void onCategoryClick( View v, int position, long id ) {

		NDB_KIND_INFO info = ( NDB_KIND_INFO ) kindList.get( position );
		int kindCode = info.kind_code;				

		// Logs the tap with the kind's name before opening the sub-category list.
		showAlertWithButton(
				StringIds.aroundEventCategory,
                StringIds.aroundEventAction,
                info.kind1_name
                );
		startActivity( UiInfoAroundAllSubCate.createIntent( this, projectLat, projectLon, kindCode ) );		
	}

	@Override
	protected void onCreate( Bundle savedInstanceState ) {		
		super.onCreate( savedInstanceState );
		setupAdapter();
	}

	@Override
	public void onRestoreExtras( Bundle extras ) {

		// Without extras, both coordinates stay -1.
		if( extras == null ) return;

		projectLat = extras.getInt( "mProjectLat", -1 );
		projectLon = extras.getInt( "mProjectLon", -1 );
	}

	@Override
	public String getActivityName() {
		return getString( StringIds.aroundAllTitle );
	}		
}
