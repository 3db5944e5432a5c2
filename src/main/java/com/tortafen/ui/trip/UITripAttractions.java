/*
 * Edits a trip plan's attractions as one tab per day and then saves or uploads the result. On
 * creation it reads the intent extras, and bundleFrom picks the source for attractionGroups: a new
 * empty list, the stored plan's days looked up by id, or the raw plan JSON kept in preferences.
 * Each day list is wrapped in a TripAttractionsView, and TabHost gets its view back through
 * createTabContent using the tab tag as an index. The upload menu item first renumbers every
 * attraction by day and order and saves it locally. It then either syncs through syncListener
 * while online or queues the plan id while offline, and finally moves on to the trip main page or
 * the plan preview.
 */
package com.tortafen.ui.trip;

import app.base.ActionMenuHelper;

import app.guide.TeachingDialog;

import app.res2.DrawableRes;
import app.res2.LayoutIds;
import app.res2.ResourceIds;
import app.res2.ResourceIds2;

import app.theme.ThemeColors;
import app.theme.ThemeDimens;

import util.AppUtils;
import app.util.PackageVariant;
import app.util.PlanStore;
import app.util.SettingsStore;
import app.util.TripCallback;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.tortafen.model.Attraction;
import com.tortafen.model.PlanSummary;
import com.tortafen.model.TravelPlan;
import com.tortafen.ui.BaseActivity;
import com.tortafen.ui.info.UIInfoMain;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UITripAttractions extends BaseActivity implements TabHost.TabContentFactory
{
    TabHost tabHost;
    TextView emptyView;
    Button uploadButton;

    /**
     * Day groups: each element is an ArrayList of Attraction, and index i holds day i+1. setupTabs
     * hands these same list objects to the tab pages.
     */
    ArrayList attractionGroups;
    /**
     * 0 means a new plan, 1 means a stored plan loaded by planParams[0], and 2 means the plan is
     * rebuilt from the raw JSON in preferences; any other value leaves attractionGroups unset.
     */
    int bundleFrom;
    /**
     * Callers pass the plan id, the plan name and an empty string; the three empty strings stay
     * only if the extra is absent.
     */
    String[] planParams = new String[] { "", "", "" };

    String planIdForLoad;

    Attraction uploadPlanData;

    /**
     * When true, setupTabs opens the tab index saved in preferences instead of tab 0.
     */
    boolean getPosFromTab = false;

    // Progress and callback used while syncing the plan
    ProgressDialog progressDialog;
    /**
     * onCreate builds this listener last, so it exists before the upload menu item can run
     * uploadPlan; progressDialog is only created lazily inside onUpdate.
     */
    TripCallback syncListener;



    /**
     * One TripAttractionsView per tab, in the same order the tabs are added, so a tab tag "n" maps
     * to tabPages.get(n).
     */
    ArrayList tabPages;

    /**
     * Given to every tab page so a page can ask the activity to re-evaluate which menu items are
     * enabled.
     */
    MenuRefreshListener menuListener;

    TeachingDialog introDialog;

    int currentTabIndex;

    /**
     * Both sync outcomes, start and stop, lead here, so navigation happens the same way whether or
     * not the sync continues.
     */
    static void continueAfterSave(UITripAttractions activity) {
        activity.openPlanAndFinish();
    }

    /**
     * Callback implemented by the activity and called by tab pages to refresh the menu state.
     */
    public interface MenuRefreshListener
    {
        void onMenuRefresh();
    }

    // Creates the sync callback: shows the progress dialog, then continues after the save
    void initSyncListener() {
        // onStart and onStop both close the dialog if it is showing and then leave the screen,
        // while onUpdate only shows progress.
        syncListener = new TripCallback()
        {
            @Override
            public void onStart()
            {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();

                continueAfterSave(UITripAttractions.this);
            }

            @Override
            public void onStop()
            {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();

                continueAfterSave(UITripAttractions.this);
            }

            @Override
            public void onUpdate()
            {
                // The dialog is built on the first update and reused afterwards; once shown it is
                // made non-cancelable and determinate.
                if (progressDialog == null)
                {
                    progressDialog = AppUtils.createCancelableProgressDialog(
                            UITripAttractions.this, ResourceIds2.uploadProgressTitle, ResourceIds2.uploadProgressMessage, null);
                }
                if (!progressDialog.isShowing())
                {
                    progressDialog.show();
                    progressDialog.setCancelable(false);
                    progressDialog.setIndeterminate(false);
                }
            }
        };

    }


    /**
     * When there are no day groups, add a default tab page
     */
    private void initDefaultTab()
    {
        ArrayList newPage = new ArrayList();
        addTabPage(newPage);

        // add first tab
        String tabName = getString(ResourceIds2.dayTabTitle, 1);

        if (PackageVariant.ChannelCheck.isNotStore(this))
        {
            tabHost.addTab(tabHost.newTabSpec(String.valueOf(0))
                    .setIndicator(tabName)
                    .setContent(this));

        }
        else
        {
            tabHost.addTab(tabHost.newTabSpec(String.valueOf(0))
                    .setIndicator(tabName)
                    .setContent(this));
        }

        // getDimension returns pixels, so dividing by density turns it back into dp. For example,
        // 24 px at density 2.0 gives 12, which COMPLEX_UNIT_DIP then scales only once.
        TextView tabTitle = (TextView) tabHost.getTabWidget().getChildAt(0).findViewById(android.R.id.title);
        float textSize = getResources().getDimension(ThemeDimens.tabTextSize) / getResources().getDisplayMetrics().density;
        tabTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        tabTitle.setTextColor(getResources().getColor(ThemeColors.tabTextColor));
    }

    /**
     * Must be called in the same order as the tabs are added, because createTabContent looks pages
     * up by position.
     */
    private void addTabPage(ArrayList spots)
    {
        tabPages.add(new TripAttractionsView(this, spots, menuListener));
    }



    /**
     * Missing keys keep the field defaults: three empty plan params, bundleFrom 0 and
     * getPosFromTab false.
     */
    @Override
    protected void onRestoreExtras(Bundle extras)
    {
        if (extras != null)
        {
            if (extras.containsKey("trip_uploadPlanData"))
                uploadPlanData = extras.getParcelable("trip_uploadPlanData");

            if (extras.containsKey("trip_plan_params"))
                planParams = extras.getStringArray("trip_plan_params");

            bundleFrom = extras.getInt("bundle_from", 0);

            getPosFromTab = extras.getBoolean("bundle_get_pos_from_tab", false);
        }
    }

    @Override
    public int getLayoutId()
    {
        return LayoutIds.tripAttractions;
    }

    @Override
    public void prepareLayout()
    {
        tabHost = (TabHost) findViewById(ResourceIds.tabHost);
        emptyView = (TextView) findViewById(ResourceIds.emptyText);
        uploadButton = (Button) findViewById(ResourceIds.addAttractionButton);
    }

    @Override
    public void bindClickListeners()
    {
        uploadButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // TabHost reports -1 when no tab is selected yet, so the index is clamped to 0.
                currentTabIndex = tabHost.getCurrentTab();
                currentTabIndex = currentTabIndex < 0 ? 0 : currentTabIndex;

                // Adding is refused once the current day holds 20 attractions: a day with 20 shows
                // a toast, while a day with 19 still opens the picker.
                if (attractionGroups!=null &&
                    attractionGroups.size()>0 &&
                    attractionGroups.get(currentTabIndex)!=null &&
                    ((ArrayList)attractionGroups.get(currentTabIndex)).size() >= 20)
                {
                    Toast.makeText(UITripAttractions.this, ResourceIds2.attractionLimitReached, Toast.LENGTH_SHORT).show();
                    return;
                }

                // The chosen day is remembered so that setupTabs can reopen it when getPosFromTab
                // is set.
                SettingsStore.FavoritePrefs.setSelectedPageIndex(UITripAttractions.this, currentTabIndex);

                Intent addIntent = UIInfoMain.createIntent(UITripAttractions.this);
                entryType = 5;
                startActivity(addIntent);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The order matters: menuListener must exist before setupTabs passes it to the pages, and
        // loadPlanData must fill attractionGroups before setupTabs iterates over it. It relies on
        // onRestoreExtras having already set bundleFrom and planParams.
        updateOptionsMenu();

        initMenuListener();

        loadPlanData();

        setupTabs();

        showIntroIfNeeded();

        initSyncListener();
    }

    private void updateOptionsMenu() {
        // The same constant is the upload item's id in onOptionsItemSelected; invalidating makes
        // onCreateOptionsMenu run again.
        setMenuResId(67108864);
        invalidateOptionsMenu();
    }

    void initMenuListener()
    {
        menuListener = new MenuRefreshListener()
        {
            @Override
            public void onMenuRefresh()
            {
                updateMenuItems();
            }
        };
    }

    void loadPlanData()
    {
        if (bundleFrom == 0)
        {
            // Starts from UITripCreate, means it's a new plan.
            attractionGroups = new ArrayList();
        }
        else if (bundleFrom == 1)
        {
            // Existing plan: load its items grouped by day.
            if (planParams != null && planParams.length > 0 && !planParams[0].equals(""))
            {
                planIdForLoad = planParams[0];
                // The stored items, already grouped and sorted by day, are converted into per-day
                // input lists.
                ArrayList grouppedItems = PlanStore.getSortedPlanDays(this, planIdForLoad);
                attractionGroups = new ArrayList();
                attractionGroups = PlanStore.PlanConverter.toPlanItemInputs(grouppedItems);
            }
        }
        else if (bundleFrom == 2)
        {
            // An empty string or unparsable JSON leaves an empty group list rather than null.
            String rawPlan = SettingsStore.FavoritePrefs.getOriginalRawPlanDetail(this);
            TravelPlan savedPlan = null;
            if (rawPlan != null && !rawPlan.isEmpty())
            {
                try
                {
                    JSONObject obj = new JSONObject(rawPlan);
                    savedPlan = new TravelPlan(obj);
                }
                catch (JSONException e)
                {
                    savedPlan = null;
                }
            }
            attractionGroups = new ArrayList();
            if (savedPlan != null)
            {
                ArrayList plans = savedPlan.groupPoisByDay();
                attractionGroups = PlanStore.PlanConverter.toPlanItemInputs(plans);
            }
        }
    }

    /**
     * Flattens all days into one list and renumbers the Attraction objects in place: day is the
     * group index plus 1 and order is the position plus 1. For example, [[A,B],[C]] gives A(day 1,
     * order 1), B(day 1, order 2) and C(day 2, order 1). Null day lists are skipped, and a null
     * attractionGroups gives an empty list.
     */
    private ArrayList collectAttractions() {
        ArrayList allAttractions = new ArrayList();
        if (attractionGroups == null) {
            return allAttractions;
        }
        for (int i = 0; i < attractionGroups.size(); i++) {
            ArrayList dayAttractions = (ArrayList) attractionGroups.get(i);
            if (dayAttractions != null) {
                for (int j = 0; j < dayAttractions.size(); j++) {
                    Attraction attraction = (Attraction) dayAttractions.get(j);
                    attraction.order = j + 1;
                    attraction.day = i + 1;
                    ((Attraction) ((ArrayList) attractionGroups.get(i)).get(j)).order = attraction.order;
                    ((Attraction) ((ArrayList) attractionGroups.get(i)).get(j)).day = attraction.day;
                    allAttractions.add(attraction);
                }

            }
        }
        return allAttractions;
    }

    /**
     * Only the plan params and bundleFrom are set, so trip_uploadPlanData and
     * bundle_get_pos_from_tab keep their defaults on the receiving side.
     */
    public static Intent newIntent(Context context, int bundleFrom, String[] params)
    {
        Intent i = new Intent(context, UITripAttractions.class);
        i.putExtra("trip_plan_params", params);
        i.putExtra("bundle_from", bundleFrom);
        return i;
    }

    void savePlanAndClose()
    {
        // A plan whose id has the temporary prefix is deleted from the plan store; any plan then
        // has its item data cleared.
        if (planParams[0].startsWith("temp_crate_plan_id"))
        {
            ArrayList tempId = new ArrayList();
            tempId.add(planParams[0]);
            PlanStore.PlanDao.deletePlans(this, tempId);
        }
        PlanStore.clearPlan(this, planParams[0]);
    }

    /**
     * Shown when the plan has no attractions and the dialog cannot be dismissed by tapping outside
     * it. The negative button leaves the screen and finish runs in every branch; the positive
     * button only closes the dialog so editing continues.
     */
    AlertDialog buildUploadDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage(ResourceIds2.emptyPlanMessage);
        builder.setNegativeButton(ResourceIds2.emptyPlanLeave, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String currentPlanId = SettingsStore.FavoritePrefs.getCurrentPlanId(UITripAttractions.this);
                // A temporary plan is deleted and cleared before returning to trip main page 1, a
                // stored plan opens its preview in mode 2, and with no current id the trip main
                // page opens.
                if (currentPlanId != null && !currentPlanId.isEmpty() && currentPlanId.startsWith("temp_crate_plan_id"))
                {
                    ArrayList tempId = new ArrayList();
                    tempId.add(currentPlanId);
                    PlanStore.PlanDao.deletePlans(UITripAttractions.this, tempId);

                    PlanStore.clearPlan(UITripAttractions.this, currentPlanId);

                    // 回到旅程主頁
                    Intent intent = UiTripMain.createIntent(UITripAttractions.this, 1);
                    startActivity(intent);
                }
                else if (currentPlanId != null && !currentPlanId.isEmpty())
                {
                    Intent intent = UITripPreview.createIntent(UITripAttractions.this, currentPlanId, 2);
                    startActivity(intent);
                }
                else
                {
                    Intent intent = UiTripMain.createIntent(UITripAttractions.this, 1);
                    startActivity(intent);
                }
                finish();
            }
        });

        builder.setPositiveButton(ResourceIds2.cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });

        return builder.create();
    }

    private void setupTabs()
    {
        // tabPages is rebuilt from scratch each time, so after a configuration change the pages
        // are new TripAttractionsView instances over the same day lists.
        tabPages = new ArrayList();

        int defaultPage = 0;

        // setup() is required before addTab when the TabHost is not hosted by a TabActivity.
        tabHost.setup();
        for (int i = 0; i < attractionGroups.size(); i++)
        {
            addTabPage((ArrayList) attractionGroups.get(i));
            String tabName = getString(ResourceIds2.dayTabTitle, i + 1);

            if (PackageVariant.ChannelCheck.isNotStore(this))
            {
                // The tag is the loop index, which must match the page just appended to tabPages.
                tabHost.addTab(tabHost.newTabSpec(String.valueOf(i))
                        .setIndicator(tabName)
                        .setContent(this));
                tabHost.setCurrentTab(i);
            }
            else
            {
                tabHost.addTab(tabHost.newTabSpec(String.valueOf(i))
                        .setIndicator(tabName)
                        .setContent(this));
                tabHost.setCurrentTab(i);
            }
            // getChildAt(i) finds the indicator of the tab that was just added.
            TextView tabTitle = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
            float textSize = getResources().getDimension(ThemeDimens.tabTextSize) / getResources().getDisplayMetrics().density;
            tabTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
            tabTitle.setTextColor(ContextCompat.getColor(this, ThemeColors.tabTextColor));
        }

        // When there are no day groups, a single empty day tab is added so the TabHost is never
        // empty.
        if (attractionGroups.size() == 0)
            initDefaultTab();

        if (getPosFromTab)
            defaultPage = SettingsStore.FavoritePrefs.getSelectedPageIndex(this);

        // Selects tab 0 unless the saved index was requested.
        tabHost.setCurrentTab(defaultPage);


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Only the first menu instance is kept in optionsMenu, and updateMenuItems works on that
        // instance.
        if (optionsMenu == null) {
            optionsMenu = menu;
        }

        ActionMenuHelper.addActionItems(menu, 67108864);

        updateMenuItems();

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Home clears or deletes the plan data and closes; upload shows the leave dialog for an
        // empty plan and otherwise uploads. Every item returns true.
        switch (item.getItemId())
        {
            case android.R.id.home:
                savePlanAndClose();
                finish();
                break;
            case 67108864:
                if (isEmptyPlan(attractionGroups))
                    buildUploadDialog().show();
                else
                    uploadPlan();
                break;
        }
        return true;
    }

    /**
     * Sums the sizes of all day lists: [[],[]] gives 0 and returns true, while [[],[A]] gives 1
     * and returns false.
     */
    boolean isEmptyPlan(ArrayList planData)
    {
        boolean flag = false;

        int planCount = 0;
        for (Object obj : planData)
        {
            ArrayList dayCount = (ArrayList) obj;
            planCount += dayCount.size();
        }

        if (planCount == 0)
            flag = true;

        return flag;
    }

    /**
     * Enablement follows the raw plan JSON stored in preferences, not attractionGroups. All items
     * are enabled only when the parsed plan has at least one poi, and item 0 also gets the
     * matching icon. Calls made before a menu exists do nothing.
     */
    public void updateMenuItems()
    {
        if (optionsMenu == null)
            return;

        String rawPlan = SettingsStore.FavoritePrefs.getOriginalRawPlanDetail(this);
        TravelPlan savedPlan = null;
        if (rawPlan != null && rawPlan.length() > 0)
        {
            try {
                JSONObject objPlan = new JSONObject(rawPlan);
                savedPlan = new TravelPlan(objPlan);
            } catch (JSONException e) {
                savedPlan = null;
            }
        }

        // Upload should be disabled if no attractions.
        boolean isEnabled = savedPlan != null && savedPlan.pois != null && savedPlan.pois.size() > 0;

        for (int i = 0; i < optionsMenu.size(); i++) {
            optionsMenu.getItem(i).setEnabled(isEnabled);
        }

        if (optionsMenu.size() > 0) {
            if (isEnabled) {
                optionsMenu.getItem(0).setIcon(DrawableRes.uploadEnabled);
            } else {
                optionsMenu.getItem(0).setIcon(DrawableRes.uploadDisabled);
            }
        }
    }

    @Override
    public View createTabContent(String tag) {
        // The tag is the String.valueOf(index) given to newTabSpec, so it parses back to a
        // tabPages position.
        final int index = Integer.valueOf(tag);

        TripAttractionsView tabContent = (TripAttractionsView) tabPages.get(index);
        return tabContent.rootView;
    }

    @Override
    public String getActivityName()
    {
        return getString(ResourceIds2.tripAttractionsTitle);
    }

    void showIntroIfNeeded()
    {
        // The intro is shown only on the first visit, and the flag is stored right after showing
        // it.
        if (!SettingsStore.isNaviTripAttractionsTeachingPage(this))
        {
            showIntroDialog();
            SettingsStore.setNaviTripAttractionsTeachingPage(this, true);
        }
    }

    void showIntroDialog()
    {
        introDialog = new TeachingDialog(this);
        introDialog.show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        if (introDialog != null && introDialog.isShowing())
            introDialog.refreshLayout();

        // The existing tabs are cleared before setupTabs adds them again.
        tabHost.clearAllTabs();
        // Tabs are rebuilt from the current attractionGroups, and the selection goes back to
        // defaultPage.
        setupTabs();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Refreshed on every resume, for example after returning from the add screen.
        updateEmptyView();
    }

    public void updateEmptyView()
    {
        // collectAttractions also renumbers day and order as a side effect.
        ArrayList planAttractions = collectAttractions();
        boolean hasAttractions = planAttractions != null && planAttractions.size() > 0;
        if (hasAttractions)
            emptyView.setVisibility(View.GONE);
        else
            emptyView.setVisibility(View.VISIBLE);
    }

    protected void uploadPlan()
    {
        // Items are renumbered and saved locally before anything else, so the local copy is
        // current whether or not a network is available.
        ArrayList planAttractions = collectAttractions();
        String planId = SettingsStore.FavoritePrefs.getCurrentPlanId(this);
        PlanSummary localPlan = PlanStore.PlanDao.getPlan(this, planId);
        PlanStore.savePlanItems(this, planId, planAttractions);

        // The default status is kept unless the stored plan's JSON parses.
        int status = PlanStore.DEFAULT_DAY;
        TravelPlan parsedPlan = localPlan.parseTravelPlan();
        if (parsedPlan != null)
            status = parsedPlan.status;

        ArrayList planParams;
        if (AppUtils.isNetworkConnected(this))
        {
            // Online, the plan detail is synced and syncListener leaves the screen once the sync
            // starts or stops. Offline, the id is queued and the screen is left at once.
            planParams = buildParamList(planId, localPlan.name, "", status, localPlan.planDays);
            PlanStore.PlanSyncTasks.updatePlanDetail(this, syncListener, planParams, planAttractions);
        }
        else
        {
            appendPlanId(planId);
            openPlanAndFinish();
        }
    }

    /**
     * Opens the trip main page for a temporary plan, otherwise the plan preview, then closes.
     */
    private void openPlanAndFinish()
    {
        // A temporary plan is recognised only by its id prefix.
        String currentPlanId = SettingsStore.FavoritePrefs.getCurrentPlanId(this);
        boolean isTempPlan = currentPlanId.startsWith("temp_crate_plan_id");

        if (isTempPlan) {
            openTripMainPage(isTempPlan);
        } else {
            openTripPreview(currentPlanId);
        }

        finish();
    }

    private void openTripMainPage(boolean isTempPlan)
    {
        Intent tripMainIntent = new Intent(this, UiTripMain.class);
        // CLEAR_TOP brings an existing trip main screen to the front and removes the activities
        // above it; page index 1 selects its tab.
        tripMainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        tripMainIntent.putExtra("trip_main_page_index", 1);

        startActivity(tripMainIntent);
    }

    private void appendPlanId(String planId)
    {
        // The queue is a comma-terminated string: "a," plus id "b" becomes "a,b,", and ids are
        // appended without a duplicate check.
        String queuedIds = SettingsStore.FavoritePrefs.getMemberNeedUploadPlanId(getApplicationContext());

        queuedIds += planId + ",";

        SettingsStore.FavoritePrefs.setMemberNeedUploadPlanId(getApplicationContext(), queuedIds);
    }

    private void openTripPreview(String planId) {
        Intent previewIntent = new Intent(this, UITripPreview.class);
        previewIntent.putExtra("trip_plan_id", planId);
        // Preview mode 2 is the same mode the leave dialog passes to UITripPreview.createIntent.
        previewIntent.putExtra("trip_preview_status", 2);
        previewIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(previewIntent);
    }

    /**
     * Builds a positional list of strings in this order: id, name, image url, status and day
     * count.
     */
    private ArrayList buildParamList(String planId, String planName, String imageUrl, int status, int planDays) {
        ArrayList planParams = new ArrayList();
        planParams.add(planId);
        planParams.add(planName);
        planParams.add(imageUrl);
        planParams.add(String.valueOf(status));
        planParams.add(String.valueOf(planDays));
        return planParams;
    }

}
