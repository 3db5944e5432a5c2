/*
 * Builds the map display settings screen: two buttons open the icon and color sub-screens, and two
 * switches persist the city model and landmark flags. Five car mark buttons launch
 * UIPrefSettingMapChangeCarMark for slots 0 to 4. After a car mark screen returns,
 * onActivityResult rereads the vehicle mark choice from SettingsStore and pushes it to the native
 * CitusApi. Preference changes for the city model and landmark keys are forwarded to
 * NaviSettings.BuildingLayers. onCreate needs prepareLayout and initContent to have run inside the
 * base creation, since it uses the views and carMarkType they set.
 */
package com.tortafen.ui.settings;

import app.util.PackageVariant;
import app.util.SettingsStore;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.tortafen.navi.jni.CitusApi;
import com.tortafen.ui.BaseCommonActivity;
import com.tortafen.widget.SettingsButtonWidget;
import com.tortafen.widget.SettingsSwitchWidget;

import app.settings.NaviSettings;

import map.vehicle.VehicleCode;

import app.res2.LayoutIds;
import res.StringIds;
import res.ViewIds;

public class UIPrefSettingMapDisplaySetting extends BaseCommonActivity {

    /*== Layout components ==*/
    SettingsButtonWidget iconMenuButton;
    SettingsButtonWidget colorButton;
    SettingsSwitchWidget cityModelSwitch;
    SettingsSwitchWidget landMarkSwitch;

    /*== Member ==*/
    LinearLayout carMarkLayout;

    /**
     * Color type loaded in initContent; updateCarMarkSummary turns 0, 1 or 2 into a summary
     * string, and a field never loaded stays 0.
     */
    private int carMarkType;

    SettingsButtonWidget carMarkButton0;
    SettingsButtonWidget carMarkButton1;
    SettingsButtonWidget carMarkButton2;
    SettingsButtonWidget carMarkButton3;
    SettingsButtonWidget carMarkButton4;

    /**
     * Hides the city model switch and the whole car mark row when
     * PackageVariant.ChannelCheck.isNotStore returns true; otherwise both keep the visibility set
     * in the layout.
     */
    private void hideCarMarkSection()
    {
        if(PackageVariant.ChannelCheck.isNotStore(this))
        {
            this.cityModelSwitch.setVisibility(View.GONE);
            this.carMarkLayout.setVisibility(View.GONE);
        }
    }

    /*== Actions ==*/

    /* For logic actions */
    // Components settings
    private void openIconMenu(View view)
    {
        // Opens the icon menu through the base helper; the icon menu's home button comes back to
        // this screen with the clear-top flag as well.
        this.startActivityClearTop(this, UIPrefSettingMapDisplayIconMenu.class);
    }

    private void openColorMenu(View view)
    {
        this.startActivityClearTop(this, UIPrefSettingMapDisplayColor.class);
    }

    /**
     * Only persists the flag; the map layer itself is updated separately, in
     * onSharedPreferenceChanged.
     */
    private static void onCityModelToggled(CompoundButton buttonView, boolean isChecked)
    {
        SettingsStore.setShowCityModel(isChecked);
    }

    private static void onLandMarkToggled(CompoundButton buttonView, boolean isChecked)
    {
        SettingsStore.setShowLandMark(isChecked);
    }

    // Car marks
    private void changeCarMark0(View view)
    {
        // Every car mark button uses request code 0, so onActivityResult cannot tell the slots
        // apart. It does not need to, because it rereads the selection from SettingsStore.
        startActivityForResult(UIPrefSettingMapChangeCarMark.createIntent(this, 0), 0);
    }

    private void changeCarMark1(View view)
    {
        startActivityForResult(UIPrefSettingMapChangeCarMark.createIntent(this, 1), 0);
    }

    private void changeCarMark2(View view)
    {
        startActivityForResult(UIPrefSettingMapChangeCarMark.createIntent(this, 2), 0);
    }

    private void changeCarMark3(View view)
    {
        startActivityForResult(UIPrefSettingMapChangeCarMark.createIntent(this, 3), 0);
    }

    private void changeCarMark4(View view)
    {
        startActivityForResult(UIPrefSettingMapChangeCarMark.createIntent(this, 4), 0);
    }

    /**
     * Maps carMarkType to the color button's summary. For example, type 2 shows colorTypeSummary2,
     * while any value other than 0, 1 or 2 leaves modeStringId empty and sets an empty summary.
     * The text goes on colorButton, not on a car mark button.
     */
    private void updateCarMarkSummary()
    {
        String modeStringId = "";
        switch (this.carMarkType)
        {
            case 0:
            	modeStringId = getString(StringIds.colorTypeSummary0);
                break;
            case 1:
            	modeStringId = getString(StringIds.colorTypeSummary1);
                break;
            case 2:
            	modeStringId = getString(StringIds.colorTypeSummary2);
                break;
            default:
                break;
        }

        this.colorButton.setSummary(modeStringId);
    }

    /* For initializing content. (Mainly switch status) */
    @Override
    public void initContent()
    {
        // Switch states come from SettingsStore; carMarkType is only stored here and reaches the
        // screen through updateCarMarkSummary.
        this.cityModelSwitch.setChecked(SettingsStore.isShowCityModel());
        this.landMarkSwitch.setChecked(SettingsStore.isShowLandMark());

        this.carMarkType = SettingsStore.getNaviColorType(this);
    }

    @Override
    public int getLayoutId()
    {
        return LayoutIds.uiprefsettingmapdisplaysetting;
    }

    @Override
    public String getActivityName()
    {
    	return this.getString(StringIds.mapDisplaySettingTitle);
    }

	@Override
	public void onRestoreExtras(Bundle extras) {
		
	}

    /* For prearing layout */
    @Override
    public void prepareLayout()
    {
        // These views must be assigned before bindClickListeners, hideCarMarkSection and
        // updateCarMarkSummary run, since each of them dereferences these fields.
        this.iconMenuButton = (SettingsButtonWidget) this.findViewById(ViewIds.uiPreferenceSettingNaviShowIcon1Id);
        this.colorButton = (SettingsButtonWidget) this.findViewById(ViewIds.uiPreferenceSettingNaviColorButtonId1);
        this.cityModelSwitch = (SettingsSwitchWidget) this.findViewById(ViewIds.uiPreferenceSettingNaviShowCityModelId);
        this.landMarkSwitch = (SettingsSwitchWidget) this.findViewById(ViewIds.uiPreferenceSettingNaviShowLandSwitchId);

        this.carMarkLayout = (LinearLayout) this.findViewById(ViewIds.uiPreferenceOurSenseEachCarMarkLayout);

        this.carMarkButton0 = (SettingsButtonWidget) this.findViewById(ViewIds.uiPreferenceOurSenseEachCarMarkIndex0);
        this.carMarkButton1 = (SettingsButtonWidget) this.findViewById(ViewIds.uiPreferenceOurSenseEachCarMarkIndex1);
        this.carMarkButton2 = (SettingsButtonWidget) this.findViewById(ViewIds.uiPreferenceOurSenseEachCarMarkIndex2);
        this.carMarkButton3 = (SettingsButtonWidget) this.findViewById(ViewIds.uiPreferenceOurSenseEachCarMarkIndex3);
        this.carMarkButton4 = (SettingsButtonWidget) this.findViewById(ViewIds.uiPreferenceOurSenseEachCarMarkIndex4);
    }

    /* For binding listeners */
    @Override
    public void bindClickListeners()
    {
        this.iconMenuButton.setOnClickListener(view -> this.openIconMenu(view));
        this.colorButton.setOnClickListener(view -> this.openColorMenu(view));
        // The lambdas forward to static handlers, which use no instance state.
        this.cityModelSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onCityModelToggled(buttonView, isChecked));
        this.landMarkSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onLandMarkToggled(buttonView, isChecked));

        this.carMarkButton0.setOnClickListener(view -> this.changeCarMark0(view));
        this.carMarkButton1.setOnClickListener(view -> this.changeCarMark1(view));
        this.carMarkButton2.setOnClickListener(view -> this.changeCarMark2(view));
        this.carMarkButton3.setOnClickListener(view -> this.changeCarMark3(view));
        this.carMarkButton4.setOnClickListener(view -> this.changeCarMark4(view));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Runs for every request and result code, a cancelled car mark screen included. Each time
        // it reapplies the stored default vehicle mark code together with the selected index for
        // that code.
        super.onActivityResult(requestCode, resultCode, data);
        int vehicleMarkDefault = SettingsStore.VehicleMarkPrefs.getVehicleMarkDefault(this);
        CitusApi.VehicleApi.setVehicleMark(vehicleMarkDefault, SettingsStore.VehicleMarkPrefs.getSelectedVehicleMarkIndex(this, new VehicleCode(vehicleMarkDefault)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Both steps need the views found in prepareLayout, and the summary also needs carMarkType
        // from initContent, so they come after the base creation.
        this.hideCarMarkSection();
        this.updateCarMarkSummary();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                // Home simply finishes, returning to whatever lies beneath on the back stack.
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        // Keys are matched exactly, case included ("showCitymodel" with a lowercase m). The
        // current flags are reread from SettingsStore rather than from the sharedPreferences
        // argument.
        if (key.equals("showCitymodel")) {
            NaviSettings.BuildingLayers.setCityModelShown(SettingsStore.isShowCityModel());
        } else if (key.equals("showLandMark")) {
            NaviSettings.BuildingLayers.setLandmarkShown(SettingsStore.isShowLandMark());
        }
    }
}
