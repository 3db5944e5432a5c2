/*
 * Looks up a location entered in one of four tabbed formats: decimal degrees,
 * degrees-minutes-seconds, TWD67 X/Y, or a pole ID. onCreate reads the last-used tab key from
 * SettingsStore, onResume reapplies it, and selectTab saves it again each time it runs. The search
 * button turns the current tab's fields into a Coordinate through buildCoordinate. It then opens
 * UIInfoLocationOrGPSPhotoInfo for a point that AppUtils.isInTaiwan accepts, or shows a toast.
 * Choosing the pole-ID tab first opens UIInfoLocationFirstPoleID while the first-use flag is set.
 */
package com.tortafen.ui.info;

import res.Ids;
import res.Layouts;
import res.Strings;
import util.AppUtils;
import app.util.CoordinateParser;
import app.util.DebugUtil;
import app.util.SettingsStore;

import com.tortafen.jni.Coordinate;
import com.tortafen.model.GeoPoint;
import com.tortafen.ui.BaseActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

public class UIInfoLocation extends BaseActivity {

	private TabHost tabHost;
	/**
	 * selectedTabKey holds one of the four tab tags and decides which fields buildCoordinate
	 * reads. coordinateSummary is the text label built alongside the coordinate.
	 */
	String coordinateSummary, selectedTabKey;
	private EditText eastingInput, northingInput,
			degreeEastInput, minuteEastInput, secondEastInput,
			degreeNorthInput, minuteNorthInput, secondNorthInput,
			twdXInput, twdYInput,
			poleIdInput;
	Button searchButton;
	
	// ===== 方法組 ======
	public Coordinate buildCoordinate() {
		// Returns null when selectedTabKey matches no tab, or whatever the chosen CoordinateParser
		// method returns; the search button treats null as invalid input. Each branch also
		// overwrites coordinateSummary, so the label sent with a result matches the fields just
		// parsed. Example: easting 121.5 and northing 25.03 give "E 121.5, N 25.03".
		Coordinate coord = null;
		
		if (selectedTabKey.equals("tab_wgs84deg")) { // search 經緯度
			DebugUtil.trace();
			coord = CoordinateParser.parseDecimalPair(eastingInput.getText().toString(), northingInput.getText().toString());
			coordinateSummary = "E " + eastingInput.getText().toString() + ", N " + northingInput.getText().toString();
		} else if (selectedTabKey.equals("tab_wgs84deg_min_sec")) { // search 度分秒
			DebugUtil.trace();
			coord = CoordinateParser.parseDmsPair(degreeEastInput.getText().toString(), minuteEastInput.getText().toString(), secondEastInput.getText().toString(), degreeNorthInput.getText().toString(), minuteNorthInput.getText().toString(), secondNorthInput.getText().toString());
			coordinateSummary = "E " + degreeEastInput.getText().toString() + "° " + minuteEastInput.getText().toString() + "' " + secondEastInput.getText().toString() + "\", N " + degreeNorthInput.getText().toString() + "° " + minuteNorthInput.getText().toString() + "' " + secondNorthInput.getText().toString() + "\"";
		} else if (selectedTabKey.equals("tab_twd67")) { // search TWD67
			DebugUtil.trace();
			coord = CoordinateParser.parseCoordinatePair(twdXInput.getText().toString(), twdYInput.getText().toString());
			coordinateSummary = "X " + twdXInput.getText().toString() + ", Y " + twdYInput.getText().toString();
		} else if (selectedTabKey.equals("tab_pole_id")) { // search 電桿號碼
			DebugUtil.trace();
			coord = CoordinateParser.parseCodeCoordinate(poleIdInput.getText().toString());
			coordinateSummary = poleIdInput.getText().toString();
		}
		return coord;
	}

	// 讀取上次操作的分頁
	void loadSelectedTabKey() {
		selectedTabKey = SettingsStore.getLocationSearchSelTag(this);
	}

	// 選擇分頁
	public void selectTab(String tagName) {
		// tabHost is null until prepareLayout runs, and until then the call does nothing, not even
		// saving the tag. The tag must be a key of CoordinateParser.coordinateTypes, whose value
		// is the tab index.
		if (tabHost != null) {
			SettingsStore.setLocationSearchSelTag(this, tagName);
			tabHost.setCurrentTab((Integer) CoordinateParser.coordinateTypes.get(tagName));
		}
	}

	// 如果開啟電桿號碼查詢, 首先要釋出提示視窗
	static void openPoleIdPage(UIInfoLocation info) {
		info.launchFirstPoleIdIfAllowed();
	}

	private void launchFirstPoleIdIfAllowed() {
		// The intro screen clears the first-use flag in its own onCreate, so it opens only until
		// it has been shown once.
		if (SettingsStore.isFirstUsePoleId(UIInfoLocation.this))
			startActivity(new Intent(UIInfoLocation.this, UIInfoLocationFirstPoleID.class));
	}

	void showInvalidInputToast() {
		Toast.makeText(this, getString(Strings.input_hint_search_error), Toast.LENGTH_SHORT).show();
	}

	void showNotFoundToast() {
		// 不是台灣
		Toast.makeText(this, getString(Strings.msg_gps_out_of_range), Toast.LENGTH_LONG).show();
	}

	@Override
	public int getLayoutId() {
		return Layouts.layout_location;
	}

	@Override
	public String getActivityName() {
		return getString(Strings.title_location);
	}

	@Override
	public void prepareLayout() {
		super.prepareLayout();
		// layout
		tabHost = (TabHost) findViewById(Ids.tabhost_searchLocation);
		tabHost.setup();

		// tabs
		// customize selectedTabIndicator's UI and title text and style.
		// Tab 1
		final View tabView1 = LayoutInflater.from(this).inflate(Layouts.general_tab_layout, null);
		TextView tabText1 = (TextView) tabView1.findViewById(Ids.tabsText);
		tabText1.setText(Strings.title_location_point_lonlat);

		// Tab 2
		final View tabView2 = LayoutInflater.from(this).inflate(Layouts.general_tab_layout, null);
		TextView tabText2 = (TextView) tabView2.findViewById(Ids.tabsText);
		tabText2.setText(Strings.title_location_dms);

		// Tab 3
		final View tabView3 = LayoutInflater.from(this).inflate(Layouts.general_tab_layout, null);
		TextView tabText3 = (TextView) tabView3.findViewById(Ids.tabsText);
		tabText3.setText(Strings.title_location_fivemeters);

		// Tab 4
		final View tabView4 = LayoutInflater.from(this).inflate(Layouts.general_tab_layout, null);
		TextView tabText4 = (TextView) tabView4.findViewById(Ids.tabsText);
		tabText4.setText(Strings.title_location_roadid);
						
		// Adding the tabs in this order gives them indexes 0 to 3. These must agree with the
		// values in CoordinateParser.coordinateTypes that selectTab and the tab listeners use. The
		// tag strings must also match those tested in buildCoordinate.
		tabHost.addTab(tabHost.newTabSpec("tab_wgs84deg").setIndicator(tabView1)
				.setContent(Ids.tab_searchLatLng));
		tabHost.addTab(tabHost.newTabSpec("tab_wgs84deg_min_sec").setIndicator(tabView2)
				.setContent(Ids.tab_searchDegree));
		tabHost.addTab(tabHost.newTabSpec("tab_twd67").setIndicator(tabView3)
				.setContent(Ids.tab_searchTWD67));
		tabHost.addTab(tabHost.newTabSpec("tab_pole_id").setIndicator(tabView4)
				.setContent(Ids.tab_searchPoleId));

		eastingInput = (EditText) findViewById(Ids.eastE1);
		northingInput = (EditText) findViewById(Ids.northN1);
		degreeEastInput = (EditText) findViewById(Ids.E1Degree);
		minuteEastInput = (EditText) findViewById(Ids.E1Min);
		secondEastInput = (EditText) findViewById(Ids.E1Sec);
		degreeNorthInput = (EditText) findViewById(Ids.N1Degree);
		minuteNorthInput = (EditText) findViewById(Ids.N1Min);
		secondNorthInput = (EditText) findViewById(Ids.N1Sec);
		twdXInput = (EditText) findViewById(Ids.field_twd67_x);
		twdYInput = (EditText) findViewById(Ids.field_twd67_y);
		poleIdInput = (EditText) findViewById(Ids.field_search_pole_id);
		searchButton = (Button) findViewById(Ids.buttonSearchLocation);
	}

	@Override
	public void bindClickListeners() {

		/** This takes place when 搜尋 is clicked. */
		searchButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Coordinate pt = buildCoordinate();
				boolean bInside = false;
				// The Taiwan check runs only on a parsed point. Null leads to the invalid-input
				// toast, and a point outside gets the out-of-range toast.
				if (pt != null)
					bInside = AppUtils.isInTaiwan( GeoPoint.fromCoordinate(pt) );

				if (pt == null)
					showInvalidInputToast();
				else if (bInside) {
					Intent intent = PoiInfoActivity2.IntentFactory.createPositionIntent(UIInfoLocation.this, UIInfoLocationOrGPSPhotoInfo.class, GeoPoint.fromCoordinate(pt), coordinateSummary, 0);
					startActivity(intent);
				} else {
					// 不是台灣
					showNotFoundToast();
				}
			}
		});

		// Each tab indicator gets its own click listener, which records the tag and switches tabs
		// through selectTab.
		tabHost.getTabWidget().getChildAt((Integer) CoordinateParser.coordinateTypes.get("tab_wgs84deg")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 切換至 分頁1 : E, N 度(小數點)
				selectedTabKey = "tab_wgs84deg";
				selectTab(selectedTabKey);
			}
		});

		tabHost.getTabWidget().getChildAt((Integer) CoordinateParser.coordinateTypes.get("tab_wgs84deg_min_sec")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 切換至 分頁2 : E, N 度 分 秒
				selectedTabKey = "tab_wgs84deg_min_sec";
				selectTab(selectedTabKey);
			}
		});

		tabHost.getTabWidget().getChildAt((Integer) CoordinateParser.coordinateTypes.get("tab_twd67")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 切換至 分頁3 : X, Y 五米方格
				selectedTabKey = "tab_twd67";
				selectTab(selectedTabKey);
			}
		});

		tabHost.getTabWidget().getChildAt((Integer) CoordinateParser.coordinateTypes.get("tab_pole_id")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 切換至 分頁4 : 電桿號碼查詢(五米方格)
				openPoleIdPage(UIInfoLocation.this);
				selectedTabKey = "tab_pole_id";
				selectTab(selectedTabKey);
			}
		});
	}

	// ===== Activity ======
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadSelectedTabKey();
		// Keyboard focus starts on the easting field whichever tab is restored.
		showKeyboardDelayed(eastingInput);
	}
	
	@Override
    public void onPause() {
    	super.onPause();
    	hideKeyboard(eastingInput);
    }

	@Override
	public void onRestoreExtras(Bundle extras) {
	}

	@Override
	public void onResume() {
		super.onResume();
		// 回前面要記住剛剛選的是在哪一頁
		selectTab(selectedTabKey);
	}

}
