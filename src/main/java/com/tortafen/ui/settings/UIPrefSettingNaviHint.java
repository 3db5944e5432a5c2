/*
 * Lists the navigation hint settings as buttons, each showing an on/off style summary and opening
 * a detail page when tapped. onCreate decides whether the route traffic and road kill rows are
 * visible and loads the four summary strings. initContent reads the stored flags and writes every
 * summary, and onResume calls it again so that values changed on a detail page show on return.
 * Most buttons open the shared common page with a key string, while the camera and road speed
 * buttons open their own pages. The camera summary combines five separate flags into all on, off
 * or mixed.
 */
package com.tortafen.ui.settings;

import app.license.FeatureFlags;
import app.res2.LayoutIds;
import app.res2.ResourceIds;
import app.res2.ResourceIds2;
import app.util.PackageVariant;
import app.util.SettingsStore;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.tortafen.ui.BaseCommonActivity;
import com.tortafen.widget.SettingsButtonWidget;

public class UIPrefSettingNaviHint extends BaseCommonActivity
{
	/**
	 * Summary strings are filled by loadSummaryTexts and read by initContent and summaryFor.
	 */
	private String onText;
	private String offText;
	private String allOnText;
	private String mixedText;
	
    /**
     * Package-private rows, looked up in prepareLayout.
     */
    SettingsButtonWidget tmcInfoButton;
    SettingsButtonWidget cctvButton;
    SettingsButtonWidget routeTrafficButton;
    SettingsButtonWidget roadKillButton;
    SettingsButtonWidget complexRoadSimButton;
    SettingsButtonWidget complexRoadZoomInButton;
	SettingsButtonWidget cameraSpeedLimitButton;
	SettingsButtonWidget roadSpeedInfoButton;
	SettingsButtonWidget nationalFreewayButton;
	SettingsButtonWidget destinationDirectionButton;

	/**
	 * Called from the camera row's click lambda, and passes a key string as the third argument
	 * like the other rows.
	 */
	private void openCameraSettings(View v)
	{
		startActivityClearTop(this, UIPrefSettingNaviForCamera.class, "CameraSpeedLimit");
	}

	@Override public void initContent()
	{
		// Some rows use summaryFor and others the inline ternary, but both pick onText or offText
		// the same way.
		boolean k = SettingsStore.isShowTmcView();
		tmcInfoButton.setSummary(k ? onText : offText);
		
		k = SettingsStore.isShowCctvView();
		cctvButton.setSummary(summaryFor(k));
		
		k = SettingsStore.isShowRouteTraffic();
		routeTrafficButton.setSummary(summaryFor(k));
		
		k = SettingsStore.isRoadKill();
		roadKillButton.setSummary(summaryFor(k));
		
		k = SettingsStore.isShowComplexSimView();
		complexRoadSimButton.setSummary(summaryFor(k));

		k = SettingsStore.isShowComplexRoadView();
		complexRoadZoomInButton.setSummary(summaryFor(k));
		
		// For example, fixed, mobile and distance on with red light and section off fails both
		// tests and shows mixedText. All five on gives allOnText, and all five off gives offText.
		if (SettingsStore.isShowCameraFixedView2() && SettingsStore.isShowCameraMobileView() && SettingsStore.isShowCameraDistanceView() && SettingsStore.isShowCameraRedLightFailingView() && SettingsStore.isShowCameraSectionView())
		{
			cameraSpeedLimitButton.setSummary(allOnText);
		}
		else if ((!SettingsStore.isShowCameraFixedView2()) && (!SettingsStore.isShowCameraMobileView()) && (!SettingsStore.isShowCameraDistanceView()) && (!SettingsStore.isShowCameraRedLightFailingView()) && (!SettingsStore.isShowCameraSectionView()))
		{
			cameraSpeedLimitButton.setSummary(summaryFor(false));
		}
		else
		{
			cameraSpeedLimitButton.setSummary(mixedText);
		}

		// The road speed rule from the speed-limit page: only 0 (off) shows as off. Every other
		// code, including 2 (auto), shows onText.
		int roadLimitValues = SettingsStore.getShowRoadLimitRuleRingType();
		roadSpeedInfoButton.setSummary(roadLimitValues == 0 ? offText : onText);
		
		k = SettingsStore.isShowNationalBuildingView();
		nationalFreewayButton.setSummary(k ? onText : offText);

		k = SettingsStore.isShowDestinationLineView();
		destinationDirectionButton.setSummary(k ? onText : offText);
	}

	/**
	 * Maps true to onText and false to offText, using the strings loaded in loadSummaryTexts.
	 */
	public String summaryFor(boolean isOn)
	{
		return isOn ? onText : offText;
	}

	@Override public void prepareLayout()
	{
		tmcInfoButton = (SettingsButtonWidget) findViewById(ResourceIds.buttonTmcInfo);
		cctvButton = (SettingsButtonWidget) findViewById(ResourceIds.buttonCctv);
		routeTrafficButton = (SettingsButtonWidget) findViewById(ResourceIds.buttonRouteTraffic);
		roadKillButton = (SettingsButtonWidget) findViewById(ResourceIds.buttonRoadKill);
		complexRoadSimButton = (SettingsButtonWidget) findViewById(ResourceIds.buttonComplexRoadSim);
		complexRoadZoomInButton = (SettingsButtonWidget) findViewById(ResourceIds.buttonComplexRoadZoomIn);
		cameraSpeedLimitButton = (SettingsButtonWidget) findViewById(ResourceIds.buttonCameraSpeedLimit);
		roadSpeedInfoButton = (SettingsButtonWidget) findViewById(ResourceIds.buttonRoadSpeedInfo);
		nationalFreewayButton = (SettingsButtonWidget) findViewById(ResourceIds.buttonNationalFreeway);
		destinationDirectionButton = (SettingsButtonWidget) findViewById(ResourceIds.buttonDestinationDirection);
	}
	
	void updateRouteTrafficVisibility()
	{
		// Shows the route traffic row only when FeatureFlags.isEnabled returns true. GONE removes
		// the row from the layout.
		if (FeatureFlags.isEnabled())
			routeTrafficButton.setVisibility(android.view.View.VISIBLE);
		else
			routeTrafficButton.setVisibility(android.view.View.GONE);
	}

	void loadSummaryTexts()
	{
		onText = getString(ResourceIds2.onText2);
		offText = getString(ResourceIds2.offText2);
		allOnText = getString(ResourceIds2.allOnText2);
		mixedText = getString(ResourceIds2.mixedText2);
	}

	/**
	 * Each row launches its target with startActivityClearTop, passing a distinct key string per
	 * row as the third argument.
	 */
	@Override public void bindClickListeners()
	{
		tmcInfoButton.setOnClickListener(new View.OnClickListener()
			{
				@Override public void onClick(View view)
				{
					startActivityClearTop(UIPrefSettingNaviHint.this, UIPrefSettingNaviCommonPage.class, "TMCInfo");
				}
			});
		
		cctvButton.setOnClickListener(new View.OnClickListener()
			{
				@Override public void onClick(View view)
				{
					startActivityClearTop(UIPrefSettingNaviHint.this, UIPrefSettingNaviCommonPage.class, "CCTV");
				}
			});
		
		routeTrafficButton.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View view)
			{
				startActivityClearTop(UIPrefSettingNaviHint.this, UIPrefSettingNaviCommonPage.class, "RouteTraffic");
			}
		});
		
		roadKillButton.setOnClickListener(new View.OnClickListener()
			{
				@Override public void onClick(View view)
				{
					startActivityClearTop(UIPrefSettingNaviHint.this, UIPrefSettingNaviCommonPage.class, "RoadKill");
				}
			});

		complexRoadSimButton.setOnClickListener(new View.OnClickListener()
			{
				@Override public void onClick(View view)
				{
					startActivityClearTop(UIPrefSettingNaviHint.this, UIPrefSettingNaviCommonPage.class, "ComplexRoadSim");
				}
			});

		complexRoadZoomInButton.setOnClickListener(new View.OnClickListener()
			{
				@Override public void onClick(View view)
				{
					startActivityClearTop(UIPrefSettingNaviHint.this, UIPrefSettingNaviCommonPage.class, "ComplexRoadZoomIn");
				}
			});

		// The camera row opens UIPrefSettingNaviForCamera, whose up button returns here with
		// FLAG_ACTIVITY_CLEAR_TOP.
		cameraSpeedLimitButton.setOnClickListener(v -> openCameraSettings(v));
		
		roadSpeedInfoButton.setOnClickListener(new View.OnClickListener()
			{
				@Override public void onClick(View view)
				{
					// Opens the speed-limit page, which edits the road speed rule code that
					// initContent reads for this row's summary.
					startActivityClearTop(UIPrefSettingNaviHint.this, UIPrefSettingNaviForSpeedLimit.class, "RoadSpeedInfo");
				}
			});
		
		nationalFreewayButton.setOnClickListener(new View.OnClickListener()
			{
				@Override public void onClick(View view)
				{
					startActivityClearTop(UIPrefSettingNaviHint.this, UIPrefSettingNaviCommonPage.class, "NationalFreeway");
				}
			});

		destinationDirectionButton.setOnClickListener(new View.OnClickListener()
			{
				@Override public void onClick(View view)
				{
					startActivityClearTop(UIPrefSettingNaviHint.this, UIPrefSettingNaviCommonPage.class, "DestinationDirection");
				}
			});
	}

	public void updateRoadKillVisibility()
    {
        // Hides the road kill row when PackageVariant.ChannelCheck.isNotStore is true for this
        // context, and shows it otherwise.
        if (PackageVariant.ChannelCheck.isNotStore(this))
            roadKillButton.setVisibility(android.view.View.GONE);
        else
            roadKillButton.setVisibility(android.view.View.VISIBLE);
    }

	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Visibility is set only here, so a change in the feature flag or channel while the page
		// is open does not show until the activity is created again.
		updateRouteTrafficVisibility();
		loadSummaryTexts();

        updateRoadKillVisibility();
	}

	@Override public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				// Up navigation finishes this page, unlike the camera page, which starts this one
				// again.
				finish();
				return true;
		}
		
		return super.onOptionsItemSelected(item);
	}

	@Override public void onResume()
	{
		super.onResume();
		// Refreshing here picks up changes saved by any detail page opened from this list.
		initContent();
	}

	@Override public void onRestoreExtras(Bundle savedInstanceState)
	{
	}
	
	@Override public int getLayoutId()
	{
		return LayoutIds.layoutNaviHint;
	}

	@Override public String getActivityName()
	{
		return getString(ResourceIds2.naviHintTitle);
	}

	@Override public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{

	}
}
