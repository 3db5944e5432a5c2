/*
 * Shows one trip plan as a preview: a header with cover image, round avatar, title, update date,
 * copy count, day count, type icon and description, above a list with one row per day naming that
 * day's stops. The plan id and a preview status arrive as intent extras; the status picks the page
 * title, the title-bar menu and the action button (save, edit or hidden). onCreate builds the
 * callbacks, loads the plan and fills the screen, and onResume reloads and refills it. Save and
 * delete go through PlanStore sync tasks, which report back through the two TripCallback fields
 * that share one progress dialog.
 */
package com.tortafen.ui.trip;

import app.res2.DrawableRes;
import app.res2.LayoutIds;
import app.res2.ResourceIds;
import app.res2.ResourceIds2;
import app.util.SettingsStore;
import util.AppUtils;
import app.util.DebugUtil;
import app.util.FormatUtils;
import app.util.ImageBitmapProcessor;
import app.util.NavigationHelper;
import app.util.PlanStore;
import app.util.TripCallback;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortafen.api.utility.UtilityApi;
import com.tortafen.model.PlanSummary;
import com.tortafen.model.PoiInfo2;
import com.tortafen.ui.BaseActivity;
import com.tortafen.ui.login.UILoginMain;

import java.util.ArrayList;

public class UITripPreview extends BaseActivity {
    /**
     * Id of the plan shown, filled from the trip_plan_id extra; loadPlan replaces it with the
     * stored plan's own id when the plan is only found by key.
     */
    String planId = "";
    ImageView headerImage;
    ImageView circleImage;
    ListView listView;
    TextView titleText;
    TextView dateText;
    TextView countText;
    TextView dayCountText;
    ImageView typeIcon;
    Button actionButton;
    /**
     * Created by whichever callback's onUpdate runs first and then shared by both callbacks, so
     * its title stays the one set by that first creator.
     */
    ProgressDialog progressDialog;
    /**
     * Given to the delete sync task in showDeleteDialog; its onStart reports a successful delete
     * and closes the screen.
     */
    TripCallback saveCallback;
    /**
     * Given to the create sync task in savePlanListener; its onStart opens showDeleteError.
     */
    TripCallback deleteCallback;
    /**
     * Null until prepareLayout inflates the list header; the null checks there stop the header
     * from being added to the list twice.
     */
    View headerView = null;
    TextView descText;
    String pageTitle;
    ImageView descIcon;
    /**
     * 1 selects the save variant of title, menu, action button and avatar, 2 the edit variant, and
     * any other value the plain preview.
     */
    int previewStatus;

    /**
     * Loaded by loadPlan on create and on every resume; null when neither the id nor the key
     * lookup finds a plan.
     */
    PlanSummary tripPlan;

    /**
     * Only passes pageTitle and the cover-image event id to showAlertByTitle; the image does
     * nothing else on click.
     */
    View.OnClickListener headerImageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showAlertByTitle(pageTitle, ResourceIds2.event_click_cover_image);
        }
    };

    View.OnClickListener circleImageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showAlertByTitle(pageTitle, ResourceIds2.event_click_avatar_image);
        }
    };

    /**
     * Opens UITripCreate with the plan id, the plan name and an empty third entry, so tripPlan
     * must be loaded before this runs.
     */
    View.OnClickListener editPlanListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showAlertByTitle(pageTitle, ResourceIds2.event_click_edit);
            Intent intent = UITripCreate.createIntent(UITripPreview.this, new String[]{ planId, tripPlan.name, "" });
            startActivity(intent);
        }
    };

    /**
     * Bound to the action button only when previewStatus is 1, through setupActionButton.
     */
    View.OnClickListener savePlanListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(NavigationHelper.isLoggedIn(UITripPreview.this)) {
                String message = titleText.getText().toString();
                showAlertWithTitle(pageTitle, ResourceIds2.event_click_save, message);
                // Offline, only a toast is shown and no sync task starts.
                if(AppUtils.isNetworkConnected(UITripPreview.this)) {
                    PlanStore.PlanSyncTasks.createPlan(getApplicationContext(), planId, deleteCallback);
                } else {
                    Toast.makeText(UITripPreview.this, ResourceIds2.network_error, Toast.LENGTH_SHORT).show();
                }
            } else {
                // Not logged in: the plan id is kept in the favorite preferences and the login
                // screen is opened instead of saving.
                Intent intent = UILoginMain.createIntent(UITripPreview.this, 14);
                SettingsStore.FavoritePrefs.setPreviewsCurrentPlanId(UITripPreview.this, planId);
                startActivity(intent);
            }
        }
    };

    // ----------------------------- Calls ----------------------------- //

    public static Intent createIntent(Activity caller, String planId, int previewStatus) {
        // Both extra keys are read back in onRestoreExtras, where a missing id becomes "" and a
        // missing status becomes 0.
        Intent intent = new Intent(caller, UITripPreview.class);
        intent.putExtra("trip_plan_id", planId);
        intent.putExtra("trip_preview_status", previewStatus);
        return intent;
    }

    private void setupScreen() {
        // The title bar is set before refreshView, which needs the views that prepareLayout bound.
        setupTitleBar();

        refreshView();
    }

    private void setupPageTitle() {
        // Starts from the plain preview title; status 1 and 2 override it, and any other status
        // keeps it.
        pageTitle = getString(ResourceIds2.page_trip_preview);

        if (previewStatus == 1) {
            pageTitle = getString(ResourceIds2.page_trip_preview_save);
        } else if (previewStatus == 2) {
            pageTitle = getString(ResourceIds2.page_trip_preview_edit);
        }
    }

    private void showDeleteDialog() {
        final PlanSummary selectedPlan;
        AlertDialog.Builder alertDialog= new AlertDialog.Builder(this);

        // Looked up only for the dialog message; a missing plan just leaves the message out.
        selectedPlan = PlanStore.PlanDao.getPlan(this, planId);

        alertDialog.setTitle( getResources().getString( ResourceIds2.delete_plan_title ));
        if(selectedPlan != null)
            alertDialog.setMessage(selectedPlan.name);

        alertDialog.setPositiveButton(getResources().getString( ResourceIds2.delete_plan ), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // Plans with this id prefix are removed from the local store and the screen closes
                // at once; all other plans are deleted through the sync task, whose saveCallback
                // shows progress and closes the screen on success.
                if (planId.startsWith("temp_crate_plan_id"))
                {
                    ArrayList<String> planIds = new ArrayList<String>();
                    planIds.add(planId);

                    PlanStore.PlanDao.deletePlans(UITripPreview.this, planIds);
                    finish();
                }
                else
                    PlanStore.PlanSyncTasks.deletePlan(getApplicationContext(), planId, saveCallback);
            }
        });

        alertDialog.setNegativeButton(getResources().getString( ResourceIds2.dialog_cancel ), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                //Do nothing
            }
        });

        alertDialog.show();
    }

    private void showDeleteError()
    {
        AlertDialog.Builder alertDialog= new AlertDialog.Builder(this);

        // Formats the message with the stored plan's name, so the plan must still be stored when
        // deleteCallback.onStart calls this.
        alertDialog.setMessage(getString(ResourceIds2.plan_message_format, PlanStore.PlanDao.getPlan(this, planId).name));

        alertDialog.setPositiveButton(getResources().getString( ResourceIds2.dialog_confirm ), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                //Do nothing
            }
        });

        alertDialog.show();
    }

    // ----------------------------- Utils ----------------------------- //

    void adjustImageSize()
    {
        // headerImage stays null until prepareLayout binds it, so the size is only set after the
        // layout is prepared.
        if (headerImage != null)
        {
            int width = AppUtils.getScreenSize(this).x;
            // In landscape the header image gets half the screen width.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                width = width / 2;

            // Height is width times MIN_DAYS over MAX_DAYS, computed in float and truncated to
            // whole pixels.
            int height = (int) ((float) width * PlanStore.MIN_DAYS / PlanStore.MAX_DAYS);

            headerImage.getLayoutParams().height = height;
            headerImage.getLayoutParams().width = width;
        }
    }

    void goToTripMain()
    {
        // previewStatus becomes UiTripMain's page index extra, so a status of 1 opens its plan
        // tab.
        Intent intent = UiTripMain.createIntent(this, previewStatus);
        startActivity(intent);
        if(DebugUtil.isDebugEnabled())
            new StringBuilder().append("Plan id:").append(planId);
    }

    int countDays(ArrayList<ArrayList<PoiInfo2>> days)
    {
        // Example: planDays 0 and a first day with three stops gives 1; planDays 0 and no days
        // keeps 0; any nonzero planDays is returned as is.
        int dayCount = tripPlan.planDays;
        // Without a stored day count, a first day with stops counts as one day
        if (dayCount == 0 && days != null && !days.isEmpty() && days.get(0) != null && days.get(0).size() > 0)
            dayCount = 1;

        return dayCount;
    }

    void loadPlan() {
        // Looks the plan up by id, then by key; a key match adopts the plan's real id into planId
        // for all later lookups.
        tripPlan = PlanStore.PlanDao.getPlan(this, planId);
        if(tripPlan == null) {
            tripPlan = PlanStore.PlanDao.getPlanByKey(this, planId);
            if (tripPlan == null) {
                goToTripMain();
            } else
                planId = tripPlan.planId;
        }
    }

    // ----------------------------- Stuffs ----------------------------- //

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Callbacks are built before anything can start a sync task; pageTitle is set last, which
        // still comes before any click handler reads it.
        super.onCreate(savedInstanceState);

        createCallbacks();
        loadPlan();
        setupScreen();

        setupPageTitle();

    }


    @Override
    public void prepareLayout()
    {
        // In landscape the header views sit in the activity layout and only the description part
        // is added as a list header.
        listView = (ListView) findViewById(ResourceIds.trip_day_list);
        Configuration configuration = getResources().getConfiguration();
        if(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            headerImage = (ImageView) findViewById(ResourceIds.trip_cover_image);
            circleImage = (ImageView) findViewById(ResourceIds.trip_avatar_image);
            typeIcon = (ImageView) findViewById(ResourceIds.trip_type_icon);
            titleText = (TextView) findViewById(ResourceIds.trip_title_text);
            dateText = (TextView) findViewById(ResourceIds.trip_date_text);
            countText = (TextView) findViewById(ResourceIds.trip_copy_count_text);
            dayCountText = (TextView) findViewById(ResourceIds.trip_day_count_text);
            actionButton = (Button) findViewById(ResourceIds.trip_action_button);

            if( headerView == null ){
                headerView = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(LayoutIds.trip_preview_desc_header, null, false);
                descText = (TextView) headerView.findViewById(ResourceIds.trip_desc_text);
                descIcon = (ImageView)headerView.findViewById(ResourceIds.trip_desc_icon);
                listView.addHeaderView(headerView);
            }
        }

        // In portrait every header view, including the action button, lives in one inflated header
        // added to the list; an orientation that is neither landscape nor portrait binds no header
        // views here.
        if(configuration.orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            if( headerView == null ){
                headerView = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(LayoutIds.trip_preview_header, null, false);

                headerImage = (ImageView) headerView.findViewById(ResourceIds.trip_cover_image);
                circleImage = (ImageView) headerView.findViewById(ResourceIds.trip_avatar_image);
                typeIcon = (ImageView) headerView.findViewById(ResourceIds.trip_type_icon);
                titleText = (TextView) headerView.findViewById(ResourceIds.trip_title_text);
                dateText = (TextView) headerView.findViewById(ResourceIds.trip_date_text);
                countText = (TextView) headerView.findViewById(ResourceIds.trip_copy_count_text);
                dayCountText = (TextView) headerView.findViewById(ResourceIds.trip_day_count_text);
                actionButton = (Button) headerView.findViewById(ResourceIds.trip_action_button);
                descText = (TextView) headerView.findViewById(ResourceIds.trip_desc_text);
                descIcon = (ImageView)headerView.findViewById(ResourceIds.trip_desc_icon);

                listView.addHeaderView(headerView);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloading on every resume makes changes made on screens opened from here show after
        // returning.
        loadPlan();
        refreshView();
        adjustImageSize();
    }

    void refreshView()
    {
        // Without a plan, UiTripMain is started, and the steps below still run.
        if(tripPlan == null)
            goToTripMain();

        setupActionButton();
        makeCircleImage();
        populateViews();
    }

    @Override
    public void bindClickListeners() {
        // Needs the image views bound by prepareLayout before it runs.
        headerImage.setOnClickListener(headerImageClickListener);
        circleImage.setOnClickListener(circleImageClickListener);
    }

    void setupTitleBar() {
        int titleId = ResourceIds2.title_trip_preview;

        // The menu resource set here follows previewStatus; only status 1 also swaps in the save
        // title, while status 2 keeps the plain preview title.
        if (previewStatus == 1 ) {
            this.setMenuResId(1048576); // share menu
            titleId = ResourceIds2.title_trip_preview_save;
        } else if (previewStatus == 2) {
            this.setMenuResId(android.R.raw.loaderror); // share and delete menu flags
        } else {
            this.setMenuResId(0);
        }

        getActionBar().setTitle(titleId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item, including unknown ones, is reported as handled by returning true.
        switch(item.getItemId())
        {
            case 1048576: // share
                showAlertByTitle(pageTitle, ResourceIds2.event_click_share);
                shareTrip();
                return true;
            case 16777216: // delete
                showAlertByTitle(pageTitle, ResourceIds2.event_click_delete);
                showDeleteDialog();
                return true;
            case android.R.id.home: {
                finish();
                return true;
            }
            default:
                return true;
        }
    }

    void shareTrip() {

        // Reads the plan fresh from the store, so a missing name becomes "" and missing detail
        // parts become empty text.
        PlanSummary plan = PlanStore.PlanDao.getPlan(this, planId);

        String title = plan.name;
        if (title == null) title = "";

        // Example: name "Park Walk" with no detail gives "Park Walk" followed by four newlines,
        // since the blank-line separators are always added.
        String content = title + "\n\n" +
                ((plan.getDetail() != null && plan.getDetail().description != null) ? plan.getDetail().description : "") + "\n\n" +
                ((plan.getDetail() != null && plan.getDetail().shareUrl != null) ? plan.getDetail().shareUrl : "");

        AppUtils.shareText(this, title, content);

    }

    @Override public int getLayoutId() {

        return LayoutIds.activity_trip_preview;
    }

    // -------------------------- Populators -------------------------- //

    void populateViews()
    {
        // Days are fetched even when tripPlan is null, so the day list is still shown without the
        // header data.
        ArrayList<ArrayList<PoiInfo2>> days = PlanStore.getSortedPlanDays(this, planId);

        if(tripPlan != null)
        {

            titleText.setText(tripPlan.name);

            String timeInfo = FormatUtils.formatDayWithOffset(tripPlan.updateTimeUtc, true);

            dateText.setText(timeInfo);

            countText.setText(String.valueOf(tripPlan.copies));
            // The day count comes from countDays, not from the number of day lists fetched.
            dayCountText.setText(getString(ResourceIds2.day_count_format, countDays(days)));


            // An empty or missing description hides both the text and its icon.
            if(tripPlan.getDetail() != null && tripPlan.getDetail().description != null && !tripPlan.getDetail().description.isEmpty())
                descText.setText(tripPlan.getDetail().description);
                else
                {
                    descText.setVisibility(View.GONE);
                    descIcon.setVisibility(View.GONE);
                }

            // Type 0 gets the default icon; any other type, or no detail at all, gets the other
            // icon.
            if(tripPlan.getDetail() != null && tripPlan.getDetail().type == 0)
                typeIcon.setImageResource(DrawableRes.ic_trip_type_default);
            else
                typeIcon.setImageResource(DrawableRes.ic_trip_type_other);

            // The avatar from iconUrl replaces the drawable that makeCircleImage set during this
            // refresh and is loaded asynchronously in circle mode.
            if( tripPlan.getDetail() != null && tripPlan.getDetail().iconUrl != null && !tripPlan.getDetail().iconUrl.isEmpty()) {
                ImageBitmapProcessor imageBitmapProcessor = new ImageBitmapProcessor(UITripPreview.this, circleImage, tripPlan.getDetail().iconUrl);
                imageBitmapProcessor.enableCircleMode();
                imageBitmapProcessor.execute();
                // Status 1 also drops the avatar's background.
                if(previewStatus == 1)
                    circleImage.setBackgroundResource(0);
            }

            if (tripPlan.imageUrl != null && !tripPlan.imageUrl.isEmpty()) {
                new ImageBitmapProcessor(UITripPreview.this, headerImage, tripPlan.imageUrl).execute();
            }
        }

        // A null result is shown as an empty list, not skipped.
        if(days == null)
            days = new ArrayList<ArrayList<PoiInfo2>>();

        showItinerary(days);

    }

    void showItinerary(final ArrayList<ArrayList<PoiInfo2>> days)
    {
        // A new adapter is set on each refresh, so the list always reflects the days just fetched.
        RouteAdapter adapter = new RouteAdapter(days);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                // Clicks on header rows are ignored.
                if (position < listView.getHeaderViewsCount())
                    return;
                showAlertByTitle(pageTitle, ResourceIds2.event_click_day);

                String id = planId;
                int count = days.size();

                // the list header takes the first position
                Intent intent = UITripEachDayDetailInfo.createIntent(UITripPreview.this, id, count, position - 1);

                startActivity(intent);
            }
        });
    }

    /**
     * Renders each day's stop list as one row: a 1-based day title, the stop names joined by
     * separators, and a mark when any stop has a positive cpType.
     */
    class RouteAdapter extends BaseAdapter {

        ArrayList<ArrayList<PoiInfo2>> days;
        LayoutInflater inflater;

        public RouteAdapter(ArrayList<ArrayList<PoiInfo2>> days)
        {
            this.days = days;
        }


        public String dayTitle(int i)
        {
            // Day indices start at 0, so index 0 is titled as day 1.
            String str = getString(ResourceIds2.day_title_format, (i + 1));
            return str;
        }

        /**
         * Example: stops A, B, C give "A", grey " > ", "B", grey " > ", "C" as HTML for
         * Html.fromHtml; an empty day gives "".
         */
        public String routeText(int i)
        {
            String str = "";
            ArrayList<PoiInfo2> day = days.get(i);
            for(int j = 0; j<day.size(); j++) {
                PoiInfo2 poi = day.get(j);
                str = str + poi.poiName;
                if(j != day.size() - 1)
                    str = str + "<font color='#AAAAAA'> > </font>";
            }
            return str;
        }

        /**
         * Returns true when at least one stop on the day has cpType above 0.
         */
        public boolean hasMarkedSpot(int i)
        {
            boolean result = false;
            ArrayList<PoiInfo2> day = days.get(i);
            for(int j = 0; j<day.size(); j++)
            {
                PoiInfo2 poi = day.get(j);
                if(poi.cpType > 0)
                    result = true;
            }

            return result;
        }

        @Override
        public int getCount() {
            return days.size();
        }

        @Override
        public Object getItem(int position) {
            return days.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Created on first use and kept for later rows.
            if( inflater == null )
                inflater = UtilityApi.getLayoutInflater(UITripPreview.this);

            // A fresh row is inflated for every call; convertView is not reused.
            RelativeLayout layout = (RelativeLayout)inflater.inflate(LayoutIds.item_trip_day, null);

            final ImageView markImage = (ImageView) layout.findViewById(ResourceIds.day_mark_image);
            final TextView timeText = (TextView) layout.findViewById(ResourceIds.day_title_text);
            final TextView infoText = (TextView) layout.findViewById(ResourceIds.day_route_text);

            markImage.setVisibility( hasMarkedSpot(position) ? View.VISIBLE : View.GONE );
            infoText.setText(Html.fromHtml(routeText(position)));

            timeText.setText(dayTitle(position));

            return layout;
        }
    }

    void setupActionButton()
    {
        // Status 1 makes the button save the plan, status 2 makes it open editing, and any other
        // status hides it.
        if(previewStatus == 1)
        {
            actionButton.setText(ResourceIds2.save_plan);
            actionButton.setOnClickListener(savePlanListener);
        }
        else if(previewStatus == 2)
        {
            actionButton.setText(ResourceIds2.edit_plan);
            actionButton.setOnClickListener(editPlanListener);
        }
        else
            actionButton.setVisibility(View.GONE);
    }

    /**
     * Both callbacks follow the same pattern: onUpdate lazily creates and shows a non-cancelable
     * progress dialog, onStart handles success, and onStop shows a network-error toast and
     * dismisses the dialog.
     */
    void createCallbacks()
    {
        saveCallback = new TripCallback() {
            @Override
            public void onStart() {
                Toast.makeText(UITripPreview.this, ResourceIds2.delete_plan_success, Toast.LENGTH_SHORT).show();
                // The screen is finished first and the progress dialog is dismissed afterwards.
                finish();

                if(progressDialog.isShowing())
                    progressDialog.dismiss();
            }

            @Override
            public void onStop() {
                Toast.makeText(UITripPreview.this, ResourceIds2.network_error, Toast.LENGTH_SHORT).show();
                if(progressDialog.isShowing())
                    progressDialog.dismiss();
            }

            @Override
            public void onUpdate() {
                if(progressDialog == null)
                    progressDialog = AppUtils.createCancelableProgressDialog(UITripPreview.this, ResourceIds2.delete_plan, ResourceIds2.progress_message, null);

                if(!progressDialog.isShowing()) {
                    progressDialog.show();
                    progressDialog.setCancelable(false);
                    progressDialog.setIndeterminate(false);
                }
            }};

        deleteCallback = new TripCallback() {
            @Override
            public void onStart() {
                showDeleteError();
                // An IllegalArgumentException from dismissing is caught and printed, so the error
                // dialog still stays up.
                try {
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                }
                catch (IllegalArgumentException e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStop() {
                Toast.makeText(UITripPreview.this, ResourceIds2.network_error, Toast.LENGTH_SHORT).show();
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
            }

            @Override
                public void onUpdate() {
                if (progressDialog == null)
                    progressDialog = AppUtils.createCancelableProgressDialog(UITripPreview.this, ResourceIds2.saving_plan, ResourceIds2.progress_message, null);

                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                    progressDialog.setCancelable(false);
                }
            }
        };
    }

    void makeCircleImage()
    {
        // Status 1 uses the save avatar drawable; any other status uses the default one.
        int resImage = previewStatus == 1 ? DrawableRes.trip_avatar_save : DrawableRes.trip_avatar_default;

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resImage);
        // The new ARGB_8888 bitmap starts fully transparent, so everything outside the drawn
        // circle stays clear.
        Bitmap circleBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        BitmapShader shader = new BitmapShader(bitmap,  Shader.TileMode.MIRROR, Shader.TileMode.MIRROR);
        Paint paint = new Paint();
        paint.setShader(shader);

        Canvas c = new Canvas(circleBitmap);
        // Example: a 120 by 120 drawable gives a circle centred at (60, 60) with radius 60;
        // integer division drops half pixels for odd sizes.
        c.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, bitmap.getWidth() / 2, paint);

        circleImage.setImageBitmap(circleBitmap);
        circleImage.setPadding(10, 10, 10, 10);
    }

    @Override
    protected void onRestoreExtras(Bundle extras) {

        // Null extras leave planId at "" and previewStatus at 0.
        if (extras != null) {

            planId = extras.getString("trip_plan_id", "");
            previewStatus = extras.getInt("trip_preview_status", 0);
        }
    }

    @Override
    public String getActivityName() {

        return getString(ResourceIds2.screen_trip_preview);
    }
}
