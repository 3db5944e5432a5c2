/*
 * Shows gas stations from a search result as marks on the native map and details the selected one
 * in an info overlay. onRestoreExtras turns the passed NDB_RESULT list into PoiInfo entries, and
 * onCreate either picks the first entry or takes the selection retained over recreation. Marks are
 * drawn once the surface exists and again on resume, with the selected station drawn last with its
 * selected flag; a long press picks another. The save menu item requests station data through
 * HistoryManager, whose callback switches the menu and redraws. Zoom and menu mode live in static
 * fields, so they carry over between instances.
 */
package com.tortafen.ui;

import app.base.ActionMenuHelper;

import app.json.request.RoadListRequest;

import app.res2.DrawableRes;
import app.res2.LayoutIds;
import app.res2.ResourceIds;
import app.res2.ResourceIds2;

import app.search.IconCache;

import app.settings.SearchFacade;
import app.settings.SearchFacade.AdminAreas;

import app.util.AppConfig;
import util.AppUtils;
import app.util.CategoryRegistry;
import app.util.FormatUtils;
import location.CurrentLocation;
import app.util.PoiItemView;

import com.tortafen.model.FavoriteItem;
import com.tortafen.model.GasStationInfo;
import com.tortafen.model.MapPickInfoCopy;
import com.tortafen.model.PoiInfo;
import com.tortafen.navi.jni.CitusApi;
import com.tortafen.navi.jni.EngineApi;
import com.tortafen.ui.info.MapSurfaceActivity;

import history.HistoryManager;

import android.app.ActionBar;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import kr.co.citus.engine.struct.NDB_POI_BODY_INFO;
import kr.co.citus.engine.struct.NDB_RESULT;

/**
 * Shows the gas stations of a search result on the map.
 */
public class UIGasStationMap extends MapSurfaceActivity {

	public static final Boolean debugEnabled = AppConfig.debug;

	/**
	 * Current pick; its sourceIndex is an index into resultList.
	 * onRetainCustomNonConfigurationInstance returns it so it survives recreation.
	 */
	MapPickInfoCopy   selectedResult;

	/**
	 * Entries as received in the extras, sent along by requestSave; resultList holds the same
	 * entries converted, in the same order.
	 */
	ArrayList<NDB_RESULT> rawResultList;
	/** List of POI */
	ArrayList<PoiInfo>  resultList;
	/**
	 * Favorites from HistoryManager, looked up by ub code, with values cast to GasStationInfo.
	 */
	HashMap    favoriteMap;

	/**
	 * Static, so shared by all instances and kept over recreation. savedZoom is -1 until addMarks
	 * captures a zoom; menuMode is 512 or 516 and selects the options menu.
	 */
	static int savedZoom, menuMode;

	/**
	 * Reassigned for each station in addMarks, so afterwards it holds only the last converted
	 * brand code.
	 */
	int brandCode;
	String 	kindName;
	/**
	 * True between surfaceCreated and surfaceDestroyed; onResume redraws marks only while it is
	 * set.
	 */
	boolean surfaceReady;

	/**
	 * Drives the progress indicator for requestSave. On success it reloads favorites, switches to
	 * menu 512 and redraws the marks; on failure it shows the network error.
	 */
	HistoryManager.LoadListener searchCallback = new HistoryManager.LoadListener() {
		@Override
		public void onFailed() {
			setProgressBarIndeterminate(false);
			setProgressBarIndeterminateVisibility(false);
			Toast.makeText(UIGasStationMap.this, ResourceIds2.networkErrorMsg, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onLoaded() {
			setProgressBarIndeterminate(false);
			setProgressBarIndeterminateVisibility(false);
			favoriteMap = HistoryManager.getInstance().getFavoriteMap();
			menuMode = 512;
			updateMenu(menuMode);
			drawMarks(menuMode);
		}

		@Override
		public void onStart() {
			setProgressBarIndeterminate(true);
			setProgressBarIndeterminateVisibility(true);
		}
	};

	/**
	 * Returns the selection retained over a restart.
	 */
	private MapPickInfoCopy restoreSelection(Bundle savedInstanceState) {
		// Uses the retained object only when it is a MapPickInfoCopy. Otherwise it falls back
		// to the current selectedResult.
		if (savedInstanceState == null) {
			// No saved state, or nothing retained, gives no selection, so drawMarks hides the mark
			// menu.
			return null;
		}
		if (getLastCustomNonConfigurationInstance() == null) {
			return null;
		}
		MapPickInfoCopy tmpResult = null;
		try {
			tmpResult = (MapPickInfoCopy) getLastCustomNonConfigurationInstance();
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
		if (tmpResult != null) {
			return tmpResult;
		}
		return selectedResult;
	}


	private void showInfoOverlay() {
		// The overlay appears only after selectItem has cached a ub code and a selection exists.
		if (pickHandler.cachedAddress!=null && selectedResult!=null) {
			pickHandler.rootLayout.setVisibility(View.VISIBLE);
		}
	}

	private void updateInfoTexts() {
		String fromName    = getFromName();
		String destAddress = getKeyword();
		String distanceStr = getDistanceText();

		//Bind source data to views.
		pickHandler.titleView.setText(fromName);
		pickHandler.addressView.setText(destAddress);
		pickHandler.distanceView.setText(distanceStr) ;
	}


	void clearMapFlag() {
		CitusApi.Map.clearFlag();
	}

	String getNameOf(PoiInfo poiInfo) {
		String name;
		// A non-empty tel is used as the name; otherwise the text comes from getAddressText.
		if (poiInfo.tel != null && poiInfo.tel.length() > 0) {
			name = poiInfo.tel;
		} else {
			name = getAddressText(poiItem);
		}
		return name;
	}

	void loadFavorites() {
		favoriteMap = HistoryManager.getInstance().getFavoriteMap();
	}

	String getDistanceText() {

		String distanceStr = "";
		// POI mode uses the stored distance; with a map position the distance from the last known
		// location is computed; otherwise the text stays empty.
		if (isPoiMode()) { //Use distance in PoiInfo.
			distanceStr = FormatUtils.formatDistance(poiItem.result.distance);
		} else if (wgs84Position != null) { //Position on map.
			distanceStr = FormatUtils.formatDistance(
					CitusApi.calcDistanceByWGS84(CurrentLocation.getLastPosition(this), wgs84Position));
		}
		return distanceStr;
	}

	String getAddressText(PoiInfo poiInfo) {

		// A tel text containing a comma is kept as is. Otherwise the zip code replaces it unless
		// AdminAreas sees it as a postal code, and the result goes through AdminAreas.formatAdmin.
		String address = poiItem.tel;

		if (address == null || !address.contains(",")) {
			if (!AdminAreas.isPostalCode(address)) {
				try {
					address = poiItem.zipCode;
				}catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
			address = AdminAreas.formatAdmin(address);
		}

		return address;
	}

	void hideGasMarkMenu() {
		overlayLayout.setVisibility(View.INVISIBLE);
	}


	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		return selectedResult;
	}

	void buildSelection() {
		// Requires a non-empty resultList, since entry 0 becomes the default selection.
		PoiInfo targetPoi = resultList.get(0);

		selectedResult = new MapPickInfoCopy();
		selectedResult.map_x = targetPoi.result.x;
		selectedResult.map_y = targetPoi.result.y;
		selectedResult.name = targetPoi.title;
		selectedResult.sourceIndex = 0; //Select the first one.
		targetName = selectedResult.name;
	}

	void initDefaults() {
		if (debugEnabled) {
		}
		// Forces addMarks to capture a fresh zoom on the first draw.
		savedZoom = -1;

		buildSelection();
		// Without favorites the save menu 516 is shown; with them, menu 512.
		if (favoriteMap == null) {
			menuMode = 516;
		} else {
			menuMode = 512;
		}
	}


	void drawMarks(int mode) {
		if (debugEnabled) {
		}
		// After drawing, the selected entry's details load again, or the overlay is hidden when
		// nothing is selected.
		addMarks(mode);
		if (BaseActivity.isNotNull(selectedResult)) {
			selectItem(selectedResult.sourceIndex);
		} else {
			hideGasMarkMenu();
		}
	}


	void saveZoom() {
		savedZoom = CitusApi.Map.getZf();
	}

	void addMarks(int mode) {

		// -1 means nothing is selected, so every station is added unselected.
		int selectedIndex = selectedResult == null ? -1 : selectedResult.sourceIndex;
		int selectedBrand = 0, selectedX = 0, selectedY = 0;



		CitusApi.Map.clearGasStationMark();

		HashMap favoriteMap = HistoryManager.getInstance().getFavoriteMap();

		// Walks from the last index down to 0, converting each brand code and adding every
		// unselected station with its list index. onLongPressMove uses that index from a pick to
		// select the entry in resultList.
		for (int index=resultList.size()-1; index>=0 ; index--) {
			PoiInfo targetPoi = resultList.get(index);
			brandCode = CategoryRegistry.mapTypeCode(resultList.get(index).result.brd_code);

			if (favoriteMap != null && favoriteMap.get(targetPoi.getUbCode()) != null) {
				GasStationInfo favInfo = (GasStationInfo) favoriteMap.get(targetPoi.getUbCode());

			}

			if (index == selectedIndex) { //The selected one is added after the loop.
				selectedBrand = brandCode; selectedX = targetPoi.result.x; selectedY = targetPoi.result.y;
				targetName = targetPoi.title;
			} else {
				CitusApi.Map.addGasStationMark(index, brandCode, targetPoi.result.x, targetPoi.result.y, false);
			}
		}
		//Add the selected one last, marked as selected.
		if (selectedIndex >= 0) {
			CitusApi.Map.addGasStationMark(selectedIndex, selectedBrand, selectedX, selectedY, true);
		}

		// Fits all marks first; the first draw saves that fitted zoom, and later draws reset to
		// savedZoom, which updateTouchState refreshes after touches. Example: with savedZoom -1,
		// the fitted zoom is saved and set again unchanged.
		CitusApi.Map.zoomAllGasStationMark();
		if (savedZoom < 0) {
			saveZoom();
		}

		CitusApi.Map.setZf(savedZoom);
	}

	void showInfoView() {
		overlayLayout.setVisibility(View.VISIBLE); //Set InfoPanel visible
		showInfoOverlay();
	}

	void requestSave() {
		// Without a network connection nothing is requested and only the error is shown.
		if (!AppUtils.isNetworkConnected(this)) {
			Toast.makeText(this, ResourceIds2.networkErrorMsg, Toast.LENGTH_SHORT).show();
			return;
		}

		// One RoadItem per station, built from its body info ub code and road id in resultList
		// order; the raw list goes along, and searchCallback reports progress and outcome.
		ArrayList<RoadListRequest.RoadItem> ubInfoList = new ArrayList<RoadListRequest.RoadItem>();
		for(PoiInfo tmpPoi : resultList) {
			NDB_POI_BODY_INFO bodyInfo = tmpPoi.bodyInfo;
			ubInfoList.add(new RoadListRequest.RoadItem(bodyInfo.ubcode, bodyInfo.roadid_and_se));
		}
		HistoryManager.getInstance().requestStations(this, ubInfoList, rawResultList, searchCallback);
	}


	public void updateImage() {

		// Precedence: an explicit bitmap, then a resource id other than -1, then a cached kind
		// icon, then the selected or plain center icon. onBeforePick resets the first two, so each
		// new pick starts at the cache lookup.
		if (icon != null) {
			pickHandler.iconView.setImageBitmap(icon);
		} else if (iconDisplayType != -1) {
			pickHandler.iconView.setImageResource(iconDisplayType);
		} else {
			Bitmap kindIcon = null;
			if (poiItem != null && poiItem.kindInfo != null) {
				kindIcon = IconCache.iconOrFallback(poiItem.kindInfo.kind_code, poiItem.result.brd_code);
			}

			if (kindIcon != null) {
				pickHandler.iconView.setImageBitmap(kindIcon);
			} else if (BaseActivity.isNotNull(selectedResult)) {
				pickHandler.iconView.setImageResource(DrawableRes.ico_center_selected);
			} else {
				pickHandler.iconView.setImageResource(DrawableRes.ico_center);
			}
		}
	}

	public void selectItem(int selectedIndex) {

		// A negative index or missing list leaves everything unchanged.
		if (selectedIndex < 0 || resultList == null || resultList.get(selectedIndex) == null) {
			if (debugEnabled) {
			}
			new StringBuilder().append("Invalid selectedIndex:").append(selectedIndex);
			return; //Invalid
		}
		// Clears the previous pick's icon and data first, so refreshInfo starts from this station.
		onBeforePick();

		PoiInfo targetPoi = resultList.get(selectedIndex);
		if (AppUtils.isListNotEmpty(targetPoi.getUbCode())) {
			pickHandler.cachedAddress = targetPoi.getUbCode();

			// Looks the station up again by its ub code and builds the detail from the first
			// match.
			ArrayList<NDB_RESULT> poiSet = SearchFacade.searchByUbcode(targetPoi.getUbCode());
			wgs84Position = null; // Clear this from previous Search

			dataDisplayType = 0;
			ndbResult = poiSet.get(0);
			poiItem = SearchFacade.buildDetail(ndbResult);
			// A favorite entry for this ub code supplies the subtitle from its title and summary.
			if (favoriteMap!=null && favoriteMap.get(pickHandler.cachedAddress) != null) {
				GasStationInfo info = (GasStationInfo) favoriteMap.get(pickHandler.cachedAddress);
				pickHandler.setSubtitle(info.getTitle(), info.getSummary(this));
			}

			// The memo saved here is what getFromName returns first.
			settings.setMemo(poiItem.title);

			refreshInfo();
			showInfoView();

		} else {
			if (debugEnabled) {
			}
			new StringBuilder().append("Invalid selectedIndex:").append(selectedIndex);
			return; //Invalid
		}
	}


	public void updateMenu(int menuId) {
		// Before the options menu exists nothing happens; otherwise its items are rebuilt for the
		// given id.
		if (optionsMenu != null) {
			optionsMenu.clear();
			setMenuResId(menuId);
			ActionMenuHelper.addActionItems(optionsMenu, menuId);
		}
	}

	void refreshInfo() {
		updateInfoTexts();
		updateImage();

		setupButton(leftButton);
	}

	void applyTitle() {
		// kindName comes from the extras; without it the title is left unchanged.
		if (kindName != null) {
			setTitle(kindName);
		}
	}


	@Override
	public FavoriteItem getFavItem() {
		return new FavoriteItem(poiItem);
	}

	@Override
	public String getContentId() {
		return null;
	}

	/**
	 * Resets the pick state; -1 marks the absence of an icon resource for updateImage.
	 */
	@Override
	public void onBeforePick() {
		icon = null;
		iconDisplayType = -1;
		ndbResult = null;
		poiItem = null;
	}

	@Override
	public void prepareLayout() {
		// After the base layout is ready, binds the overlay and the info views inside infoRoot
		// that the pick methods fill.
		super.prepareLayout();

		ViewGroup root  = (ViewGroup) findViewById(ResourceIds.infoRoot);
		overlayLayout = (LinearLayout) findViewById(ResourceIds.overlay);

		pickHandler = PoiItemView.bindBasicViews(getApplicationContext(), root);
	}

	@Override
	protected String getKeyword() {

		String keyword = "";

		// Later checks override earlier ones, so a POI name beats the admin name used for a
		// position or favorite data.
		if (isPositionMode()) {
			keyword = AdminAreas.adminNameOf(wgs84Position);
		}
		if (hasFavData()) {
			keyword = AdminAreas.adminNameOf(wgs84Position);
		}
		if (isPoiMode()) {
			keyword = getNameOf(poiItem);
		}

		return keyword;
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		final ActionBar actionBar = getActionBar();
		// Without an action bar there are no tabs to remove.
		if (actionBar == null) {
			return;
		}
		actionBar.removeAllTabs();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Favorites load before initDefaults, which picks the menu mode from them.
		loadFavorites();

		CitusApi.Map.pauseMoveCenter();

		// A fresh start selects the first result; a recreated one restores the retained selection,
		// while savedZoom and menuMode keep their static values.
		if (savedInstanceState == null) {
			initDefaults();
		} else {
			selectedResult = restoreSelection(savedInstanceState);
		}

		setMenuResId(menuMode);
		applyTitle();
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		super.onOptionsItemSelected(item);

		// Item 512 closes the screen and 516 requests station data; every item returns true.
		switch (item.getItemId()) {
			case 512: {
				finish();
				break;
			}
			case 516: {
				menuMode = 516;
				requestSave();
			}
		}
		return true;
	}


	@Override
	public void onPause() {
		super.onPause();
		// Marks are cleared here, so onResume or surfaceCreated must draw them again; the engine's
		// map move mode is then set and UI_GoCurrent is called.
		CitusApi.Map.clearGasStationMark();
		EngineApi.UI_SetMapMoveMode((byte) 0, true, true);
		EngineApi.UI_GoCurrent();
	}


	@Override
	protected void onResume() {
		super.onResume();
		if (debugEnabled) {
		}
		updateMenu(menuMode);
		// Drawing needs the surface; before surfaceCreated runs, the marks are drawn there
		// instead.
		if (surfaceReady) {
			drawMarks(menuMode);
		}
	}


	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onRestoreExtras(Bundle bundle) {
		// A missing or empty list leaves resultList unset. Otherwise each NDB_RESULT is converted
		// in order, so index i in resultList matches index i in rawResultList.
		if (bundle == null) {
			return;
		}
		kindName = bundle.getString("kind_name", null);

		if (bundle.getSerializable("dbKindResultList") != null) {
			rawResultList = (ArrayList<NDB_RESULT>) bundle.getSerializable("dbKindResultList");
			if (rawResultList == null || rawResultList.size() == 0) {
				return;
			}

			resultList  = new ArrayList<PoiInfo>(); // Convert
			for (NDB_RESULT result: rawResultList) {
				PoiInfo tmpPoi = SearchFacade.buildDetail(result);
				resultList.add(tmpPoi);
			}
		}
	}

	@Override
	protected boolean shouldRequestWindowFeature() {
		return true;
	}


	@Override
	public int getLayoutId() {
		return LayoutIds.mapLayout;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		EngineApi.MV3D_OnSurfaceChanged(holder.getSurface(), width, height);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The engine receives the surface before surfaceReady is set and the marks are drawn.
		EngineApi.MV3D_OnSurfaceCreated(holder.getSurface());
		surfaceReady = true;


		drawMarks(menuMode);

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared before the engine releases the surface, so onResume no longer draws on it.
		surfaceReady = false;
		EngineApi.MV3D_OnSurfaceDestroyed(holder.getSurface());
	}

	@Override
	public void refreshMap() {}

	@Override
	public String getActivityName() {
		return "";
	}

	@Override
	public void onLongPressMove(int x, int y) {

		// A negative index means no station was hit, and the press is ignored. Otherwise the pick
		// becomes the selection with that index, its details load, and the map flag is cleared.
		int currentSelected = CitusApi.Map.getGasStationResultOnPick(x, y);
		if (debugEnabled) {
		}
		new StringBuilder().append("currentSelected:").append(currentSelected);

		if (currentSelected < 0) {
			return;
		}

		pickInfo = CitusApi.getPickOnMap(x, y);
		selectedResult = new MapPickInfoCopy(pickInfo);
		selectedResult.sourceIndex = currentSelected;

		selectItem(currentSelected);
		clearMapFlag();
	}

	@Override
	protected void pauseEngine() {
		EngineApi.MV3D_WaitRendering(true);
	}

	@Override
	protected void resumeEngine() {
		EngineApi.MV3D_WaitRendering(false);
	}

	@Override
	protected String getFromName() {
		// A memo saved by selectItem comes first; otherwise the POI title in POI mode, or else
		// targetName.
		String fromName = settings.getMemo();
		if (fromName != null && fromName.length() > 0) {
			return fromName;
		}
		if (isPoiMode()) {
			fromName = poiItem.title;
		} else {
			fromName = targetName;
		}
		return fromName;
	}

	@Override
	protected void onTouchDown() {
		CitusApi.Map.clearFlag();
	}

	@Override
	protected void updateTouchState(boolean resumeEngine) {
		super.updateTouchState(resumeEngine);
		// Saves the current zoom so the next addMarks returns to it. When resumeEngine is true the
		// selection is dropped, which hides the overlay.
		saveZoom();

		if (resumeEngine) {
			selectedResult = null;
		}
		if (selectedResult != null) {
			showInfoView(); // show info panel
		} else {
			hideGasMarkMenu();
		}

	}

}
