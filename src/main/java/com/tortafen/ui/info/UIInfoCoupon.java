/*
 * Shows one coupon's detail screen. List-level data arrives as a parcelable, is drawn first by
 * bindCouponInfo, and keys a background fetch of the full detail. The detail is then drawn by
 * bindCouponViews and loadPoiList, with setLoadingState switching between spinner, content and "no
 * result" panels. The reloading flag is shared state: it is set after the coupon action launches
 * successfully, makes onRestart refetch and broadcast an update, and makes the fetch refresh only
 * the action button without touching the panels. Both parcelables are saved together so a
 * recreated screen can skip the network.
 */
package com.tortafen.ui.info;

import app.api.ServerApi;
import app.base.ActionMenuHelper;
import launcherrors.LaunchUnavailableException;
import launcherrors.UpdateRequiredException;
import launcherrors.LaunchFailedException;
import launcher.ContentActivityLauncher;
import app.res2.AnimRes;
import app.res2.DrawableRes;
import app.res2.LayoutIds;
import app.res2.ResourceIds;
import app.res2.ResourceIds2;
import app.settings.SearchFacade;
import app.util.AppDialogs;
import util.AppUtils;
import app.util.ImageBitmapProcessor;

import com.tortafen.model.CouponList;
import com.tortafen.model.CouponResult;
import com.tortafen.model.PlaceItem;
import com.tortafen.ui.BaseActivity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * This class is coupon information screen
 */
public class UIInfoCoupon extends BaseActivity {

    /**
     * Summary from the list screen; its cpId keys the detail request in loadCouponData.
     */
    CouponList.Coupon couponData;
    /**
     * Full detail from the server or from saved state; null until loaded, and every click handler
     * checks it first.
     */
    CouponResult.Coupon couponDetail;
    /**
     * Place items from couponDetail, sorted by distance in loadPoiList.
     */
    ArrayList poiList;

    // flow control
    public String screenTitle;
    final int pendingId = -1;
    public static final int defaultValue = 0;
    /**
     * True between a successful coupon launch and the end of the next detail load. While true,
     * loads do not change the panel state and only rebind the action button.
     */
    boolean reloading = false;

    /**
     * Set to -1 for coupons that are not member-only.
     */
    int statusCode;

    // UI controls
    ProgressBar loadingBar;
    TextView resultPanel;
    FrameLayout contentPanel;
    Button actionButton, secondaryButton;

    ImageView statusIcon, typeIcon;
    TextView periodText, contentText, titleText;
    View divider;

    TextView precautionButton, conditionText;
    TextView usageText, storeText, descriptionText;
    LinearLayout poiContainer;
    TextView linkButton;

    // UI animation
    Animation fadeInAnim, fadeOutAnim;

    // constructor
    public UIInfoCoupon() {

    }

    @Override
    public int getLayoutId() {
        return LayoutIds.coupon_info;
    }

    @Override
    public String getActivityName() {
        return getString(ResourceIds2.coupon_info_title);
    }

    public static Intent createIntent(Context context, CouponList.Coupon couponData) {
        Intent intent = new Intent(context, UIInfoCoupon.class);
        // pass coupon information from list to coupon activity
        intent.putExtra("CouponData", couponData);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both objects are restored only when "cpData" is present. onSaveInstanceState writes both
        // keys together or neither.
        if (savedInstanceState != null && savedInstanceState.containsKey("cpData")) {
            couponData = savedInstanceState.getParcelable("CouponData");
            couponDetail = savedInstanceState.getParcelable("cpData");
        }

        // Restored state: the detail is drawn straight away and no request is made.
        if (couponData != null && couponDetail != null) {
            loadAnimations();
            initTitle();
            bindCouponInfo(couponData);
            onCouponLoaded(couponDetail);
        } else {
            // Fresh start: animations must be loaded before loadCouponData, because
            // setLoadingState starts them on its panels.
            loadAnimations();
            bindCouponInfo(couponData);
            loadCouponData();
            initTitle();
        }
    }

    private void initTitle() {
        screenTitle = getString(ResourceIds2.coupon_alert_title);
    }

    /**
     * Does nothing when offline, leaving the panels as they are. couponData must be non-null
     * because its cpId is read on the background thread.
     */
    public void loadCouponData() {
        if (AppUtils.isNetworkConnected(this)) {
            AsyncTask<Void, Void, CouponResult> task = new AsyncTask<Void, Void, CouponResult>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // During a reload the content already on screen stays visible instead of
                    // switching to the spinner.
                    if (!reloading) {
                        setLoadingState(300);
                    }
                }

                @Override
                protected CouponResult doInBackground(Void... params) {
                    return ServerApi.getCpContent(UIInfoCoupon.this, Integer.toString(couponData.cpId));
                }

                @Override
                protected void onPostExecute(CouponResult result) {
                    super.onPostExecute(result);

                    // A missing response or a response with no coupon both show the "no result"
                    // panel, except during a reload, where the old content is kept.
                    if (result == null || result.getCoupon() == null) {
                        if (!reloading) {
                            setLoadingState(302);
                        }
                    } else {
                        couponDetail = result.getCoupon();
                        onCouponLoaded(couponDetail);
                    }

                    // Cleared here as well as in onCouponLoaded, so a failed reload also ends
                    // reload mode.
                    reloading = false;
                }

            };

            task.execute();
        }
    }

    /**
     * Draws the loaded detail. On a reload only the action button is refreshed, so its colour and
     * text follow the new server state. Otherwise all detail views and the place list are bound
     * and the content panel fades in.
     */
    private void onCouponLoaded(CouponResult.Coupon couponDetail) {
        if (couponDetail == null) {
            if (!reloading) {
                setLoadingState(302);
            }
        } else {
            if (reloading) {
                bindActionButton();
            } else {
                bindCouponViews();
                loadPoiList();
                setLoadingState(301);
            }
        }
        reloading = false;
    }

    // 300: loading, 301: result, 302: no result
    public void setLoadingState(int state) {
        // Codes other than 300, 301 and 302 fall through and change nothing.
        switch (state) {
            case 300:
                contentPanel.setVisibility(View.GONE);
                resultPanel.setVisibility(View.GONE);
                loadingBar.setVisibility(View.VISIBLE);
                break;
            case 301:
                loadingBar.setVisibility(View.GONE);
                // The bar is hidden first and then given the fade-out, which makes it disappear at
                // once rather than fade.
                loadingBar.startAnimation(fadeOutAnim);
                resultPanel.setVisibility(View.GONE);
                contentPanel.setVisibility(View.VISIBLE);
                contentPanel.startAnimation(fadeInAnim);
                break;
            case 302:
                loadingBar.setVisibility(View.GONE);
                loadingBar.startAnimation(fadeOutAnim);
                contentPanel.setVisibility(View.GONE);
                resultPanel.setVisibility(View.VISIBLE);
                resultPanel.startAnimation(fadeInAnim);
                break;

        }
    }

    public void loadAnimations() {
        fadeInAnim = AnimationUtils.loadAnimation(this, AnimRes.fade_in);
        fadeOutAnim = AnimationUtils.loadAnimation(this, AnimRes.fade_out);
    }

    @Override
    public void prepareLayout() {
        // All view lookups must finish before any bind method runs, because the binders
        // dereference these fields.
        super.prepareLayout();

        secondaryButton = (Button) findViewById(ResourceIds.coupon_secondary_button);
        contentPanel = (FrameLayout) findViewById(ResourceIds.coupon_content_layout);
        resultPanel = (TextView) findViewById(ResourceIds.no_result_text);
        loadingBar = (ProgressBar) findViewById(ResourceIds.loading_progress);

        statusIcon = (ImageView) findViewById(ResourceIds.coupon_status_icon);
        typeIcon = (ImageView) findViewById(ResourceIds.coupon_image);
        periodText = (TextView) findViewById(ResourceIds.coupon_period_text);
        contentText = (TextView) findViewById(ResourceIds.coupon_content_text);

        titleText = (TextView) findViewById(ResourceIds.coupon_title_text);
        divider = (View) findViewById(ResourceIds.coupon_title_divider);
        conditionText = (TextView) findViewById(ResourceIds.coupon_condition_text);

        usageText = (TextView) findViewById(ResourceIds.coupon_usage_text);
        storeText = (TextView) findViewById(ResourceIds.coupon_store_text);
        descriptionText = (TextView) findViewById(ResourceIds.coupon_date_text);
        actionButton = (Button) findViewById(ResourceIds.coupon_action_button);

        poiContainer = (LinearLayout) findViewById(ResourceIds.coupon_poi_container);
        linkButton = (TextView) findViewById(ResourceIds.coupon_link_button);
        precautionButton = (TextView) findViewById(ResourceIds.coupon_precaution_text);
    }

    @Override
    public void bindClickListeners() {
      // The link row first asks for confirmation. The URL is opened only from the dialog callback,
      // openCouponLink.
      linkButton.setOnClickListener(view -> showLinkDialog(view));

        precautionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // to cp precaution activity
                if (couponDetail != null) {
                    // Does nothing until the detail has loaded, since the precautions screen is
                    // built from couponDetail.
                    showAlertByTitle(screenTitle, ResourceIds2.coupon_precautions_message);
                    Intent intent = UIInfoCouponPrecautions.createIntent(UIInfoCoupon.this, couponDetail);
                    startActivity(intent);
                }
            }
        });

        actionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A buttonType of 0 or less makes the button inert even when it is visible.
                if (couponDetail != null && couponDetail.buttonType > 0) {

                    new StringBuilder().append("mCPData.cpid:").append(couponDetail.cpId);

                    try {
                        // Set once the launch succeeds so that onRestart reloads the detail and
                        // notifies the list when the user comes back.
                        ContentActivityLauncher.openCoupon(UIInfoCoupon.this, String.valueOf(couponDetail.cpId));
                        // Not reached when openCoupon throws, so a failed launch never triggers
                        // the reload in onRestart.
                        reloading = true;
                    } catch (LaunchFailedException e) {
                        e.printStackTrace();
                        AppDialogs.showInfoDialog(UIInfoCoupon.this);
                    } catch (UpdateRequiredException e) {
                        e.printStackTrace();
                        AppDialogs.showUpdateDialog(UIInfoCoupon.this,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The dialog's button opens the store page for the package
                                        // named here.
                                        AppUtils.openPlayStore(UIInfoCoupon.this, "com.tortafen.localkingfun.tw");
                                    }
                                });
                    } catch (LaunchUnavailableException e) {
                        e.printStackTrace();
                        AppDialogs.showInfoDialog(UIInfoCoupon.this);
                    }
                }
            }
        });
    }

    /**
     * Chooses the layout by member status. Member-only coupons show the coloured action button and
     * keep the secondary button's space as INVISIBLE. Other coupons remove both buttons with GONE.
     * The optional texts are then shown only when their source string is non-empty.
     */
    private void bindCouponViews() {
        // button
        if (couponDetail.isForMember()) {
            bindActionButton();
            if (statusIcon != null) {
                statusIcon.setImageResource(DrawableRes.coupon_member_icon);
                statusIcon.setVisibility(View.VISIBLE);
            }
            // INVISIBLE still takes up layout space, while GONE in the other branch removes it.
            secondaryButton.setVisibility(View.INVISIBLE);
        } else {
            actionButton.setVisibility(View.GONE);
            statusCode = -1;
            if (statusIcon != null) {
                statusIcon.setImageResource(DrawableRes.coupon_non_member_icon);
                statusIcon.setVisibility(View.VISIBLE);
            }
            secondaryButton.setVisibility(View.GONE);
        }

        // content
        if (usageText != null && isNonEmpty(couponDetail.content)) {
            usageText.setText(couponDetail.content);
            usageText.setVisibility(View.VISIBLE);
        }

        if (storeText != null && isNonEmpty(couponDetail.note)) {
            storeText.setText(couponDetail.getFormattedNote());
            storeText.setVisibility(View.VISIBLE);
        } else {
            storeText.setVisibility(View.GONE);
        }
        // link
        if (linkButton != null && isNonEmpty(couponDetail.getDisplayUrl())) {
            linkButton.setVisibility(View.VISIBLE);
        } else {
            linkButton.setVisibility(View.GONE);
        }
        // condition
        if (conditionText != null && isNonEmpty(couponDetail.getPriceMessageOrEmpty())) {
            conditionText.setText(couponDetail.getPriceMessageOrEmpty());
            conditionText.setVisibility(View.VISIBLE);
        } else {
            conditionText.setVisibility(View.GONE);
        }
    }

    /**
     * getDisplayColor is used as a drawable resource ID for the background. This method is also
     * the only binding done on a reload.
     */
    private void bindActionButton() {
      int bgRes = couponDetail.getDisplayColor();
      actionButton.setBackgroundResource(bgRes);
      actionButton.setText(couponDetail.getButtonMessage());
      actionButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-inflates the layout resource without repeating any view lookup or binding here.
        setContentView(getLayoutId());
    }

    @Override
    public void onRestoreExtras(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Uses the key that createIntent writes the coupon under.
            couponData = savedInstanceState.getParcelable("CouponData");
        }
    }

    private void showLinkDialog(View v) {
        AppDialogs.createMessageWithCancelDialog(this, (dialog, which) -> openCouponLink(dialog, which)).show();
    }

    private void openCouponLink(DialogInterface dialog, int which) {
        // Returns quietly if the dialog is confirmed before the detail loaded or when the coupon
        // has no display URL.
        if (couponDetail == null || !(isNonEmpty(couponDetail.getDisplayUrl()))) return;

        showAlertByTitle(screenTitle, ResourceIds2.coupon_link_message);
        Uri uri = Uri.parse(couponDetail.getDisplayUrl());

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Opens the URL in whatever app handles ACTION_VIEW for it, in a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves nothing unless both objects exist. A screen recreated before the detail arrives
        // therefore goes through the fetch path again.
        if (couponData != null && couponDetail != null) {
            outState.putParcelable("CouponData", couponData);
            outState.putParcelable("cpData", couponDetail);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        // 1048576 is the same ID that onCreateOptionsMenu registers for the share action. Every
        // other item is left to the superclass, and true is returned for all of them.
        switch (item.getItemId()) {
            // share item
            case 1048576:
                showAlertByTitle(screenTitle, ResourceIds2.coupon_share_message);
                shareCoupon();
                break;
            default:

                break;
        }

        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        ActionMenuHelper.addActionItems(menu, 1048576);
        return true;
    }

    void shareCoupon() {
        if (couponDetail != null) {
            // Sends the title with category as the subject and the summary as the body. Does
            // nothing before the detail loads.
            AppUtils.shareText(this, couponDetail.getTitleWithCategory(), couponDetail.getSummary(this));
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only true after a successful coupon launch. The refetch updates the action button, and
        // the package-scoped broadcast is the action the list screen's receiver listens for. When
        // offline, loadCouponData does nothing and the flag stays set until a later load.
        if (reloading) {
            loadCouponData();

            Intent intent = new Intent();
            intent.setAction("broadcast_update_coupon");
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        }
    }

    public void bindCouponInfo(CouponList.Coupon couponData) {
        if (couponData != null) {
            // set coupon images
            if (!couponData.picUrl.isEmpty()) {
                String imageUrl = couponData.picUrl;
                ImageBitmapProcessor processor = new ImageBitmapProcessor(this, typeIcon, imageUrl);
                processor.enableFullWidthMode();
                processor.execute();
            }
            // coupon period
            if (isNonEmpty(couponData.title)) {
                periodText.setText(couponData.title);
                periodText.setVisibility(View.VISIBLE);
            } else {
                periodText.setVisibility(View.GONE);
            }

            // coupon main content
            if (isNonEmpty(couponData.marketingTitle)) {
                contentText.setText(couponData.marketingTitle);
                contentText.setVisibility(View.VISIBLE);
            } else {
                contentText.setVisibility(View.GONE);
            }

            // coupon title
            if (isNonEmpty(couponData.name)) {
                titleText.setText(couponData.name);
                titleText.setVisibility(View.VISIBLE);
                // The divider follows the title's visibility, so it never appears without a title.
                divider.setVisibility(View.VISIBLE);
            } else {
                titleText.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
            }

            // coupon date
            descriptionText.setText(couponData.getDateRange());

            // cpType 1 shows the member icon and 2 the non-member icon; 3 and any other value hide
            // the icon. bindCouponViews later sets the icon again from the detail's member flag.
            if (couponData.cpType == 2) {// not for member
                statusIcon.setImageResource(DrawableRes.coupon_non_member_icon);
                statusIcon.setVisibility(View.VISIBLE);
            } else if (couponData.cpType == 1) {
                statusIcon.setImageResource(DrawableRes.coupon_member_icon);
                statusIcon.setVisibility(View.VISIBLE);
            } else if (couponData.cpType == 3) {
                statusIcon.setVisibility(View.GONE);
            } else {
                statusIcon.setVisibility(View.GONE);
            }
        }
    }

    public void loadPoiList() {
        // Starts empty so the field is never null, even when no detail has loaded.
        poiList = new ArrayList<>();

        if (couponDetail != null) {
            poiList = PlaceItem.sortByDistance(UIInfoCoupon.this, couponDetail.getPoiList());

            // A null or empty sorted list hides the container.
            if (poiList != null && poiList.size() > 0) {
                addPoiViews(poiList);
                poiContainer.setVisibility(View.VISIBLE);
            } else {
                poiContainer.setVisibility(View.GONE);
            }
        } else {
            poiContainer.setVisibility(View.GONE);
        }
    }

    private void addPoiViews(ArrayList poiData) {

        // Clears rows from earlier calls so a second load does not duplicate them.
        poiContainer.removeAllViews();

        // add POI views
        try {
            for (int i = 0; i < poiData.size(); i++) {
                poiContainer.addView(createPoiView((PlaceItem) poiData.get(i), i));
            }

            poiContainer.setVisibility(View.VISIBLE);
        } catch (NullPointerException e) {
            poiContainer.setVisibility(View.GONE);
            e.printStackTrace();
        }


    }

    public View createPoiView(final PlaceItem currentPlaceItem, int currentIndex) {
        View view;

        // infalte view
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        // Inflated with no parent, so the row takes its layout parameters from the container it is
        // added to.
        view = layoutInflater.inflate(LayoutIds.coupon_poi_item, null);

        view.setMinimumHeight(1 * 10);


        LinearLayout formLayout = (LinearLayout) view.findViewById(ResourceIds.poi_item_layout);
        formLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (currentPlaceItem == null) return;
                openPoiInfo(currentPlaceItem);
            }
        });

        // setup views
        FrameLayout panelLayout = (FrameLayout) view.findViewById(ResourceIds.poi_item_panel);
        TextView panelText = (TextView) view.findViewById(ResourceIds.poi_item_number);

        TextView addressTextView = (TextView) view.findViewById(ResourceIds.poi_item_address);
        TextView poiHeaderTextView = (TextView) view.findViewById(ResourceIds.poi_item_header);
        RatingBar recRatingBar = (RatingBar) view.findViewById(ResourceIds.poi_item_rating);
        TextView introTextView = (TextView) view.findViewById(ResourceIds.poi_item_intro);
        TextView categoryTextView = (TextView) view.findViewById(ResourceIds.poi_item_category);
        TextView distanceTextView = (TextView) view.findViewById(ResourceIds.poi_item_distance);

        // set panel number
        panelText.setText(String.valueOf(currentIndex + 1));
        panelLayout.setVisibility(View.VISIBLE);

        // poi address
        if (addressTextView != null) addressTextView.setText(currentPlaceItem.getFullAddress());

        // set rating
        if (recRatingBar != null) recRatingBar.setRating(currentPlaceItem.rating);

        // poi intro
        if (introTextView != null)
            introTextView.setText(String.format(getString(ResourceIds2.poi_intro_format), currentPlaceItem.intro));

        // poi header
        if (poiHeaderTextView != null)
            poiHeaderTextView.setText(currentPlaceItem.getLocationKey());

        // get category
        if (categoryTextView != null) categoryTextView.setText(currentPlaceItem.getCategoryPath());

        if (distanceTextView != null) {
            // Distance text is set only when both coordinates are positive. Otherwise the view
            // keeps its layout default; for example, a latitude of 25.0 with a longitude of 0
            // shows no distance.
            if (currentPlaceItem.latitude > 0 && currentPlaceItem.longitude > 0) {
                // set current distance
                distanceTextView.setText(currentPlaceItem.getDistanceText(this));
            }
        }

        // return view
        return view;
    }

    /**
     * Opens the place screen by its description keyword. When a local search for that key finds
     * nothing, the place item and a map type are also put into the intent.
     */
    public void openPoiInfo(PlaceItem item) {

        String key = item.getDescription();
        boolean isValid = checkPlaceValid(key);

        Intent intent = PoiInfoActivity2.IntentFactory.createFromKeyword(this, UIInfoPOIInfo.class, key);
        if (!isValid) {
            intent = PoiInfoActivity2.IntentFactory.putCoupon(intent, item);
            intent = PoiInfoActivity2.IntentFactory.putMapType(intent);
        }
        startActivity(intent);
    }

    public boolean checkPlaceValid(String key) {
        // True only when the local search by this key returns at least one item.
        return hasItems(SearchFacade.searchByUbcode(key));
    }
}
