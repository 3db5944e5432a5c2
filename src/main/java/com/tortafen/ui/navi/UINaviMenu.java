/*
 * Shows the in-navigation menu screen: buttons that open search, settings, GPS status, route list
 * and voice screens, cancel or end guidance, and save the car's current road as a favorite. Most
 * click handlers first read engine state through ApiProxy_getInteger(10, 0) and pass it to
 * showAlertUnlessType before opening their screen. Button fields are bound in prepareLayout and
 * then read by onCreate, bindClickListeners and refreshButtons. Saving a road relies on the shared
 * fields matchResult, carPosition and positionCode. The match result is fetched first, and the car
 * position is derived from it, which may rewrite its road name. The name is then filled in and the
 * admin name looked up, and later dialog callbacks read those same fields. Voice search is gated
 * on audio permission, and the permission answer is routed back to checkPermissionAndStart.
 */
package com.tortafen.ui.navi;

import res.DrawableIds;
import app.res2.LayoutIds;
import app.res2.ResourceIds;
import res.StringIds;
import app.settings.NaviSettings;
import app.settings.RouteGuide;
import app.settings.SearchFacade;
import util.AppUtils;
import app.util.CategoryRegistry;
import app.util.AppDialogs;
import app.util.FavoriteManager;
import app.util.LoadCallback;
import app.util.NavigationHelper;
import app.util.PackageVariant;
import app.util.PermissionHelper;
import app.util.SettingsStore;

import favorites.FavoriteLookup;
import history.HistoryManager;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.tortafen.model.GeoPoint;
import com.tortafen.navi.jni.CitusApi;
import com.tortafen.navi.jni.EngineApi;
import com.tortafen.service.EngineTimer;
import com.tortafen.ui.BaseActivity;
import com.tortafen.ui.UIHome;
import com.tortafen.ui.UiGPSStatus;
import com.tortafen.ui.info.UIInfoGPSPhoto;
import com.tortafen.ui.info.UIInfoMain;
import com.tortafen.ui.info.UIInfoSearchKindResult;
import com.tortafen.ui.kmpt.UiKmptMain;
import com.tortafen.ui.settings.UIPrefSettingDefaultRoutingMode;
import com.tortafen.ui.settings.UISettingsTotalActivity;
import com.tortafen.vr.ui.VrVoiceMainActivity;
import com.tortafen.widget.DrawableButton;
import com.tortafen.widget.SettingsButtonWidget;

import java.util.ArrayList;

import kr.co.citus.engine.struct.IPOINT;
import kr.co.citus.engine.struct.MAP_MATCH_RESULT_INFO;
import kr.co.citus.engine.struct.RG_REMAIN_INFO;

public class UINaviMenu extends BaseActivity {

	/**
	 * Request code used both to ask for permission and to recognise the answer in
	 * onRequestPermissionsResult and onActivityResult.
	 */
	private static final int INTENT_PERMISSION = 105;

	DrawableButton toggleButton;
	DrawableButton infoButton;
	DrawableButton arrivalButton;
	DrawableButton placeInfoButton;
	DrawableButton voiceButton;

	SettingsButtonWidget routeSettingsButton;
	SettingsButtonWidget searchNearbyButton;
	SettingsButtonWidget searchAlongRouteButton;
	SettingsButtonWidget shareLocationButton;
	SettingsButtonWidget settingsButton;
	SettingsButtonWidget routeListButton;
	SettingsButtonWidget gpsStatusButton;
	SettingsButtonWidget kmptButton;

	SettingsButtonWidget routingModeButton;

	/**
	 * Favorite store assigned in onCreate; the save paths call it to update an existing record or
	 * add a new one.
	 */
	FavoriteManager naviManager;
	/**
	 * Set by the share flows before any dialog opens; dialog callbacks later read roadName and the
	 * position from these fields instead of recomputing them.
	 */
	MAP_MATCH_RESULT_INFO matchResult;
	GeoPoint carPosition;
	String positionCode;


	/**
	 * Called by startVoiceWithPermission when audio permission is missing; the answer comes back
	 * under INTENT_PERMISSION.
	 */
	private void requestLocationPermission() {
		PermissionHelper.requestPermissions(this, INTENT_PERMISSION);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The same id is matched in onOptionsItemSelected to open UIHome.
		setMenuResId(262144);

		// Dereferences the button fields, so prepareLayout must already have bound them.
		updateButtonVisibility();

		naviManager = FavoriteManager.getInstance(this);

		// Runs after naviManager is assigned because the dialog's callback path saves through it.
		autoShareIfEnabled();

		refreshButtons();
	}

	private void autoShareIfEnabled() {
		if (FavoriteManager.isDialogShowing()) {
			shareCurrentRoad(UINaviMenu.this);
		}
	}

	private void updateButtonVisibility() {
		final LinearLayout naviStatusLayout = (LinearLayout) findViewById(ResourceIds.navi_status_layout);

		// The engine state picks the button set. 0 shows only place info. 1 and 2 show info,
		// arrival and the status bar and differ only in the arrival label. Any other value leaves
		// visibility unchanged. Example: state 0 while RG_IsAble is true becomes 2, so the arrival
		// button shows the arrival title text.
		int caseNaviOn = EngineApi.ApiProxy_getInteger(10, 0);
		// While route guidance is active, treat the idle state as navigating
		if (EngineApi.RG_IsAble() && caseNaviOn == 0) {
			caseNaviOn = 2;
		}

		switch (caseNaviOn) {
			case 0:
				infoButton.setVisibility(View.GONE);
				arrivalButton.setVisibility(View.GONE);
				placeInfoButton.setVisibility(View.VISIBLE);
				naviStatusLayout.setVisibility(View.GONE);
				break;
			case 1:
				placeInfoButton.setVisibility(View.GONE);
				infoButton.setVisibility(View.VISIBLE);
				arrivalButton.setVisibility(View.VISIBLE);
				arrivalButton.setText(getString(StringIds.dialog_arrival_cancel));
				naviStatusLayout.setVisibility(View.VISIBLE);
				break;
			case 2:
				placeInfoButton.setVisibility(View.GONE);
				infoButton.setVisibility(View.VISIBLE);
				arrivalButton.setVisibility(View.VISIBLE);
				arrivalButton.setText(getString(StringIds.dialog_arrival_title));
				naviStatusLayout.setVisibility(View.VISIBLE);
				break;
		}

		/** 關於VR語音辨識功能是否顯示的部分 **/
		if (PackageVariant.isStoreBuild &&
				!PackageVariant.ChannelCheck.isNotStore(this)) {
			voiceButton.setVisibility(View.VISIBLE);
		} else {
			voiceButton.setVisibility(View.GONE);
		}
	}

	private boolean hasPhotoActivity() {
		return isCurrentClass(UIInfoGPSPhoto.class);
	}

	private String getNaviTitle() {
		return getString(StringIds.menu_department_road);
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		Intent intent = null;

		switch (item.getItemId()) {
			// Matches the id given to setMenuResId; CLEAR_TOP reuses an existing UIHome in the
			// task and drops the activities above it.
			case 262144:
				intent = new Intent(this, UIHome.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				return true;

			case android.R.id.home:
				intent = new Intent(this, MapViewActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void prepareLayout() {
		super.prepareLayout();

		routeSettingsButton = (SettingsButtonWidget) findViewById(ResourceIds.btn_route_settings);
		searchNearbyButton = (SettingsButtonWidget) findViewById(ResourceIds.btn_search_nearby);
		searchAlongRouteButton = (SettingsButtonWidget) findViewById(ResourceIds.btn_search_along_route);
		shareLocationButton = (SettingsButtonWidget) findViewById(ResourceIds.btn_share_location);
		settingsButton = (SettingsButtonWidget) findViewById(ResourceIds.btn_settings);
		toggleButton = (DrawableButton) findViewById(ResourceIds.btn_toggle);
		infoButton = (DrawableButton) findViewById(ResourceIds.btn_info);
		arrivalButton = (DrawableButton) findViewById(ResourceIds.btn_arrival);
		placeInfoButton = (DrawableButton) findViewById(ResourceIds.btn_place_info);
		routeListButton = (SettingsButtonWidget) findViewById(ResourceIds.btn_route_list);
		routingModeButton = (SettingsButtonWidget) findViewById(ResourceIds.btn_routing_mode);
		gpsStatusButton = (SettingsButtonWidget) findViewById(ResourceIds.btn_gps_status);
		voiceButton = (DrawableButton) findViewById(ResourceIds.btn_voice);
		kmptButton = (SettingsButtonWidget) findViewById(ResourceIds.btn_kmpt);
	}

	@Override
	public void bindClickListeners() {

		routeSettingsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Engine state is read fresh on each click, so the alert reflects the state at tap
				// time.
				int c = EngineApi.ApiProxy_getInteger(10, 0);

				showAlertUnlessType(getNaviTitle(), StringIds.area_nav_menu_route_settings, c);
				// Used as an index into the category list; openSearchResult starts nothing unless
				// the list has more than 10 entries.
				openSearchResult(10);
			}
		});

		searchNearbyButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int c = EngineApi.ApiProxy_getInteger(10, 0);

				showAlertUnlessType(getNaviTitle(), StringIds.area_nav_menu_search_nearby, c);
				openSearchResult(7);
			}
		});

		searchAlongRouteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int c = EngineApi.ApiProxy_getInteger(10, 0);
				showAlertUnlessType(getNaviTitle(), StringIds.area_nav_menu_search_along_route, c);
				openSearchResult(8);

			}
		});

		shareLocationButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// With a remaining count of zero, the button is only made unclickable and nothing
				// is saved.
				if(EngineTimer.getRemainingCount() == 0){
					shareLocationButton.setClickable(false);
				}else{
					int c = EngineApi.ApiProxy_getInteger(10, 0);

					showAlertUnlessType(getNaviTitle(), StringIds.area_nav_menu_share_location, c);

					// Order matters here. loadCarPosition reads matchResult and may overwrite its
					// road name and id, so fillRoadName must run after it to replace a missing
					// name.
					matchResult = fetchMatchResult();
					carPosition = loadCarPosition();
					matchResult = fillRoadName(matchResult);
					positionCode = SearchFacade.AdminAreas.adminNameOf(carPosition);

					// Only a failed update combined with a full store leads to the retry dialog. A
					// successful update or a store with room goes on to the edit dialog.
					if (!naviManager.updateFavoriteRecord(matchResult.roadName, "", carPosition) &&
							naviManager.isFull()) {
						showConfirmDialog();
					} else {
						shareCurrentRoad(UINaviMenu.this);
					}
				}
			}

			// The dialog's action runs onSaveSelected, which reads the shared fields set by the
			// click.
			void showConfirmDialog() {
				AppDialogs.createRetryDialog(UINaviMenu.this, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onSaveSelected();
					}
				}).show();
			}

			void onSaveSelected() {
				// Adds a new favorite only when no existing record was updated; the toast and exit
				// follow in both cases.
				if (!naviManager.updateFavoriteRecord(matchResult.roadName, "", carPosition)) {
					shareRoad();
				}
				showSavedToast();
				handleLoginOrExit();
			}

			void shareRoad() {
				// A non-empty admin name picks type 5 with the area marker; a null or empty one
				// picks type 4 with the default marker.
				if (positionCode != null && !positionCode.equals("")) {
					naviManager.addFavorite(UINaviMenu.this,
							matchResult.roadName,
							null,
							carPosition,
							null,
							5,
							BitmapFactory.decodeResource(getResources(), DrawableIds.marker_with_area),
							positionCode,
							hasPhotoActivity());
				} else {
					naviManager.addFavorite(UINaviMenu.this,
							matchResult.roadName,
							null,
							carPosition,
							null,
							4,
							BitmapFactory.decodeResource(getResources(), DrawableIds.marker_default),
							positionCode,
							hasPhotoActivity());
				}
			}

			void showSavedToast() {
				Toast.makeText(UINaviMenu.this, getString(StringIds.savefavorite_msg_saved), Toast.LENGTH_SHORT).show();
			}

			// Either shows the login dialog and keeps this screen open, or refreshes remote data
			// and closes this menu.
			void handleLoginOrExit() {
				if (NavigationHelper.shouldShowLoginDialog(UINaviMenu.this)) {
					NavigationHelper.showLoginDialogIfNeeded(UINaviMenu.this, 6, true);
				} else {
					NavigationHelper.refreshRemote(UINaviMenu.this, false);
					finish();
				}
			}

			MAP_MATCH_RESULT_INFO fetchMatchResult() {
				MAP_MATCH_RESULT_INFO info = new MAP_MATCH_RESULT_INFO();
				EngineApi.MM_GetResult(info);
				return info;
			}

			// Any null or empty road name ends up as the unknown-address string; for example,
			// roadName "" with kwt_roadId 0 becomes that text.
			MAP_MATCH_RESULT_INFO fillRoadName(MAP_MATCH_RESULT_INFO info) {
				if(info != null&&info.kwt_roadId ==0){
					if(info.roadName == null || (info.roadName != null && info.roadName.isEmpty())){
						info.roadName = getString(StringIds.unknown_address);
					}
				}

				if (info.roadName == null || info.roadName.length() == 0) {
					info.roadName = getString(StringIds.unknown_address);
				}

				return info;
			}


			// Uses the map-matched point when is_match is 1. Otherwise it falls back to the raw
			// car position and looks up a road name and id there with 50 as the third argument.
			// Coordinates are truncated to int and converted from map coordinates to WGS84.
			GeoPoint loadCarPosition() {
				double mx = matchResult.x;
				double my = matchResult.y;
				IPOINT carPos = EngineApi.SYS_GetCarPos();
				if (matchResult.is_match != 1) {
					mx = carPos.x;
					my = carPos.y;

					matchResult.roadName =
							EngineApi.SYS_GetRoadName((int) mx, (int) my, 50);
					matchResult.kwt_roadId =
							EngineApi.SYS_GetRoadId((int) mx, (int) my, 50);
				}
				return CitusApi.PROJ_MaptoWGS84((int) mx, (int) my);
			}

		});

		settingsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int c = EngineApi.ApiProxy_getInteger(10, 0);

				showAlertUnlessType(getNaviTitle(), StringIds.area_nav_menu_others, c);

				startActivity(new Intent(UINaviMenu.this, UISettingsTotalActivity.class));
			}
		});

		toggleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // Each tap flips the stored navigation-voice setting; no button state is changed
                // here.
                boolean voiceEnable  = NaviSettings.NavigationVoice.isNavigationVoiceEnabled(UINaviMenu.this);
                NaviSettings.NavigationVoice.saveNavigationVoiceEnabled(UINaviMenu.this, !voiceEnable);

			}
		});

		infoButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = UIInfoMain.createIntent(UINaviMenu.this);
				startActivity(intent);
			}
		});

		arrivalButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Remaining distance is read and logged before guidance is cancelled below, so it
				// comes from the still-active route.
				RG_REMAIN_INFO info = new RG_REMAIN_INFO();
				EngineApi.RG_GetRemainInfo(info);
				int remain_distance = info.dist;
				Bundle param = new Bundle();
				param.putBoolean("arrival_notice", true);
				param.putInt("remaining_distance", remain_distance);
				FirebaseAnalytics.getInstance(UINaviMenu.this).logEvent("naviArrival", param);

				int c = EngineApi.ApiProxy_getInteger(10, 0);
				// The extra engine command runs only in state 1, the state in which this button
				// carries the arrival-cancel label.
				if (c == 1) {
					EngineApi.ApiProxy_execute(16);
				}
				showAlertUnlessType(getNaviTitle(), StringIds.area_nav_menu_navi_status, c);
				// Clears the route, both option sets and the map's guide state, then marks the map
				// view ready and returns to it.
				RouteGuide.cancelRoute();
				RouteGuide.getPrimaryOptions()
						.reset();
				RouteGuide.getSecondaryOptions()
						.reset();
				MapViewActivity.GuideReset.reset();
				NaviSettings.markMapViewReady();

				Intent intent = new Intent(UINaviMenu.this, MapViewActivity.class);
				startActivity(intent);
			}
		});

		placeInfoButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int c = EngineApi.ApiProxy_getInteger(10, 0);
				showAlertUnlessType(getNaviTitle(), StringIds.area_nav_menu_place_info, c);
				Intent intent = new Intent(UINaviMenu.this, UIInfoMain.class);
				startActivity(intent);
			}
		});

		gpsStatusButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int c = EngineApi.ApiProxy_getInteger(10, 0);
				showAlertUnlessType(getNaviTitle(), StringIds.area_nav_menu_navi_gps_status, c);
				Intent intent = new Intent(UINaviMenu.this, UiGPSStatus.class);
				startActivity(intent);
			}
		});

		routeListButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int c = EngineApi.ApiProxy_getInteger(10, 0);
				showAlertUnlessType(getNaviTitle(), StringIds.area_nav_menu_navi_list, c);
				Intent intent = RouteListActivity.createIntent(UINaviMenu.this);
				startActivity(intent);
			}
		});

		voiceButton.setOnClickListener(view -> startVoiceWithPermission(view));


		kmptButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int c = EngineApi.ApiProxy_getInteger(10, 0);
				showAlertUnlessType(getNaviTitle(), StringIds.kmpt_name, c);

				Intent intent = new Intent(UINaviMenu.this, UiKmptMain.class);
				startActivity(intent);
			}
		});

		routingModeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = UIPrefSettingDefaultRoutingMode
						.createIntent(UINaviMenu.this, 3, false);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onRestoreExtras(Bundle bundle) {

	}

	/**
	 * A result under INTENT_PERMISSION re-runs the same check as onRequestPermissionsResult; other
	 * codes are ignored.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			case INTENT_PERMISSION:
				checkPermissionAndStart();
				break;

		}

	}

	private void startVoiceWithPermission(View v) {
		if (!PermissionHelper.hasAudioPermission(this)) {
			requestLocationPermission();
			return;
		}
		startVoiceSearch();
	}

	/**
	 * Starts voice search once audio permission is held; otherwise it shows the microphone
	 * rationale dialog with the same request code.
	 */
	private void checkPermissionAndStart() {
		if (PermissionHelper.hasAudioPermission(this)) {
			startVoiceSearch();
		} else {
			PermissionHelper.showRationaleDialog(this, false, INTENT_PERMISSION, StringIds.dialog_permission_reminder_microphone);
		}
	}

	public int getLayoutId() {
		// Picks one of four layouts, first by the channel check and then by demo mode, which means
		// a remaining count of zero. Example: a store channel with count 0 gets
		// activity_navi_menu_demo.
		boolean isDemoMode = EngineTimer.getRemainingCount() == 0;

		if (PackageVariant.ChannelCheck.isNotStore(this)) {
			if (isDemoMode) {
				return LayoutIds.activity_navi_menu_not_store_demo;
			} else {
				return LayoutIds.activity_navi_menu_not_store;
			}
		} else {
			if (isDemoMode) {
				return LayoutIds.activity_navi_menu_demo;
			} else {
				return LayoutIds.activity_navi_menu;
			}
		}
	}

	/**
	 * Gathers data in the same order as the share button, then opens the edit dialog with the road
	 * name. Its onCompleted does nothing; only onFailed, with the entered name, continues to save,
	 * toast and exit.
	 */
	private void shareCurrentRoad(Context context) {
		matchResult = fetchMatchResult();
		carPosition = fetchCarPosition();
		matchResult = fillRoadName(matchResult);

		positionCode = SearchFacade.AdminAreas.adminNameOf(carPosition);

		FavoriteManager.showEditDialog(context, matchResult.roadName, new LoadCallback() {
			@Override
			public void onCompleted() {

			}

			@Override
			public void onFailed(String name) {
				onShareFinished(name);
			}
		});
	}

	private void showVrVoice() {
		boolean patchVoiceTab = SettingsStore.isShowVrIntroduce(getApplicationContext());
		startActivity(VrVoiceMainActivity.createIntent(getApplicationContext(), patchVoiceTab));
	}

	/**
	 * Mirrors onSaveSelected but adds the favorite under the name returned by the dialog rather
	 * than the road name.
	 */
	void onShareFinished(String name) {
		if (!naviManager.updateFavoriteRecord(matchResult.roadName, "", carPosition)) {
			sendShareMessage(name);
		}
		showToast();
		finishWithFlow();
	}

	MAP_MATCH_RESULT_INFO fetchMatchResult() {
		MAP_MATCH_RESULT_INFO info = new MAP_MATCH_RESULT_INFO();
		EngineApi.MM_GetResult(info);
		return info;
	}

	MAP_MATCH_RESULT_INFO fillRoadName(MAP_MATCH_RESULT_INFO info) {
		if(info != null&&info.kwt_roadId ==0){
			if(info.roadName == null || (info.roadName != null && info.roadName.isEmpty())){
				info.roadName = getString(StringIds.unknown_address);
			}
		}

		if (info.roadName == null || info.roadName.length() == 0) {
			info.roadName = getString(StringIds.unknown_address);
		}

		return info;
	}

	/**
	 * Same fallback as loadCarPosition; it reads matchResult, so fetchMatchResult must have run
	 * first.
	 */
	GeoPoint fetchCarPosition() {
		double mx = matchResult.x;
		double my = matchResult.y;
		IPOINT c = EngineApi.SYS_GetCarPos();
		if (matchResult.is_match != 1) {
			mx = c.x;
			my = c.y;

			matchResult.roadName = EngineApi.SYS_GetRoadName((int) mx, (int) my, 50);
			matchResult.kwt_roadId = EngineApi.SYS_GetRoadId((int) mx, (int) my, 50);
		}
		return CitusApi.PROJ_MaptoWGS84((int) mx, (int) my);
	}

	void finishWithFlow() {
		if (NavigationHelper.shouldShowLoginDialog(this)) {
			NavigationHelper.showLoginDialogIfNeeded(this, 6, true);
		} else {
			NavigationHelper.refreshRemote(this, false);
			finish();
		}
	}

	void showToast() {
		Toast.makeText(this, getString(StringIds.savefavorite_msg_saved), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Same marker choice as shareRoad: a non-empty admin name means type 5 with the area marker,
	 * otherwise type 4 with the default marker.
	 */
	void sendShareMessage(String name) {
		if (positionCode != null && !positionCode.equals("")) {
			naviManager.addFavorite(this, name, null, carPosition, null, 5, BitmapFactory.decodeResource(getResources(), DrawableIds.marker_with_area), positionCode, hasPhotoActivity());
		} else {
			naviManager.addFavorite(this, name, null, carPosition, null, 4, BitmapFactory.decodeResource(getResources(), DrawableIds.marker_default), positionCode, hasPhotoActivity());
		}
	}

	public String getActivityName() {
		return getString(StringIds.menu_go_home);
	}

	/**
	 * nMenuId indexes the registry's category list; an out-of-range id or a null registry returns
	 * without opening anything. The result screen receives the category name and the current map
	 * point. It also gets a flag that is true when the name is a favorite or a history entry.
	 */
	public void openSearchResult(int nMenuId) {

		// Hook that runs before any lookup, even when nothing opens; it is empty here.
		onSearchStarted(nMenuId);

		CategoryRegistry registry = CategoryRegistry.getInstance(getApplicationContext());
		if (registry == null)
			return;

		ArrayList<CategoryRegistry.Category> categories = registry.getCategories();

		if (nMenuId < categories.size()) {
			String sSetTitleName = categories.get(nMenuId).categoryName;

			final Point mapPoint = AppUtils.getCurrentMapPoint(this);
			final int mapX = mapPoint.x;
			final int mapY = mapPoint.y;

			boolean bIsFavorite = FavoriteLookup.getInstance().isFavorite(this, sSetTitleName);
			boolean bIsHistory = HistoryManager.getInstance().isHistory(this, sSetTitleName);

			Intent intent = UIInfoSearchKindResult.IntentFactory.newKindIntent(this, sSetTitleName, mapX, mapY, bIsFavorite || bIsHistory);
			intent.putExtra("set_title_name", sSetTitleName);

			startActivity(intent);
		}
	}

	public void onSearchStarted(int nMenuId) {
	}

	private void startVoiceSearch() {
		showAlertByTitle(getNaviTitle(), StringIds.area_menu_switcher_voice);

		// A VPN only triggers a hint and lets the flow continue. A missing network or an
		// unavailable speech recogniser ends the flow with a toast.
		if (AppUtils.isVpnConnected(this)) {
			AppUtils.showLongToastAsync(this, getString(StringIds.vpn_on_hint));
		}

		if (!AppUtils.isNetworkConnected(this)) {
			Toast.makeText(this, StringIds.error_connection, Toast.LENGTH_LONG).show();
			return;
		}

		if (!SpeechRecognizer.isRecognitionAvailable(this)) {
			AppUtils.showLongToastAsync(this, getString(StringIds.vr_voice_support_notice));
			return;
		}

		showVrVoice();
	}

	/**
	 * Hides the right-hand icon on each settings button; it is called from onCreate once the
	 * layout is bound.
	 */
	private void refreshButtons() {
		routeSettingsButton.hideRightIcon();
		searchNearbyButton.hideRightIcon();
		searchAlongRouteButton.hideRightIcon();
		shareLocationButton.hideRightIcon();
		settingsButton.hideRightIcon();
		routingModeButton.hideRightIcon();
		routeListButton.hideRightIcon();
		gpsStatusButton.hideRightIcon();
		kmptButton.hideRightIcon();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Any other request code is handled only by super.
		switch (requestCode) {
			case INTENT_PERMISSION:
				checkPermissionAndStart();
				break;
		}
	}
}
