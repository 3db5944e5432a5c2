/*
 * Serves one of ten on/off settings on a single shared layout, chosen by the "layout_id" extra.
 * onRestoreExtras passes that id to applyPageConfig, which fills in the page name, icon, text,
 * window title and the preference key the switch reads and writes. prepareLayout has to run before
 * applyPageConfig because it touches the switch and hint views. applyPageConfig in turn has to run
 * before initContent and any switch change, because both use prefKey. applyResources, called from
 * onCreate after the base creation, puts the chosen icon and text on screen.
 * onSharedPreferenceChanged forwards several keys to NaviSettings and logs analytics events for
 * two of them.
 */
package com.tortafen.ui.settings;

import app.util.AnalyticsLogger;
import app.util.SettingsStore;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortafen.ui.BaseCommonActivity;
import com.tortafen.widget.SettingsSwitchWidget;

import app.settings.NaviSettings;

import drawable.DrawableIds;

import app.res2.DrawableRes;
import app.res2.LayoutIds;
import res.StringIds;
import res.ViewIds;

public class UIPrefSettingNaviCommonPage extends BaseCommonActivity {

    /*== Member ==*/
    protected int iconResId;
    protected int titleResId;
    /**
     * Preference key the toggle reads and writes; it stays null until applyPageConfig matches a
     * layout id.
     */
    protected String prefKey;
    protected String pageName;

    protected SettingsSwitchWidget toggleSwitch;
    protected ImageView iconView;
    protected TextView titleView;
    protected TextView hintView;

    /*== Actions ==*/

    /* For preparing data */
    private void applyPageConfig(String layouId)
    {
        // Hidden first so that only the CCTV branch shows the hint.
        hintView.setVisibility(View.GONE);
        
        // Ids are matched exactly as spelled, including "MutilRoadDirection". An unknown id sets
        // nothing besides hiding the hint, leaving prefKey and pageName null and both resource ids
        // 0. Only the TMCInfo and CCTV branches retitle the switch; the rest keep the layout's
        // title.
        if (layouId.equals("TMCInfo")) {
            this.toggleSwitch.setTitle(getString(StringIds.commonPageSwitchTitle));
            this.pageName = "路況即時通";
            this.iconResId = DrawableRes.tmcInfoIcon;
            this.titleResId = StringIds.tmcInfoText;

            this.prefKey = "showTMCView";
            setTitle(getString(StringIds.tmcInfoTitle));
        } else if (layouId.equals("CCTV")) {
        	this.toggleSwitch.setTitle(getString(StringIds.commonPageSwitchTitle));
            this.pageName = "即時影像";
            this.iconResId = DrawableRes.cctvIcon;
            this.titleResId = StringIds.cctvText;

            this.prefKey = "showCCTVView";

            this.hintView.setVisibility(View.VISIBLE);
            setTitle(getString(StringIds.cctvTitle));
        } else if (layouId.equals("ComplexRoadSim")) {
            this.pageName = "複雜路口擬真頁";
            this.iconResId = DrawableRes.complexRoadSimIcon;
            this.titleResId = StringIds.complexRoadSimText;

            this.prefKey = "showComplexSimView";
            setTitle(getString(StringIds.complexRoadSimTitle));
        } else if (layouId.equals("ComplexRoadZoomIn")) {
            this.pageName = "路口放大指示";
            this.iconResId = DrawableRes.complexRoadZoomInIcon;
            this.titleResId = StringIds.complexRoadZoomInText;

            this.prefKey = "showComplexRoadView";
            setTitle(getString(StringIds.complexRoadZoomInTitle));
        } else if (layouId.equals("RoadDirection")) {
            this.pageName = "路口看板";
            this.iconResId = DrawableIds.roadDirection;
            this.titleResId = StringIds.roadDirectionText;

            this.prefKey = "showRoadDirectionView";
            setTitle(getString(StringIds.roadDirectionTitle));
        } else if (layouId.equals("MutilRoadDirection")) {
            this.pageName = "多車道指引";
            this.iconResId = DrawableIds.multiRoadDirection;
            this.titleResId = StringIds.multiRoadDirectionText;

            this.prefKey = "showMultiRoadDirectionView";

            setTitle(getString(StringIds.multiRoadDirectionTitle));
        } else if (layouId.equals("NationalFreeway")) {
            this.pageName = "國道沿途設施";
            this.iconResId = DrawableRes.nationalFreewayIcon;
            this.titleResId = StringIds.nationalFreewayText;

            this.prefKey = "showNationalBuildingView";
            setTitle(getString(StringIds.nationalFreewayTitle));
        } else if (layouId.equals("DestinationDirection")) {
            this.pageName = "目的地方向指引線";
            this.iconResId = DrawableRes.destinationDirectionIcon;
            this.titleResId = StringIds.destinationDirectionText;

            this.prefKey = "destinationLineView";
            setTitle(getString(StringIds.destinationDirectionTitle));
        }
        else if (layouId.equals("RouteTraffic")) 
        {
            this.pageName = "導航線路況顯示";  
            this.iconResId = DrawableRes.routeTrafficIcon;
            this.titleResId = StringIds.routeTrafficText;

            this.prefKey = "showRouteTraffic";
            
            setTitle(getString(StringIds.routeTrafficTitle));
        }
        else if (layouId.equals("RoadKill"))
        {
        	this.pageName = "路殺提示"; 
        	this.iconResId = DrawableRes.roadKillIcon;
            this.titleResId = StringIds.roadKillText;
            this.prefKey = "roadKill";
            setTitle(getString(StringIds.roadKillTitle));
        }
    }

    private void applyResources()
    {
        // Each resource is applied only when an id was chosen and the view exists in the layout.
        if (this.iconResId != 0)
        {
            if (this.iconView != null)
                this.iconView.setImageResource(this.iconResId);
        }

        if (this.titleResId != 0)
        {
            if (this.titleView != null)
                this.titleView.setText(this.titleResId);
        }
    }

    @Override
    public void initContent()
    {
        // A key with no stored value reads as on.
        this.toggleSwitch.setChecked(SettingsStore.preferences.getBoolean(this.prefKey, true));
    }

    @Override
    public int getLayoutId()
    {
        return LayoutIds.uiprefsettingnavicommonpage;
    }

    @Override
    public String getActivityName()
    {
        return this.pageName;
    }

    @Override
    public void onRestoreExtras(Bundle extras)
    {
        // Without extras, or without a layout_id entry, the page stays unconfigured. Any value
        // type is accepted and matched through toString, e.g. the String "CCTV".
        if (extras == null)
            return;
        Object layoutId = extras.get("layout_id");
        if (layoutId != null)
            this.applyPageConfig(layoutId.toString());
    }

    /* For prearing layout */
    @Override
    public void prepareLayout()
    {
        this.toggleSwitch = (SettingsSwitchWidget) this.findViewById(ViewIds.uiPreferenceNaviHintForcedSwitchId);
        this.iconView = (ImageView) this.findViewById(ViewIds.uiPreferenceCommonPageIconId);
        this.titleView = (TextView) this.findViewById(ViewIds.uiPreferenceCommonPageTitleId);
        this.hintView = (TextView) this.findViewById(ViewIds.uiPreferenceCommonPageHintId);
    }

    /* For binding listeners */
    @Override
    public void bindClickListeners()
    {
        // prefKey is read when the switch changes, not when the listener is bound, so it follows
        // whichever configuration was applied.
        this.toggleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                SettingsStore.setBooleanPreference(UIPrefSettingNaviCommonPage.this.prefKey, isChecked);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.applyResources();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                // Home returns to the UIPrefSettingNaviHint screen with FLAG_ACTIVITY_CLEAR_TOP,
                // which finishes this page if that screen is already below it.
                final Intent intent = new Intent(this, UIPrefSettingNaviHint.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        // The first argument to setSysExtInfo is 0, 1 or 2 depending on the key. showCCTVView,
        // showRoadDirectionView and showMultiRoadDirectionView have no branch, so for them only
        // the two calls at the end run.
        if (key.equals("showComplexSimView"))
        {
            NaviSettings.setSysExtInfo(0, 0, SettingsStore.isShowComplexSimView());
        }
        else if (key.equals("showComplexRoadView"))
        {
            NaviSettings.setSysExtInfo(1, 0, SettingsStore.isShowComplexRoadView());
        }
        else if (key.equals("showTMCView"))
        {
            NaviSettings.setSysExtInfo(2, 0, SettingsStore.isShowTmcView());
        }
        else if (key.equals("showNationalBuildingView"))
        {
            NaviSettings.HighwayBuilding.setHighwayBuildingShown(SettingsStore.isShowNationalBuildingView());
        }
        else if (key.equals("destinationLineView"))
        {
            NaviSettings.DestinationLine.setDestinationLineShown(SettingsStore.isShowDestinationLineView());
        }
        else if (key.equals("showRouteTraffic"))
        {
        	// The value is read once and passed to NaviSettings. It then picks the analytics
        	// event: the on event string by default, swapped for the off string when disabled.
        	boolean showRouteTraffic = SettingsStore.isShowRouteTraffic();
            NaviSettings.TrafficViews.setRouteTrafficShown(this, showRouteTraffic);

            String event = getString(StringIds.routeTrafficOnEvent);
            if(!showRouteTraffic)
               event = getString(StringIds.routeTrafficOffEvent);

            AnalyticsLogger.logEvent2(this, getString(StringIds.analyticsCategory), getString(StringIds.routeTrafficAction), event);
        }
        else if (key.equals("roadKill"))
        {
        	// Same pattern as route traffic, with the road kill strings.
        	boolean roadKill = SettingsStore.isRoadKill();
            NaviSettings.TrafficViews.setRoadKillAlert(this, roadKill);
            
            String event = getString(StringIds.roadKillOnEvent);
            if(!roadKill)
               event = getString(StringIds.roadKillOffEvent);

            AnalyticsLogger.logEvent2(this, getString(StringIds.analyticsCategory), getString(StringIds.roadKillAction), event);
        }
        
         // Runs after every key, matched or not, turning road signs and lane info on each time.
         NaviSettings.setUsingRoadSign(true);
         NaviSettings.setShowLaneInfo(true);
    }
}
