/*
 * Lets the user pick a routing mode and a vehicle type for one route part, and replan with them.
 * The part comes from the launch extras. onRestoreExtras reads the part index, initKeysAndTitle
 * picks the preference keys for that part, and initContent loads the stored values into six radio
 * buttons and the vehicle button. Each radio handler and the vehicle dialog then write back under
 * those keys. For parts above 0 the action item runs applyRoutingMode, which sets the global part
 * index, replans in the background and then either returns the part index or, for part 3, reopens
 * the map.
 */
package com.tortafen.ui.settings;

import app.base.ActionMenuHelper;

import app.res2.LayoutIds;
import app.res2.ResourceIds;
import app.res2.ResourceIds2;

import app.settings.NaviAsyncTask;
import app.settings.PartIndexHolder;
import app.settings.ResultCode;
import app.settings.RouteGuide;

import util.AppUtils;
import app.util.SettingsStore;

import map.vehicle.VehicleCode;
import map.vehicle.VehicleTypes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.tortafen.navi.jni.CitusApi;
import com.tortafen.ui.BaseCommonActivity;
import com.tortafen.ui.navi.MapViewActivity;
import com.tortafen.ui.navi.RouteActivity;
import com.tortafen.widget.SettingsButtonWidget;
import com.tortafen.widget.SettingsRadioButtonWidget;
import com.tortafen.widget.SettingsRadioGroupWidget;

import java.util.concurrent.Executors;

public class UIPrefSettingDefaultRoutingMode extends BaseCommonActivity {
	private final String logTag = "RoutingMode";

	/**
	 * These keys are static and initKeysAndTitle reassigns them, so they name the preferences of
	 * the most recently initialised part in every instance and in the static getters the
	 * background task uses.
	 */
	private static String routingModeKey = "routingMode";
	private static String vehicleTypeKey = "vehicleType";
	private static String avoidCostRoadKey = "avoidCostRoad";
	/**
	 * Keys of the part that PartIndexHolder reports as in use. initModeKeys fills them, and
	 * initContent reads them only when this screen edits part 3.
	 */
	private String currentRoutingModeKey;
	private String currentVehicleTypeKey;
	private String currentAvoidCostRoadKey;
	/**
	 * Extra name used both for the part index passed in by createIntent and for the part index
	 * returned in applyRoutingMode's result intent.
	 */
	public static String newRouteIndexKey = "newRouteIdx";
	/**
	 * True when opened from settings; the home button then restarts UISettingsTotalActivity
	 * instead of just finishing.
	 */
	private boolean parentFromSetting;

	/**
	 * Part index edited by this screen. A missing extra gives 0, and 1 to 3 select the suffixed
	 * keys.
	 */
	private int routingModeIndex;
	/**
	 * Position of the chosen vehicle in VehicleTypes.getAbbreviations, set by updateVehicleType;
	 * it is passed as the VehicleCode for replanning and stored as the vehicle mark.
	 */
	private int selectedVehicleIndex;

	SettingsButtonWidget vehicleTypeButton;
	SettingsRadioGroupWidget routingModeGroup;
	SettingsRadioButtonWidget defaultOptionRadio, option1Radio, option2Radio,
			option3Radio, option4Radio, avoidCostRadio;

	/**
	 * Each radio handler ignores the uncheck event, so only the newly checked button writes. It
	 * then unchecks the rest of the group and stores a routing mode plus the avoid-cost flag.
	 * Option 2 stores mode 4 with the flag off.
	 */
	private void onOption2Checked(CompoundButton buttonView,
			boolean isChecked) {
		if (!isChecked)
			return;

		routingModeGroup.setOtherRadioButtonUncheck(2);

		int mode = 4;

		SettingsStore.setIntPreference(routingModeKey, mode);
		SettingsStore.setBooleanPreference(avoidCostRoadKey, false);
	}

	/**
	 * Option 3 stores mode 5, which initContent maps back to this button.
	 */
	private void onOption3Checked(CompoundButton buttonView,
			boolean isChecked) {
		if (!isChecked)
			return;

		routingModeGroup.setOtherRadioButtonUncheck(3);

		int mode = 5;
		SettingsStore.setIntPreference(routingModeKey, mode);
		SettingsStore.setBooleanPreference(avoidCostRoadKey, false);
	}

	/**
	 * Option 4 stores mode 2, so button order does not follow the mode numbers.
	 */
	private void onOption4Checked(CompoundButton buttonView,
			boolean isChecked) {
		if (!isChecked)
			return;

		routingModeGroup.setOtherRadioButtonUncheck(4);

		int mode = 2;

		SettingsStore.setIntPreference(routingModeKey, mode);
		SettingsStore.setBooleanPreference(avoidCostRoadKey, false);
	}

	/**
	 * Shares mode 0 with the default option and differs only by setting the avoid-cost flag, which
	 * initContent uses to tell the two apart.
	 */
	private void onAvoidCostChecked(CompoundButton buttonView,
			boolean isChecked) {
		if (!isChecked)
			return;

		routingModeGroup
				.setOtherRadioButtonUncheck(5);

		int mode = 0;
		SettingsStore.setIntPreference(routingModeKey, mode);
		SettingsStore.setBooleanPreference(avoidCostRoadKey, true);
	}

	/**
	 * Option 1 stores mode 1 with the avoid-cost flag off.
	 */
	private void onOption1Checked(CompoundButton buttonView,
			boolean isChecked) {
		if (!isChecked)
			return;

		routingModeGroup.setOtherRadioButtonUncheck(1);

		int mode = 1;
		SettingsStore.setIntPreference(routingModeKey, mode);
		SettingsStore.setBooleanPreference(avoidCostRoadKey, false);
	}

	/**
	 * Stores mode 0 with the flag off, the same pair initContent reads back as the default option.
	 */
	private void onDefaultOptionChecked(CompoundButton buttonView,
			boolean isChecked) {

		if (!isChecked)
			return;

		routingModeGroup.setOtherRadioButtonUncheck(0);

		int mode = 0;

		SettingsStore.setIntPreference(routingModeKey, mode);
		SettingsStore.setBooleanPreference(avoidCostRoadKey, false);
	}

	private void onVehicleButtonClick(View v) {
		showVehicleTypeDialog();
	}

	/**
	 * Dialog row callback: which is the row index into pairValue, the same array the dialog lists.
	 */
	private void onVehicleTypeSelected(final String[] pairValue,
			DialogInterface dialog, int which) {
		applyVehicleType(pairValue, which);
		dialog.dismiss();
	}

	/**
	 * Updates the button and option visibility first, then stores the abbreviation under this
	 * part's vehicle key and applies the route plan options. updateVehicleMark reads
	 * selectedVehicleIndex, so it must come after updateVehicleType.
	 */
	private void applyVehicleType(final String[] pairValue, int which) {
		updateVehicleType(pairValue[which]);
		SettingsStore.setPreferenceString(vehicleTypeKey, pairValue[which]);

		RouteGuide.applyRoutePlanOption(this);
		updateVehicleMark();
	}

	/**
	 * Takes the position of selectedString in the abbreviation list as the vehicle index. With a
	 * null list nothing changes; with no match the title, icon and index stay as they were, but
	 * visibility is still set from the old index. For example, with abbreviations A, B, C and
	 * selectedString B the index becomes 1, so only the default and option 1 stay visible.
	 */
	private void updateVehicleType(String selectedString) {
		String[] items = VehicleTypes.getAbbreviations(this);
		if (items == null)
			return;

		for (int i = 0; i < items.length; i++) {
			String value = items[i].toString();
			if (value.equals(selectedString)) {
				vehicleTypeButton.setTitle(selectedString);
				vehicleTypeButton.setLeftIcon(VehicleTypes.getIconRes(new VehicleCode(i)));
				selectedVehicleIndex = i;
				break;
			}
		}

		// Vehicle types 1 and 2 only offer the first two routing modes
		if (selectedVehicleIndex == 1
				|| selectedVehicleIndex == 2) {
			option2Radio.setVisibility(View.GONE);
			option3Radio.setVisibility(View.GONE);
			option4Radio.setVisibility(View.GONE);
			avoidCostRadio.setVisibility(View.GONE);
		} else {
			option2Radio.setVisibility(View.VISIBLE);
			option3Radio.setVisibility(View.VISIBLE);
			option4Radio.setVisibility(View.VISIBLE);
			avoidCostRadio.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Recomputes widget heights, since they derive from the current screen height and orientation.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		updateLayout();
	}

	/**
	 * The widget fields are only assigned in prepareLayout, so super.onCreate must already have
	 * run it before they are used here.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		registerRadioButtons();
		updateLayout();

		setMenuResId(262144);
	}

	/**
	 * Only parts 1 to 3 get the apply item; for part 0 the choices are only stored.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (routingModeIndex > 0)
			ActionMenuHelper.addActionItems(menu, 1024);

		return true;
	}

	/**
	 * The base handler runs first for every item. The apply item replans, and home either returns
	 * to the settings root with FLAG_ACTIVITY_CLEAR_TOP or simply finishes.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		super.onOptionsItemSelected(menuItem);
		switch (menuItem.getItemId()) {
		case 1024:
			applyRoutingMode();
			break;
		case android.R.id.home:
			if (parentFromSetting) {
				Intent intent = new Intent(this, UISettingsTotalActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} else {
				finish();
			}
			break;
		default:
			return super.onOptionsItemSelected(menuItem);
		}
		return true;
	}

	/**
	 * When the vehicle type key changes, the button and visibility are refreshed and the default
	 * option is checked, since it is the one mode button never hidden for any vehicle type.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		if (key.equals(vehicleTypeKey)) {
			updateVehicleType(SettingsStore.getStringPreference(this,
					vehicleTypeKey));
			defaultOptionRadio.setChecked(true);
		}
	}

	/**
	 * Switches the global part index to this screen's part before planning and reads navigation
	 * mode once, so every callback sees the value from the moment of the call. The replan then
	 * runs on a new cached thread pool.
	 */
	public void applyRoutingMode() {

		// Plan with this screen's part index; the old one is restored on error
		final int oldPartIndex = PartIndexHolder.getPartIndex();
		PartIndexHolder.setPartIndex(routingModeIndex);

		final boolean isNaviMode = RouteGuide.isNaviMode();

		NaviAsyncTask routeOptAsync = new NaviAsyncTask(this) {

			// Progress dialog created in prepareUi and dismissed in onFinished.
			private AlertDialog dialog;

			@Override
			protected boolean shouldSkipRoute() {
				if (isNaviMode)
					return true;

				return false;
			}

			@Override
			public void onFinished() {
				NaviAsyncTask.dismissDialog(dialog);
			}

			// Stops if the activity is gone. Otherwise it starts the guide demo in navigation mode
			// and posts startRoute to the UI thread, because startRoute starts activities and
			// finishes this one.
			@Override
			public void onRoutePlanSuccess() {
				if (isActivityGone())
					return;

				final Activity activity = (Activity) activityRef.get();
				if (isNaviMode)
					RouteGuide.startGuideDemo();

				activity.runOnUiThread(() -> startRoute(activity));
			}

			// Puts back the part index saved before planning, so a failed replan leaves the part
			// in use unchanged.
			@Override
			public void onRoutePlanError(ResultCode resultCode) {
				super.onRoutePlanError(resultCode);
				PartIndexHolder.setPartIndex(oldPartIndex);
			}

			// Part 3 refreshes the vehicle mark and returns to the map with
			// FLAG_ACTIVITY_CLEAR_TOP. Any other part hands its index back under newRouteIndexKey
			// with RESULT_OK. Both paths finish this screen.
			private void startRoute(Activity activity) {

				if (getRoutingModeIndex(UIPrefSettingDefaultRoutingMode.this) == 3) {
					updateVehicleMark();
					Intent intent = new Intent(UIPrefSettingDefaultRoutingMode.this, MapViewActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					UIPrefSettingDefaultRoutingMode.this.startActivity(intent);
					UIPrefSettingDefaultRoutingMode.this.finish();
				}
				else {
					Intent intent = new Intent();
					intent.putExtra(newRouteIndexKey, getRoutingModeIndex(UIPrefSettingDefaultRoutingMode.this));
					activity.setResult(Activity.RESULT_OK, intent);

					UIPrefSettingDefaultRoutingMode.this.finish();
				}
			}

			// Reads the mode and avoid-cost flag through the static keys, so it uses the keys of
			// the most recently initialised part, and passes this task as the replan callback.
			@Override
			protected Object doInBackground(Object... params) {
				Activity activity = (Activity) activityRef.get();

				int routingMode = SettingsStore.getIntPreference(activity, getRoutingModeKey());
				boolean avoidCostRoad = SettingsStore.getBooleanPreference(activity, getAvoidCostRoadKey());
				RouteGuide.replanRoute(getRoutingModeIndex(UIPrefSettingDefaultRoutingMode.this),
						new VehicleCode(getSelectedVehicleIndex(UIPrefSettingDefaultRoutingMode.this)), routingMode,
						avoidCostRoad, this);
				return null;
			}

			@Override
			public void launchIntent(Intent intent) {
				UIPrefSettingDefaultRoutingMode.this.startActivity(intent);
			}

			@Override
			public void prepareUi() {
				dialog = NaviAsyncTask.createProgressDialog(UIPrefSettingDefaultRoutingMode.this);
			}
		};

		routeOptAsync.executeOnExecutor(Executors.newCachedThreadPool());
	}

	/**
	 * Sizes rows from a tenth of the screen height. Portrait gives the vehicle button 1.5 units
	 * and each radio 1. Landscape gives 2 and 1.5 and also resets radio padding. A 1920-pixel
	 * portrait height gives a unit of 192, so the button is 288 and each radio 192. A 1080-pixel
	 * landscape height gives 108, 216 and 162, and the int cast truncates fractions.
	 */
	private void updateLayout() {
		int vHeight = getScreenHeight() / 10;
		LinearLayout.LayoutParams buttonWidgetLayoutParams, radioWidgetLayoutParams;
		if (isPortrait()) {
			buttonWidgetLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, (int) (vHeight * 1.5));

			radioWidgetLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					vHeight);
		} else {
			buttonWidgetLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, vHeight
					* 2);

			radioWidgetLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					(int) (vHeight * 1.5));

			defaultOptionRadio.setDefaultPadding();
			option1Radio.setDefaultPadding();
			option2Radio.setDefaultPadding();
			option3Radio.setDefaultPadding();
			option4Radio.setDefaultPadding();
			avoidCostRadio.setDefaultPadding();
		}

		vehicleTypeButton.setWidgetLayoutParams(buttonWidgetLayoutParams);

		// One LayoutParams instance is shared by all six radio buttons.
		defaultOptionRadio.setWidgetLayoutParams(radioWidgetLayoutParams);
		option1Radio.setWidgetLayoutParams(radioWidgetLayoutParams);
		option2Radio.setWidgetLayoutParams(radioWidgetLayoutParams);
		option3Radio.setWidgetLayoutParams(radioWidgetLayoutParams);
		option4Radio.setWidgetLayoutParams(radioWidgetLayoutParams);
		avoidCostRadio.setWidgetLayoutParams(radioWidgetLayoutParams);
	}

	/**
	 * Preselects the row whose abbreviation equals the stored vehicle type, else row 0; for part 3
	 * it always preselects row 0. The local index shadows the field, so the field is untouched
	 * here. Picking a row applies it at once and closes the dialog; the neutral button has no
	 * listener.
	 */
	private void showVehicleTypeDialog() {

		final String[] pairValue = VehicleTypes.getAbbreviations(this);

		int selectedVehicleIndex = 0;

		if (routingModeIndex != 3) {
			for (int i = 0; i < pairValue.length; i++) {
				String valueString = pairValue[i];
				String storedValue = SettingsStore.getStringPreference(this, vehicleTypeKey);
				if (valueString.equals(storedValue)) {
					selectedVehicleIndex = i;
					break;
				}
			}
		}

		new AlertDialog.Builder(this).setTitle(getString(ResourceIds2.vehicleTypeDialogTitle))
				.setNeutralButton(getString(ResourceIds2.dialogNeutralButton), null)
				.setSingleChoiceItems(pairValue, selectedVehicleIndex, (dialog, which) -> onVehicleTypeSelected(pairValue,
						dialog, which)).create().show();
	}

	private int getScreenHeight() {
		return AppUtils.getDisplaySize(this).y;
	}

	/**
	 * Parts 1 to 3 use keys with the part number appended, and any other value uses the plain
	 * keys; part 3 also gets its own title. Because the keys are static, this rewrites them for
	 * every instance.
	 */
	private void initKeysAndTitle() {
		switch (routingModeIndex) {
			case 1:
				routingModeKey = "routingMode1";
				vehicleTypeKey = "vehicleType1";
				avoidCostRoadKey = "avoidCostRoad1";

				setTitle(getString(ResourceIds2.routingModePartTitle));

				break;
			case 2:
				routingModeKey = "routingMode2";
				vehicleTypeKey = "vehicleType2";
				avoidCostRoadKey = "avoidCostRoad2";

				setTitle(getString(ResourceIds2.routingModePartTitle));

				break;
			case 3:
				routingModeKey = "routingMode3";
				vehicleTypeKey = "vehicleType3";
				avoidCostRoadKey = "avoidCostRoad3";

				setTitle(getString(ResourceIds2.routingModePart3Title));

				break;
			default:
				routingModeKey = "routingMode";
				vehicleTypeKey = "vehicleType";
				avoidCostRoadKey = "avoidCostRoad";

				setTitle(getString(ResourceIds2.routingModeTitle));
				break;
		}
	}

	/**
	 * Builds the launch intent whose two extras onRestoreExtras reads back.
	 */
	public static Intent createIntent(Activity activity, int newRouteIndex, boolean isParentFromSettings) {
		Intent intent = new Intent(activity, UIPrefSettingDefaultRoutingMode.class);
		intent.putExtra(newRouteIndexKey, newRouteIndex);
		intent.putExtra("isParentFromSetting", isParentFromSettings);
		return intent;
	}

	/**
	 * With no bundle, or with missing extras, the fields stay at part 0 and not-from-settings.
	 */
	@Override
	public void onRestoreExtras(Bundle savedInstance) {
		if (savedInstance == null)
			return;

		parentFromSetting = savedInstance.getBoolean("isParentFromSetting", false);
		routingModeIndex = savedInstance.getInt(newRouteIndexKey, 0);
	}

	@Override
	public int getLayoutId() {
		return LayoutIds.routingModeLayout;
	}

	@Override
	public void prepareLayout() {
		vehicleTypeButton = (SettingsButtonWidget) findViewById(ResourceIds.vehicleTypeButton);
		routingModeGroup = (SettingsRadioGroupWidget) findViewById(ResourceIds.routingModeGroup);
		defaultOptionRadio = (SettingsRadioButtonWidget) findViewById(ResourceIds.routingModeDefault);
		option1Radio = (SettingsRadioButtonWidget) findViewById(ResourceIds.routingModeOption1);
		option2Radio = (SettingsRadioButtonWidget) findViewById(ResourceIds.routingModeOption2);
		option3Radio = (SettingsRadioButtonWidget) findViewById(ResourceIds.routingModeOption3);
		option4Radio = (SettingsRadioButtonWidget) findViewById(ResourceIds.routingModeOption4);
		avoidCostRadio = (SettingsRadioButtonWidget) findViewById(ResourceIds.routingModeAvoidCost);
	}

	@Override
	public void bindClickListeners() {
		vehicleTypeButton.setOnClickListener((v) -> onVehicleButtonClick(v));

		defaultOptionRadio.setOnCheckedChangeListener((b, c) -> onDefaultOptionChecked(b, c));
		option1Radio.setOnCheckedChangeListener((b,c) -> onOption1Checked(b, c));
		option2Radio.setOnCheckedChangeListener((b,c) -> onOption2Checked(b, c));
		option3Radio.setOnCheckedChangeListener((b,c) -> onOption3Checked(b, c));
		option4Radio.setOnCheckedChangeListener((b,c) -> onOption4Checked(b, c));
		avoidCostRadio.setOnCheckedChangeListener((b,c) -> onAvoidCostChecked(b, c));
	}

	@Override
	public String getActivityName() {
		if (isFromRouteActivity())
			return getString(ResourceIds2.routingModeNameFromRoute);
		else
			return getString(ResourceIds2.routingModeName);
	}

	boolean isFromRouteActivity() {
		if (isCurrentClass(RouteActivity.class)) {
			return true;
		}
		return false;
	}

	/**
	 * Stores selectedVehicleIndex as this part's vehicle mark, reads it back, looks up its mark
	 * index and passes both to CitusApi.VehicleApi.
	 */
	void updateVehicleMark() {
		SettingsStore.VehicleMarkPrefs.setVehicleMarkValue(this, routingModeIndex, selectedVehicleIndex);
		int currentVehicleMark = SettingsStore.VehicleMarkPrefs.getVehicleMarkValue(this, routingModeIndex);
		int iVehicleMarkIndex = SettingsStore.VehicleMarkPrefs.getSelectedVehicleMarkIndex(this, new VehicleCode(currentVehicleMark));
		CitusApi.VehicleApi.setVehicleMark(currentVehicleMark, iVehicleMarkIndex);
	}

	/**
	 * Static accessors the anonymous replan task uses to read this activity's state and the shared
	 * keys.
	 */
	static int getRoutingModeIndex(UIPrefSettingDefaultRoutingMode mode) {
		return mode.routingModeIndex;
	}

	static int getSelectedVehicleIndex(UIPrefSettingDefaultRoutingMode mode) {
		return mode.selectedVehicleIndex;
	}

	static String getAvoidCostRoadKey() {
		return avoidCostRoadKey;
	}

	static String getRoutingModeKey() {
		return routingModeKey;
	}

	/**
	 * The handlers and initContent pass 0 for the default, 1 to 4 for the options and 5 for
	 * avoid-cost, which matches this registration order.
	 */
	private void registerRadioButtons() {
		routingModeGroup.registerButton(defaultOptionRadio);
		routingModeGroup.registerButton(option1Radio);
		routingModeGroup.registerButton(option2Radio);
		routingModeGroup.registerButton(option3Radio);
		routingModeGroup.registerButton(option4Radio);
		routingModeGroup.registerButton(avoidCostRadio);
	}

	/**
	 * initKeysAndTitle must run before the reads below so they use this part's keys. initModeKeys
	 * supplies the in-use part's keys for part 3.
	 */
	@Override
	public void initContent() {
		initKeysAndTitle();
		initModeKeys();

		// Part index 3 shows the values of the part currently in use
		String vehicleType = SettingsStore.getStringPreference(this, vehicleTypeKey);
		if (routingModeIndex == 3) {
			vehicleType = SettingsStore.getStringPreference(this, currentVehicleTypeKey);
		}
		updateVehicleType(vehicleType);

		int routingMode = SettingsStore.getIntPreference(this, routingModeKey);
		if (routingModeIndex == 3) {
			routingMode = SettingsStore.getIntPreference(this, currentRoutingModeKey);
		}

		boolean avoidCostRoad = SettingsStore.getBooleanPreference(this, avoidCostRoadKey);
		if (routingModeIndex == 3) {
			avoidCostRoad = SettingsStore.getBooleanPreference(this, currentAvoidCostRoadKey);
		}

		// Maps stored modes back to buttons: 5 to option 3, 1 to option 1, 4 to option 2, 2 to
		// option 4, and 0 to avoid-cost or default by the flag. Any other value leaves no button
		// checked here.
		switch (routingMode)
		{
			case 5 : {
				option3Radio.setChecked(true);
				routingModeGroup.setOtherRadioButtonUncheck(3);
				break;
			}
			case 1 : {
				option1Radio.setChecked(true);
				routingModeGroup.setOtherRadioButtonUncheck(1);
				break;
			}
			case 4 : {
				option2Radio.setChecked(true);
				routingModeGroup.setOtherRadioButtonUncheck(2);
				break;
			}
			case 2 : {
				option4Radio.setChecked(true);
				routingModeGroup.setOtherRadioButtonUncheck(4);
				break;
			}
			case 0 : {
				// Check avoid cost road or not
				if (avoidCostRoad)
				{
					avoidCostRadio.setChecked(true);
					routingModeGroup.setOtherRadioButtonUncheck(5);
				}
				else
				{
					defaultOptionRadio.setChecked(true);
					routingModeGroup.setOtherRadioButtonUncheck(0);
				}
				
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Follows the same key scheme as initKeysAndTitle, but for the part PartIndexHolder reports,
	 * and writes instance fields rather than the static keys.
	 */
	private void initModeKeys() {
		// Keys of the part index currently in use
		int currentCruiseMode = PartIndexHolder.getPartIndex();
		switch (currentCruiseMode)
		{
			case 1 :
			{
				currentRoutingModeKey = "routingMode1";
				currentVehicleTypeKey = "vehicleType1";
				currentAvoidCostRoadKey = "avoidCostRoad1";
				break;
			}
			case 2 :
			{
				currentRoutingModeKey = "routingMode2";
				currentVehicleTypeKey = "vehicleType2";
				currentAvoidCostRoadKey = "avoidCostRoad2";
				break;
			}
			case 3 :
			{
				currentRoutingModeKey = "routingMode3";
				currentVehicleTypeKey = "vehicleType3";
				currentAvoidCostRoadKey = "avoidCostRoad3";
				break;
			}
			default :
			{
				currentRoutingModeKey = "routingMode";
				currentVehicleTypeKey = "vehicleType";
				currentAvoidCostRoadKey = "avoidCostRoad";
				break;
			}
		}
	}
}
