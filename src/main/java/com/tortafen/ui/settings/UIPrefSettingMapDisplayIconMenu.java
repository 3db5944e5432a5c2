/*
 * Shows twelve switches, one per map point-of-interest category, and keeps each in step with a
 * boolean in SettingsStore. prepareLayout finds the switch views, bindClickListeners makes each
 * switch call its SettingsStore setter, and initContent loads the stored values into the switches.
 * Both later hooks dereference the fields, so prepareLayout has to run first. When a preference
 * change arrives for one of the twelve display keys, onSharedPreferenceChanged reads the stored
 * value. setDisplayIcons then maps the key's category name to icon indices and sets each index's
 * visibility in NaviSettings.PoiCategories.
 */
package com.tortafen.ui.settings;

import app.util.DebugUtil;
import app.util.MapIconReader;
import app.util.SettingsStore;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.tortafen.ui.BaseCommonActivity;
import com.tortafen.widget.SettingsSwitchWidget;

import app.settings.NaviSettings;

import app.res2.LayoutIds;
import res.ViewIds;

public class UIPrefSettingMapDisplayIconMenu extends BaseCommonActivity {

    /*== Member ==*/
    public final String tag = "UIPrefSettingMapDisplayIconMenu";
    /**
     * Screen name handed to the base class through getActivityName.
     */
    public final String title = "地圖顯示圖示";

    /**
     * One switch per category, found by view id in prepareLayout; each stays null until that runs,
     * so any earlier use would throw.
     */
    SettingsSwitchWidget governmentSwitch;
    SettingsSwitchWidget financeSwitch;
    SettingsSwitchWidget educationSwitch;
    SettingsSwitchWidget foodSwitch;
    SettingsSwitchWidget transitSwitch;
    SettingsSwitchWidget gasStationSwitch;
    SettingsSwitchWidget parkingSwitch;
    SettingsSwitchWidget otherCarServiceSwitch;
    SettingsSwitchWidget shoppingSwitch;
    SettingsSwitchWidget medicalServiceSwitch;
    SettingsSwitchWidget travelSwitch;
    SettingsSwitchWidget othersSwitch;


    /**
     * Applies one category's visibility to the map. It strips the seven-character "display" prefix
     * from the key, asks MapIconReader for the icon indices of the remaining name, and sets every
     * returned index to the given value. For example, key "displayGasStation" becomes
     * "GasStation", and each index found for it is shown or hidden according to value.
     */
    private void setDisplayIcons(String key, boolean value) {
        // Guards the substring below, which would throw for a key shorter than "display". Only the
        // length is checked, so a long key with another prefix would still be cut at character 7.
        // A rejected key changes nothing, and the toast appears only when DebugUtil reports
        // debugging enabled.
        if (key==null || key.length()<"display".length()) {
            if (DebugUtil.isDebugEnabled())Toast.makeText(this, "Please check preference key", Toast.LENGTH_SHORT).show();
            return;
        }
        int[] iconIndexes = MapIconReader.findMapIconIndices(this, key.substring("display".length(),key.length()));
        // A null result leaves every category unchanged; an empty array does the same, since the
        // loop then makes no calls.
        if (iconIndexes!=null) {
            for (int i = 0; i < iconIndexes.length; i++) {
                NaviSettings.PoiCategories.setPoiCategoryVisible(iconIndexes[i], value);
            }
        }
    }

    /* For initializing content. (Mainly switch status) */
    @Override
    public void initContent()
    {
        // Switch fields and SettingsStore getters pair by category. Adding a category means a
        // field, a lookup in prepareLayout, a line here, a listener and a key in
        // onSharedPreferenceChanged.
        governmentSwitch.setChecked(SettingsStore.isDisplayGovernment());
        financeSwitch.setChecked(SettingsStore.isDisplayFinance());
        educationSwitch.setChecked(SettingsStore.isDisplayEducation());
        foodSwitch.setChecked(SettingsStore.isDisplayFood());
        transitSwitch.setChecked(SettingsStore.isDisplayTransit());
        gasStationSwitch.setChecked(SettingsStore.isDisplayGasStation());
        parkingSwitch.setChecked(SettingsStore.isDisplayParking());
        otherCarServiceSwitch.setChecked(SettingsStore.isDisplayOtherCarService());
        shoppingSwitch.setChecked(SettingsStore.isDisplayShopping());
        medicalServiceSwitch.setChecked(SettingsStore.isDisplayMedicalService());
        travelSwitch.setChecked(SettingsStore.isDisplayTravel());
        othersSwitch.setChecked(SettingsStore.isDisplayOthers());
    }

    @Override
    public int getLayoutId()
    {
        return LayoutIds.uiprefsettingmapdisplayiconmenu;
    }

    @Override
    public String getActivityName()
    {
        return title;
    }

    /**
     * No launch extras are needed; the screen's state comes from SettingsStore.
     */
    @Override
    public void onRestoreExtras(Bundle extras) {}

    /* For prearing layout */
    @Override
    public void prepareLayout()
    {
        // Each view is cast to SettingsSwitchWidget; an id missing from the layout leaves the
        // field null, and a view of another type throws ClassCastException here.
        this.governmentSwitch = (SettingsSwitchWidget) this.findViewById(ViewIds.uiPreferenceSettingNaviDisplayIconMenuSwitchGovernmentId);
        this.financeSwitch = (SettingsSwitchWidget) this.findViewById(ViewIds.uiPreferenceSettingNaviDisplayIconMenuSwitchFinanceId);
        this.educationSwitch = (SettingsSwitchWidget) this.findViewById(ViewIds.uiPreferenceSettingNaviDisplayIconMenuSwitchEducationId);
        this.foodSwitch = (SettingsSwitchWidget) this.findViewById(ViewIds.uiPreferenceSettingNaviDisplayIconMenuSwitchFoodId);
        this.transitSwitch = (SettingsSwitchWidget) this.findViewById(ViewIds.uiPreferenceSettingNaviDisplayIconMenuSwitchTransitId);
        this.gasStationSwitch = (SettingsSwitchWidget) this.findViewById(ViewIds.uiPreferenceSettingNaviDisplayIconMenuSwitchGasStationId);
        this.parkingSwitch = (SettingsSwitchWidget) this.findViewById(ViewIds.uiPreferenceSettingNaviDisplayIconMenuSwitchParkingId);
        this.otherCarServiceSwitch = (SettingsSwitchWidget) this.findViewById(ViewIds.uiPreferenceSettingNaviDisplayIconMenuSwitchOtherCarServiceId);
        this.shoppingSwitch = (SettingsSwitchWidget) this.findViewById(ViewIds.uiPreferenceSettingNaviDisplayIconMenuSwitchShoppingId);
        this.medicalServiceSwitch = (SettingsSwitchWidget) this.findViewById(ViewIds.uiPreferenceSettingNaviDisplayIconMenuSwitchMedicalServiceId);
        this.travelSwitch = (SettingsSwitchWidget) this.findViewById(ViewIds.uiPreferenceSettingNaviDisplayIconMenuSwitchTravelId);
        this.othersSwitch = (SettingsSwitchWidget) this.findViewById(ViewIds.uiPreferenceSettingNaviDisplayIconMenuSwitchOthersId);
    }

    /* For binding listeners */
    @Override
    public void bindClickListeners()
    {
        // Each listener only persists the new state to SettingsStore and does not touch the map
        // icons itself; icon visibility changes through onSharedPreferenceChanged when a display
        // key arrives.
        this.governmentSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                SettingsStore.setDisplayGovernment(isChecked);
            }
        });
        this.financeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                SettingsStore.setDisplayFinance(isChecked);
            }
        });
        this.educationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                SettingsStore.setDisplayEducation(isChecked);
            }
        });
        this.foodSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                SettingsStore.setDisplayFood(isChecked);
            }
        });
        this.transitSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                SettingsStore.setDisplayTransit(isChecked);
            }
        });
        this.gasStationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                SettingsStore.setDisplayGasStation(isChecked);
            }
        });
        this.parkingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                SettingsStore.setDisplayParking(isChecked);
            }
        });
        this.otherCarServiceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                SettingsStore.setDisplayOtherCarService(isChecked);
            }
        });
        this.shoppingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                SettingsStore.setDisplayShopping(isChecked);
            }
        });
        this.medicalServiceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                SettingsStore.setDisplayMedicalService(isChecked);
            }
        });
        this.travelSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                SettingsStore.setDisplayTravel(isChecked);
            }
        });
        this.othersSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                SettingsStore.setDisplayOthers(isChecked);
            }
        });
    }

    /**
     * Adds nothing to the base creation; the layout, listener and content hooks above are declared
     * by BaseCommonActivity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The toolbar home button returns to the map display settings screen.
            // FLAG_ACTIVITY_CLEAR_TOP makes Android finish the activities above an existing
            // instance of it, this one included, instead of stacking a new copy.
            case android.R.id.home:
                Intent i = new Intent(this, UIPrefSettingMapDisplaySetting.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.startActivity(i);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Only the twelve display keys reach setDisplayIcons, which guarantees it the "display"
     * prefix; every other key is ignored.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        // getBoolean falls back to true, so a key with no stored value makes its category visible.
        if (key.equals("displayGovernment")||key.equals("displayFinance")||key.equals("displayEducation")||key.equals("displayFood")||key.equals("displayTransit")||key.equals("displayGasStation")||key.equals("displayParking")||key.equals("displayOtherCarService")||key.equals("displayShopping")||key.equals("displayMedicalService")||key.equals("displayTravel")||key.equals("displayOthers"))
            this.setDisplayIcons(key, SettingsStore.preferences.getBoolean(key, true));
    }
}
