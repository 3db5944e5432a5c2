/*
 * Lets the user switch the location source between the system provider and NMEA with two radio
 * buttons. On create it initializes CurrentLocation and checks the button that matches the stored
 * index. Checking a button stores the matching LocationSource, starts or stops NMEA mode, and
 * unchecks the other button by hand.
 */
package com.tortafen.ui.settings;

import app.res2.LayoutIds;
import app.res2.ResourceIds;
import app.res2.ResourceIds2;
import location.CurrentLocation;
import app.util.SettingsStore;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.CompoundButton;

import com.tortafen.ui.BaseCommonActivity;
import com.tortafen.widget.SettingsRadioButtonWidget;
import com.tortafen.widget.SettingsRadioGroupWidget;

/**
 * Lets the user choose the location source, system or NMEA. The choice is stored as an index into
 * CurrentLocation.LocationSource.
 */
public class UIPrefModeGps extends BaseCommonActivity {

    SettingsRadioGroupWidget modeRadioGroup;
    SettingsRadioButtonWidget systemRadioButton;
    SettingsRadioButtonWidget nmeaRadioButton;

    @Override
    public void initContent() {

    }

    @Override
    public void onRestoreExtras(Bundle arg0) {

    }

    @Override
    public int getLayoutId() {
        return LayoutIds.prefModeGps;
    }

    @Override
    public String getActivityName() {
        return getString(ResourceIds2.gpsModeTitle);
    }

    @Override
    public void prepareLayout() {
        modeRadioGroup = (SettingsRadioGroupWidget) findViewById(ResourceIds.gpsModeGroup);
        systemRadioButton = (SettingsRadioButtonWidget) findViewById(ResourceIds.gpsSystemButton);
        nmeaRadioButton = (SettingsRadioButtonWidget) findViewById(ResourceIds.gpsNmeaButton);
    }

    @Override
    public void bindClickListeners() {

        systemRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking the other button from a select method fires this listener with false;
                // the early return keeps that from selecting a mode again.
                if (!isChecked)
                    return;
                selectSystemMode();
            }
        });

        nmeaRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked)
                    return;
                selectNmeaMode();
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialized before the stored choice is restored, since the select methods fetch the
        // tracker through getInstance.
        CurrentLocation.initialize(getBaseContext());
        restoreModeSelection();

    }

    private void restoreModeSelection() {
        int locationMode = SettingsStore.SystemLocationPrefs.getSystemLocationIndex(this);
        // The stored index is compared with enum ordinals, so reordering LocationSource would
        // change which button a stored value selects; a value matching neither ordinal leaves both
        // buttons unchecked.
        if(locationMode == CurrentLocation.LocationSource.SYSTEM.ordinal()){
            systemRadioButton.setChecked(Boolean.TRUE);
        } else if (locationMode == CurrentLocation.LocationSource.NMEA.ordinal()){
            nmeaRadioButton.setChecked(Boolean.TRUE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    }

    void selectNmeaMode() {
        CurrentLocation mLocationTracker = CurrentLocation.getInstance();
        // The choice is stored before NMEA mode is started on the tracker.
        SettingsStore.SystemLocationPrefs.setSystemLocationIndex(this, CurrentLocation.LocationSource.NMEA);
        mLocationTracker.startNmeaMode(UIPrefModeGps.this);
        systemRadioButton.setChecked(Boolean.FALSE);

    }

    void selectSystemMode() {
        CurrentLocation mLocationTracker = CurrentLocation.getInstance();
        // Without a tracker instance, the selection is neither stored nor applied, and the NMEA
        // button is not unchecked.
        if(mLocationTracker != null){
            SettingsStore.SystemLocationPrefs.setSystemLocationIndex(this, CurrentLocation.LocationSource.SYSTEM);
            mLocationTracker.stopNmeaMode(UIPrefModeGps.this);
            nmeaRadioButton.setChecked(Boolean.FALSE);
        }

    }

}
