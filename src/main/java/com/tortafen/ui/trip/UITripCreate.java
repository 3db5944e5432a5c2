/*
 * Lets the user name a trip plan before choosing its attractions. If the first passed param is a
 * non-empty id, the stored PlanSummary is loaded and its name, day count and cover image fill the
 * form. Otherwise a default name and one day are shown. The confirm menu item either renames the
 * stored plan or creates a temporary one, then stores the current plan id and the raw plan JSON in
 * preferences for UITripAttractions to read. UITripAttractions is opened with bundleFrom 1 for a
 * stored plan or 0 for a new one.
 */
package com.tortafen.ui.trip;

import app.res2.ColorIds;
import app.res2.LayoutIds;
import app.res2.ResourceIds;
import app.res2.ResourceIds2;

import util.AppUtils;
import app.util.FormatUtils;
import app.util.ImageBitmapProcessor;
import app.util.PackageVariant;
import app.util.PlanStore;
import app.util.SettingsStore;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortafen.model.PlanSummary;
import com.tortafen.model.TravelPlan;
import com.tortafen.ui.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class UITripCreate extends BaseActivity
{
    ImageView coverImage;
    EditText planNameInput;
    TextView planCountText;

    String[] planParams;
    /**
     * An empty string means no stored plan; it is set only when a non-empty id arrives in
     * planParams.
     */
    String planId = "";

    /**
     * Stays null for a new plan or when the lookup finds nothing, and then populateFields shows
     * the defaults.
     */
    PlanSummary planInfo;

    Bundle savedState;

    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        // Hands back the Bundle given to onCreate so it survives a configuration change.
        return savedState;
    }

    public static Intent createIntent(Context context, String[] planParams)
    {
        Intent intent = new Intent(context, UITripCreate.class);
        intent.putExtra("trip_plan_params", planParams);
        return intent;
    }

    @Override
    protected void onRestoreExtras(Bundle extras)
    {
        if (extras != null)
        {
            if (extras.containsKey("trip_plan_params"))
                planParams = extras.getStringArray("trip_plan_params");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        savedState = savedInstanceState;

        updateOptionsMenu();

        loadPlanFromParams();
    }

    private void loadPlanFromParams()
    {
        if (planParams != null && planParams.length > 0 && !planParams[0].equals(""))   // 制定旅程
        {
            planId = planParams[0];
            planInfo = PlanStore.PlanDao.getPlan(this, planId);
        }

        // The image is sized before the fields are filled, so a cover loaded asynchronously lands
        // in a view that already has its size.
        resizeCoverImage();
        populateFields();
    }

    // 計算等比例縮放
    void resizeCoverImage()
    {
        // The width is the screen width, halved in landscape (for example 1920 px becomes 960).
        // The height is that width times MIN_DAYS divided by MAX_DAYS, truncated to int after the
        // float multiplication.
        Point displaySize = AppUtils.getDisplaySize(this);
        int screenWidth = displaySize.x;

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            screenWidth = screenWidth / 2;

        int scaledHeight = (int) ((float) screenWidth * PlanStore.MIN_DAYS / PlanStore.MAX_DAYS);

        coverImage.getLayoutParams().height = scaledHeight;
        coverImage.getLayoutParams().width = screenWidth;
    }

    // 設定元件值，如果有旅程資料，用旅程資料；沒有則填入預設值
    private void populateFields()
    {
        if (planId.isEmpty() || planInfo == null)
        {
            // 新建旅程
            if (PackageVariant.ChannelCheck.isNotStore(this))
            {
                planNameInput.setBackgroundColor(getResources().getColor(ColorIds.planNameBackground));
            }

            // The default name puts today's month and day as four digits into the format string.
            planNameInput.setText(String.format(getString(ResourceIds2.defaultPlanNameFormat), new SimpleDateFormat("MMdd").format(new Date())));
            planCountText.setText(getString(ResourceIds2.planDaysFormat, 1));
            return;
        }

        if (PackageVariant.ChannelCheck.isNotStore(this))
        {
            planNameInput.setBackgroundColor(getResources().getColor(ColorIds.planNameBackground));
        }

        planNameInput.setText(planInfo.name);
        planCountText.setText(getString(ResourceIds2.planDaysFormat, planInfo.planDays));

        // The cover is loaded asynchronously and only when the plan has a non-empty image URL.
        if (planInfo.imageUrl != null && !planInfo.imageUrl.isEmpty())
        {
            ImageBitmapProcessor imgTask = new ImageBitmapProcessor(this, coverImage, planInfo.imageUrl);
            imgTask.execute();
        }
    }

    @Override
    public void prepareLayout()
    {
        planNameInput = (EditText) findViewById(ResourceIds.planNameInput);
        planCountText = (TextView) findViewById(ResourceIds.planDaysText);

        coverImage = (ImageView) findViewById(ResourceIds.coverImage);
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.tripCreate;
    }

    @Override
    public void bindClickListeners() {

    }

    void startNewPlan()
    {
        // The temporary prefix lets UITripAttractions recognise the plan by startsWith, and the
        // millisecond suffix keeps ids distinct between creations.
        createTempPlan("temp_crate_plan_id" + System.currentTimeMillis());
    }

    /**
     * 旅程資料已有，儲存計畫名稱後直接回到UITripAttractions
     * */
    private void savePlanAndOpen() {
        // The current plan id is stored first, because UITripAttractions reads it when uploading
        // or leaving.
        SettingsStore.FavoritePrefs.setCurrentPlanId(this, planId);

        PlanSummary summary = PlanStore.PlanDao.getPlan(this, planId);

        // Saves the edited name to the stored plan together with a false flag.
        PlanStore.PlanDao.updatePlanFlag(this, planId, planNameInput.getText().toString(), false);

        String rawPlan = summary.rawPlanJson;
        // A null raw JSON is stored as an empty string, which UITripAttractions treats as having
        // no parsed plan.
        if (rawPlan == null)
            rawPlan = "";

        SettingsStore.FavoritePrefs.setOriginalRawPlanDetail(this, rawPlan);
        startActivity(UITripAttractions.newIntent(this, 1,
                new String[] {  planInfo.planId,
                                planNameInput.getText().toString(),
                                ""
                }));
    }

    /**
     * 旅程資料沒有，新建一個temp_plan_id，並進入UITripAttractions
     * */
    private void createTempPlan(String planId) {
        // The summary is saved before UITripAttractions starts, so later lookups by this id find
        // it. The raw JSON is that of an empty TravelPlan, so the upload menu starts disabled.
        PlanSummary summary = new PlanSummary();

        SettingsStore.FavoritePrefs.setCurrentPlanId(this, planId);

        TravelPlan plan = new TravelPlan();
        String rawPlan = plan.toJsonString();

        SettingsStore.FavoritePrefs.setOriginalRawPlanDetail(this, rawPlan);

        summary.planId = planId;
        summary.detailText = "temp_crate_plan_id";
        summary.name = planNameInput.getText().toString();
        summary.rawPlanJson = plan.toJsonString();
        // The update time is built from the current time in seconds.
        summary.updateTime = FormatUtils.formatDayWithOffset(System.currentTimeMillis() / 1000L, false);

        ArrayList insertPlans = new ArrayList();
        insertPlans.add(summary);

        PlanStore.PlanDao.savePlans(this, insertPlans);

        // bundleFrom 0 makes UITripAttractions start with no day groups.
        startActivity(UITripAttractions.newIntent(this, 0, new String[] { planId, planNameInput.getText().toString(), "" }));
    }

    private void updateOptionsMenu()
    {
        // The same constant is the confirm item's id in onOptionsItemSelected.
        setMenuResId(8388608);
        invalidateOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case 8388608:
                // 儲存旅遊資料，進入UITripAttractions
                if (!planId.isEmpty() && planInfo != null)
                    savePlanAndOpen();
                else    // 剛建立計畫的第一頁, 且第一次產生此Temp Plan
                    startNewPlan();
                break;
            case android.R.id.home:
                finish();
        }

        return true;
    }

    @Override
    public String getActivityName()
    {
        return getString(ResourceIds2.tripCreateTitle);
    }

}
