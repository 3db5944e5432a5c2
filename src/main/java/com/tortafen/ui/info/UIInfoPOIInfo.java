/*
 * Shows a detail screen for one place and lets the user act on it. On creation the place comes
 * from a coupon place item, from a search by destination code, or from a trip plan entry, and its
 * name, address, phone, category and icon go into the header. loadPoiInfo then shows any cached
 * copy of the rich content (summary, reviews, photos, details and coupon) at once, fetches a fresh
 * copy on a background task, and rebinds and re-caches only when the data changed. bindPoiInfo
 * passes each part of the result to its own binder. The binders expect the views holder to be
 * filled by prepareLayout first, and they share poiInfo with the click handlers, the share text
 * and the review-report flow.
 */
package com.tortafen.ui.info;

import app.api.ServerApi;
import app.db.ShareCallback;
import app.adapter.ReviewAdapter;
import app.booking.BookingRowBinder;
import app.coupon2.Coupon;
import app.json.request.PagedRoadRequest;
import app.json.request.SourceRequest;
import app.res2.DrawableRes;
import app.res2.LayoutIds;
import app.res2.ResourceIds;
import app.res2.ResourceIds2;
import app.search.IconCache;
import app.settings.SearchFacade;
import share.ShareController;
import app.ui.feedback.BuildFlags;
import app.util.AnalyticsLogger;
import app.util.AppDialogs;
import util.AppUtils;
import app.util.FavoriteManager;
import app.util.ImageBitmapProcessor;
import app.util.IntentExtras;
import app.util.LoadCallback;
import app.util.NavigationHelper;
import app.util.PackageVariant;
import app.util.PlanStore;
import app.util.SettingsStore;

import app.drawable.DrawableIds;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.tortafen.model.CouponList;
import com.tortafen.model.ReportResult;
import com.tortafen.model.PhotoListResult;
import com.tortafen.model.PlaceItem;
import com.tortafen.model.PoiDetail;
import com.tortafen.model.PoiInfo2;
import com.tortafen.model.PoiResult;
import com.tortafen.model.PoiSummary;
import com.tortafen.model.ReportType;
import com.tortafen.model.Reviews;
import com.tortafen.model.ReviewScore;
import com.tortafen.model.FavoriteItem;
import com.tortafen.ui.BaseActivity;
import com.tortafen.ui.UIMap;
import com.tortafen.ui.trip.UITripEachDayDetailInfo;

import java.util.ArrayList;
import java.util.Objects;

import kr.co.citus.engine.struct.NDB_RESULT;

public class UIInfoPOIInfo extends PoiInfoActivity {
    /**
     * Set by bindActionLabel from which of coupon, photos and reviews exist, and passed as the
     * title to later showAlertByTitle calls from click handlers. It stays null until content has
     * been bound once.
     */
    public String actionLabel;
    /** Trip plan context. */
    public String tripPlanId;
    /**
     * Index into the sorted plan days used by loadTripPoi. onRestoreExtras sets it to -1 when the
     * extra is absent, but it is only read when tripPlanId is non-empty.
     */
    public int tripDay;
    /**
     * Index of the entry within the chosen day. Like tripDay, it is read only when a plan id is
     * present.
     */
    public int tripPoiOrderInDay;
    /**
     * Latest rich content for this place. It is set from the cache in onPreExecute and replaced by
     * each network result. A successful block-user report clears it so that loadPoiInfo fetches
     * again instead of only rebinding.
     */
    PoiResult poiInfo;

    /**
     * Favorite kind last passed to saveOrAddFavorite. It is forwarded to the tag-add screen.
     */
    private int pendingRequestType;
    /**
     * Created only when the screen is not the trip, favorite or history variant, by
     * initTripAddHelper.
     */
    ShareController tripAddHelper;
    /**
     * Report type sent when the user confirms the review-report dialog. The radio listener changes
     * it, and showReviewTypeDialog resets it each time the dialog opens.
     */
    private String reviewReportType = ReportType.TYPE_REPORT_REVIEW.getValue();

    /**
     * Filled once by prepareLayout. Every bind method reads these fields, so they are null until
     * prepareLayout has run.
     */
    UIInfoPOIInfo.PoiInfoViews views = new UIInfoPOIInfo.PoiInfoViews();

    /**
     * Opens the full review list. showAlertByTitle runs before the null checks, so it fires even
     * when poiInfo or its reviews are missing and no screen opens.
     */
    View.OnClickListener reviewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showAlertByTitle(actionLabel, ResourceIds2.review_list_action);
            if (poiInfo == null) {
                return;
            }
            Reviews reviews = poiInfo.getReviews();
            if (reviews == null) {
                return;
            }
            Intent info = UIInfoPOIReview.createIntent(UIInfoPOIInfo.this, getDestinationCode(), poiInfo.getReviewAvg(), reviews.getMaxCount(), reviews.getReviewList());
            startActivity(info);
        }
    };


    /**
     * Holds the views looked up in prepareLayout. Some fields carry other content than their names
     * say, going by the ids: telText holds rest time, faxText card info, emailText intro,
     * addressText guide text, descriptionText equipment, payText, openText, noteText and menuText
     * the four gas fields, serviceText the fee, photoIcon the detail icon, and actionLayout the
     * coupon section.
     */
    class PoiInfoViews {
        LinearLayout statusLayout;
        TextView statusLabel;
        ImageView statusIcon;
        TextView nameText;
        TextView categoryText;
        ImageView poiImage;

        RatingBar ratingBar;
        TextView ratingText;
        LinearLayout ratingLayout;
        Button phoneButton;
        TextView ratingDetailText;
        Button mapButton;

        TableLayout detailTable;
        TextView statusText;
        TextView telText;
        TextView faxText;
        TextView websiteText;
        TextView emailText;
        TextView addressText;
        TextView descriptionText;
        TextView payText;
        TextView openText;
        TextView noteText;
        TextView menuText;
        TextView serviceText;
        TextView parkingText;
        TableRow serviceRow;
        TableRow parkingRow;
        TableRow statusRow;
        TableRow telRow;
        TableRow faxRow;
        TableRow websiteRow;
        TableRow emailRow;
        TableRow addressRow;
        TableRow descriptionRow;
        TableRow payRow;
        TableRow openRow;
        TableRow noteRow;
        TableRow menuRow;
        TableRow bookingRow;

        HorizontalScrollView photoScroll;
        ImageView photoIcon;
        ImageView mapIcon;

        LinearLayout actionLayout;
        ImageView bannerIcon;
        ImageView levelIcon;
        TextView couponText;
        View couponDivider;
        TextView tagText;
        TextView subtitleText;
        TextView extraInfoText;
        TextView typeText;

        LinearLayout reviewLayout;

        RelativeLayout headerLayout;
    }

    /**
     * Returns true only for a successful response with a non-null, non-empty list. bindActionLabel
     * uses it to choose the label.
     */
    private boolean hasReviews(Reviews reviews) {

        if(reviews == null)
            return false;

        ArrayList<Reviews.Review> reviewDatas = reviews.getReviewList();
        if(reviewDatas == null)
            return false;

        return reviews.isSuccess() && !reviewDatas.isEmpty();
    }

    private void addPoiToFavorites() {
        // Goes ahead only when FavoriteManager reports its dialog as showing. The favorite kind
        // comes from settings.resolveKind with the current mode flags and place objects.
        if (FavoriteManager.isDialogShowing())
            saveOrAddFavorite(this, settings.resolveKind(isPoiMode(), isPositionMode(), isExtraMode(), hasFavData(), poiItem, ndbResult, wgs84Position, pickHandler));
    }

    /**
     * Builds a header background, not a blur. It crops header_background from the top-left corner
     * to the header's measured pixel size and paints black at alpha 75 of 255 (about 29%) over it.
     * createBitmap throws IllegalArgumentException when the header is wider or taller than the
     * resource, or has zero width or height before layout. That exception is caught, and null is
     * returned.
     */
    private Bitmap makeBlurredBitmap() {
        Bitmap biscut = null;
        try {
            int w = views.headerLayout.getWidth();
            int h = views.headerLayout.getHeight();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDither = true;
            // Turning off density scaling keeps the decoded image at its raw pixel size, so the
            // crop rectangle can be given in the header's pixel dimensions.
            options.inScaled = false;
            int color = Color.argb(75, 0, 0, 0);
            Paint paint = new Paint();
            paint.setColor(color);
            Bitmap mapImage = BitmapFactory.decodeResource(getResources(), DrawableIds.header_background, options);
            Bitmap bmOverlay = Bitmap.createBitmap(mapImage, 0, 0, w, h);
            Canvas cov = new Canvas(bmOverlay);
            cov.drawRect(new Rect(0, 0, w, h), paint);
            biscut = bmOverlay;
            mapImage.recycle();
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        return biscut;
    }


    /**
     * Static entry point used by the global-layout listener in setupHeaderBackground.
     */
    static Bitmap getBlurredBitmap(UIInfoPOIInfo poiinfopoi) {
        return poiinfopoi.makeBlurredBitmap();
    }


    /**
     * Used by buildNaviIntent for trip-plan places. The intent targets UIMap with the WGS84
     * position and display name, plus the default place icon attached as an extra.
     */
    private Intent createMapIntent() {
        Bitmap bmPos = BitmapFactory.decodeResource(getResources(), DrawableRes.poi_default_icon);
        Intent intent = IntentFactory.createPositionIntent(this, UIMap.class, wgs84Position, getFromName(), 0);
        IntentExtras.putIconExtra(intent, bmPos);
        return intent;
    }

    /**
     * Runs from the website confirm dialog and hands the detail URL to whatever activity handles
     * ACTION_VIEW.
     */
    private void openWebsite(PoiDetail detail, DialogInterface dialog, int which) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(detail.getUrl()));
        startActivity(intent);
    }


    /**
     * The website opens only from the dialog's confirm button, never directly from the tap on the
     * link text.
     */
    private void confirmOpenWebsite(PoiDetail detail, View v) {
        DialogInterface.OnClickListener o = (dialog, which) -> {
            openWebsite(detail, dialog, which);
        };
        AlertDialog.Builder build = AppDialogs.createMessageWithCancelDialog(this, o);
        build.show();
    }

    /**
     * Dialog callback. It forwards the detail's booking info to openBookingSite.
     */
    private void openBookingFromDialog(PoiDetail detail, DialogInterface dialog, int which) {
        openBookingSite(detail.getBookingInfo());
    }


    /**
     * Like confirmOpenWebsite: the booking page opens only after the user confirms in the dialog.
     */
    private void confirmBooking(PoiDetail detail, View v) {
        DialogInterface.OnClickListener o = (dialog, which) -> {
            openBookingFromDialog(detail, dialog, which);
        };
        AlertDialog.Builder build = AppDialogs.createMessageWithCancelDialog(this, o);
        build.show();
    }


    /**
     * Maps the three radio ids to report types. Any other id leaves the previous choice in place.
     */
    private void onReviewTypeChanged(RadioGroup group, int checkedId) {
        if (checkedId == ResourceIds.report_review_radio) {
            reviewReportType = ReportType.TYPE_REPORT_REVIEW.getValue();
            return;
        }
        if (checkedId == ResourceIds.report_user_radio) {
            reviewReportType = ReportType.TYPE_REPORT_USER_OF_REVIEW.getValue();
            return;
        }
        if (checkedId == ResourceIds.block_user_radio) {
            reviewReportType = ReportType.TYPE_BLOCK_USER_OF_REVIEW.getValue();
            return;
        }
    }

    /**
     * Sends the report with the type chosen so far, and only when the user is logged in. Otherwise
     * a short toast asks for login and nothing is sent.
     */
    private void submitReviewReport(Reviews.Review selectedReview, DialogInterface dialog, int id) {
        boolean isLoggedIn = NavigationHelper.isLoggedIn(this);
        if (isLoggedIn) {
            sendReviewReport(this, reviewReportType, selectedReview.getReviewsId());
        } else {
            Toast.makeText(this, getString(ResourceIds2.login_required), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Fills the header from the first non-null source, in this order: coupon place item,
     * search-result poiItem, then trip entry (which has no category). With no source, every field
     * is set to an empty string. The phone number becomes the phone button's text, and the
     * button's click handler dials that text.
     */
    public void bindPoiFields() {
        String name = "";
        String address = "";
        String phone = "";
        String category = "";

        if (BaseActivity.isNotNull(couponInfo)) {
            name = couponInfo.name;
            address = couponInfo.getFullAddress();
            phone = couponInfo.phone;
            category = couponInfo.getCategoryPath();
        } else if (BaseActivity.isNotNull(poiItem)) {
            name = poiItem.title;
            address = poiItem.address;
            phone = poiItem.tel;
            category = poiItem.category;
        } else if (BaseActivity.isNotNull(extraInfo)) {
            name = extraInfo.poiName;
            address = extraInfo.address;
            phone = extraInfo.phone;
            category = "";
        }

        // A failure here, for example when the views have not been bound yet, is only printed, so
        // onCreate goes on.
        try {
            views.nameText.setText(name);
            views.mapButton.setText(address);
            views.phoneButton.setText(phone);
            views.categoryText.setText(category);
            setPhoneButtonVisibility(phone);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the button's space, so the header layout does not shift
     * when there is no number.
     */
    void setPhoneButtonVisibility(String tel) {
        if (isNonEmpty(tel)) {
            views.phoneButton.setVisibility(View.VISIBLE);
        } else {
            views.phoneButton.setVisibility(View.INVISIBLE);
        }
    }

    // Load poi object by 'ubcode'
    public void loadPoiInfo() {
        if (poiInfo == null) {
            int roadSeId = poiItem != null ? poiItem.result.roadid_and_se : 0;
            // A missing poiItem sends 0 for the road id. The request's unique key doubles as the
            // cache key for both reading and writing.
            PagedRoadRequest object = new PagedRoadRequest("", getDestinationCode(), roadSeId, 1, 10);
            new AsyncTask<PagedRoadRequest, Void, PoiResult>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // A cache hit shows the cached content before the network call. A miss hides
                    // the coupon, detail and photo sections (flag 200) so empty sections stay
                    // hidden until a result arrives.
                    String key = object.getUniqueKey();
                    PoiResult cache = readCachedPoi(UIInfoPOIInfo.this, key);
                    if (cache == null) {
                        hideSections(200);
                    } else {
                        poiInfo = cache;
                        bindPoiInfo(cache);
                    }
                }

                // Returns null when no cached JSON exists for the key. Otherwise it rebuilds the
                // result from the stored raw JSON.
                public PoiResult readCachedPoi(Context context, String key) {
                    PoiResult obj = null;
                    String json = SettingsStore.WebCachePrefs.getWebCache(context, key);
                    if (json != null)
                        obj = new PoiResult(json);
                    return obj;
                }

                @Override
                protected PoiResult doInBackground(PagedRoadRequest... requests) {
                    PagedRoadRequest req = requests[0];
                    boolean isNetworkConnected = AppUtils.isNetworkConnected(UIInfoPOIInfo.this);
                    PoiResult result = null;
                    if (isNetworkConnected) {
                        result = ServerApi.getPoiRichContent(UIInfoPOIInfo.this, req);
                    }
                    return result;
                }

                @Override
                protected void onPostExecute(PoiResult result) {
                    super.onPostExecute(result);
                    // poiInfo already holds the cached copy from onPreExecute, so views are
                    // rebound only when the fetched data differs from what is on screen. A null
                    // result, when offline or when the request fails, keeps poiInfo and the cache.
                    if (result == null) {
                        return;
                    }
                    boolean changed = PoiResult.isRawDataChanged(poiInfo, result);
                    // poiInfo takes the new result even when unchanged, so later clicks and the
                    // share text read the newest object. Only a change triggers re-caching and
                    // rebinding.
                    poiInfo = result;
                    if (changed) {
                        String key = object.getUniqueKey();
                        cachePoi(UIInfoPOIInfo.this, key, result);
                        bindPoiInfo(result);
                    }
                }

                // Stores the raw JSON under the request key. A null result would store null for
                // that key.
                public void cachePoi(Context context, String key, PoiResult result) {
                    String obj = null;
                    if (result != null)
                        obj = result.getRawData();
                    SettingsStore.WebCachePrefs.setWebCache(context, key, obj);
                }

            }.execute(object);
        } else {
            // Content already loaded, for example on a second call, is rebound without a cache or
            // network read.
            bindPoiInfo(poiInfo);
        }
    }


    /**
     * True only for a successful response whose photo list is non-null and non-empty. This can
     * differ from the count shown on the photo button, which uses getMax.
     */
    boolean hasPhotos(PhotoListResult photos) {
        /*Check photo data */
        if (photos == null)
            return false;
        if (!photos.isSuccess())
            return false;
        ArrayList<PhotoListResult.PhotoData> arrayList = photos.getPhotoDataList();
        if (arrayList == null)
            return false;
        return !arrayList.isEmpty();
    }


    /**
     * Fills the coupon section. It is hidden when the coupon is null or fails isPoiInfoValid
     * (success and cpid > 0). Each text row shows only when its text is non-empty; the name row
     * also toggles the divider. The banner gets the default drawable first, so it shows while the
     * remote picture loads or when there is no picture URL.
     */
    private void bindPoiBasicInfo(Coupon info) {
        /* Check coupon data */
        if (info == null || !isPoiInfoValid(info)) {
            views.actionLayout.setVisibility(View.GONE);
            return;
        }
        views.bannerIcon.setImageResource(DrawableRes.coupon_banner_default);
        if (isNonEmpty(info.getPicUrl())) {
            String url = info.getPicUrl();
            ImageBitmapProcessor img = new ImageBitmapProcessor(this, views.bannerIcon, url);
            img.enableFullWidthMode();
            img.execute();
        }
        if (isNonEmpty(info.getTitle())) {
            views.tagText.setText(info.getTitle());
            views.tagText.setVisibility(View.VISIBLE);
        } else {
            views.tagText.setVisibility(View.GONE);
        }
        if (isNonEmpty(info.getMarketingTitle())) {
            views.subtitleText.setText(info.getMarketingTitle());
            views.subtitleText.setVisibility(View.VISIBLE);
        } else {
            views.subtitleText.setVisibility(View.GONE);
        }
        if (isNonEmpty(info.getPriceMsg())) {
            views.extraInfoText.setText(info.getPriceMsg());
            views.extraInfoText.setVisibility(View.VISIBLE);
        } else
            views.extraInfoText.setVisibility(View.GONE);

        if (isNonEmpty(info.getName())) {
            views.couponText.setText(info.getName());
            views.couponText.setVisibility(View.VISIBLE);
            views.couponDivider.setVisibility(View.VISIBLE);
        } else {
            views.couponText.setVisibility(View.GONE);
            views.couponDivider.setVisibility(View.GONE);
        }

        // Coupon type picks the icon and the type text. Type 1 uses the receive text. Types 2, 4
        // and 5 show an icon with the limit-days text (4 and 5 use the alternate icon). Type 3 and
        // any other value hide the icon but still show limit days. For example, cpType 5 shows
        // coupon_icon_alt and the limit-days text.
        int type = info.cpType;
        if (type == 2) {
            views.levelIcon.setImageResource(DrawableRes.coupon_icon);
            views.levelIcon.setVisibility(View.VISIBLE);
            views.typeText.setText(info.getLimitDaysText(this));
        } else if (type == 1) {
            views.levelIcon.setImageResource(DrawableRes.coupon_icon);
            views.levelIcon.setVisibility(View.VISIBLE);
            views.typeText.setText(info.getReceiveText(this));
        } else if (type == 4 || type == 5) {
            views.levelIcon.setImageResource(DrawableRes.coupon_icon_alt);
            views.levelIcon.setVisibility(View.VISIBLE);
            views.typeText.setText(info.getLimitDaysText(this));
        } else if (type == 3) {
            views.levelIcon.setVisibility(View.GONE);
            views.typeText.setText(info.getLimitDaysText(this));
        } else {
            views.levelIcon.setVisibility(View.GONE);
            views.typeText.setText(info.getLimitDaysText(this));
        }
        // Show the coupon section
        views.actionLayout.setVisibility(View.VISIBLE);
    }

    // Shows dialog for user to report a review
    private void showReviewTypeDialog(Reviews.Review review) {
        // Reset so that a choice made in an earlier dialog does not carry into this one. The radio
        // listener updates the type, and the confirm listener sends the report for the review
        // captured here.
        reviewReportType = ReportType.TYPE_REPORT_REVIEW.getValue();
        DialogInterface.OnClickListener isAgreeListener = (dialog, which) -> {
            submitReviewReport(review, dialog, which);
        };
        RadioGroup.OnCheckedChangeListener typeListener = (group, checkedId) -> {
            onReviewTypeChanged(group, checkedId);
        };
        AlertDialog.Builder build = AppDialogs.createRadioDialog(this, typeListener, isAgreeListener);
        AlertDialog mDialog = build.show();
        AppDialogs.resizeDialogToWidth(this, mDialog);
        return;
    }

    /**
     * The default name is the place name, but on the favorite screen the stored memo is used. One
     * package channel edits the name inline through saveFavorite. The other opens the tag-add
     * screen for a result with request code 6516, passing the pending kind and whether this is the
     * GPS-photo screen.
     */
    private void saveOrAddFavorite(Context context, int mode) {
        boolean hasFavorite = isCurrentClass(UIInfoFav.class);
        String name = getFromName();
        if (hasFavorite)
            name = settings.getMemo();
        pendingRequestType = mode;
        boolean channelCheck = PackageVariant.ChannelCheck.isNotStore(context);
        if (channelCheck) {
            saveFavorite(context, name, mode);
        } else {
            boolean hasGps = isCurrentClass(UIInfoGPSPhoto.class);
            Intent intent = UIInfoFavTagAddNewFav.createIntent(context, ndbResult, null, pendingRequestType, hasGps);
            startActivityForResult(intent, 6516);
        }
    }

    /**
     * The favorite is added in onFailed, which receives the edited name; onCompleted does nothing.
     * An id of 0 or more counts as success. Then, on the favorite screen, the shown name and memo
     * are updated, the mode and left button are refreshed, a success toast appears and a remote
     * refresh starts. A negative id shows the failure toast.
     */
    private void saveFavorite(Context context, String name, int kind) {
        FavoriteManager.showEditDialog(context, name, new LoadCallback() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onFailed(String newName) {
                boolean hasGps = isCurrentClass(UIInfoGPSPhoto.class);
                requestId = settings.addFavorite(context, newName, couponInfo, wgs84Position, poiItem, kind, icon, addressName, hasGps);
                if (requestId >= 0L) {
                    if (isCurrentClass(UIInfoFav.class)) {
                        views.nameText.setText(newName);
                        settings.setMemo(newName);
                    }
                    applyMode(kind);
                    setupButton(leftButton);
                    showSuccessToast();
                    NavigationHelper.refreshRemote(context, false);
                } else {
                    showFailToast();
                }
            }
        });
    }

    /**
     * Sets the rating bar and the review-count text. A non-empty cp content fills the coupon title
     * view. bindPoiInfo calls bindPoiBasicInfo afterwards, and that method sets or hides the same
     * view, so for a valid coupon its title wins.
     */
    private void bindRatingInfo(PoiSummary info) {
        if (info == null)
            return;
        views.ratingBar.setRating(info.getRating());
        views.ratingText.setText(buildRatingText(info));
        if (info.getCpContent() != null && info.getCpContent().length() > 0) {
            views.tagText.setVisibility(View.VISIBLE);
            views.tagText.setText(info.getCpContent());
        }

        // When the place has neither an open status nor a phone number, the layout is hidden and
        // the rest is skipped. The phone button then keeps the state bindPoiFields gave it.
        if (info.hasOpenStatus() || info.hasTel()) {
            views.ratingLayout.setVisibility(View.VISIBLE);
        } else {
            views.ratingLayout.setVisibility(View.GONE);
            return;
        }
        // The open-status text shows only when online, so an offline cache hit does not show a
        // status that may be out of date.
        if (info.hasOpenStatus() && AppUtils.isNetworkConnected(this)) {
            views.ratingDetailText.setText(info.getOpenStatusText());
            views.ratingDetailText.setVisibility(View.VISIBLE);
        } else {
            views.ratingDetailText.setVisibility(View.GONE);
        }
        // The summary's phone number overrides the one set by bindPoiFields, both as visible text
        // and as the number the button dials.
        if (!info.hasTel()) {
            views.phoneButton.setVisibility(View.INVISIBLE);
        } else {
            views.phoneButton.setVisibility(View.VISIBLE);
            views.phoneButton.setText(info.getTel());
        }
    }

    // Opens the booking website in the browser
    private void openBookingSite(ReviewScore reviewScore) {
        // The current place name comes from the name view, so a memo shown on the favorite screen
        // is what gets logged. The booking URL opens in the in-app browser with a fixed title.
        String poiName = String.valueOf(views.nameText.getText());
        showAlertWithTitle(actionLabel, ResourceIds2.booking_action, poiName);
        String url = reviewScore.getBookingUrl();
        String title = "Booking.com";
        Intent intent = UIBrowser.createIntent(this, title, url);
        startActivity(intent);
    }

    // Hides POI sections
    public void hideSections(int flag) {
        // Flag 200 hides the coupon, the detail table, the detail icon and the photo strip. Flag
        // 201 hides the review section. Any other value changes nothing.
        switch (flag) {
            case 200: {
                views.actionLayout.setVisibility(View.GONE);
                views.detailTable.setVisibility(View.GONE);
                views.photoIcon.setVisibility(View.GONE);
                views.photoScroll.setVisibility(View.GONE);
                break;
            }
            case 201: {
                views.reviewLayout.setVisibility(View.GONE);
                break;
            }
        }
        return;
    }

    // Reloads the POI by its ubcode
    protected void loadPoiFromResult() {
        // Runs only when a search-result poiItem exists. The first hit for the destination code
        // replaces both ndbResult and poiItem; with no hits both keep their current values.
        if (poiItem == null)
            return;
        ArrayList<NDB_RESULT> arrayList = SearchFacade.searchByUbcode(getDestinationCode());
        if (hasItems(arrayList)) {
            ndbResult = arrayList.get(0);
            poiItem = SearchFacade.buildDetail(ndbResult);
        }
    }

    @Override
    public String getActivityName() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.ui_info_poi_info;
    }

    @Override
    public String getShareTitle() {
        return getFromName();
    }


    @Override
    protected void onPrepare() {
        showAlertByTitle(subtitle, ResourceIds2.favorite_action);
        // The kind is resolved before resolveStatus changes the favorite source.
        int kind = settings.resolveKind(isPoiMode(), isPositionMode(), isExtraMode(), hasFavData(), poiItem, ndbResult, wgs84Position, pickHandler);
        settings.resolveStatus(isPoiMode(), isPositionMode(), isExtraMode(), poiItem, wgs84Position);
        // When isRouteAllowed holds, the favorite it found (requestId) is removed, empty tags are
        // pruned and the change is uploaded. An id of zero or less gets the toast instead.
        if (isRouteAllowed()) {
            long id = requestId;
            boolean hasPoiId = id > 0L;
            if (hasPoiId) {
                FavoriteItem fav = settings.getFavoriteById(id);
                FavoriteManager.removeFavorite(this, fav);
                FavoriteManager.removeEmptyTags();
                NavigationHelper.uploadSingle(this, fav, settings);
            } else {
                showNoRouteToast();
            }
        } else
            saveOrAddFavorite(this, kind);
    }


    @Override
    protected Intent buildNaviIntent() {
        boolean isExtraMode = isExtraMode();
        if (isExtraMode) {
            return createMapIntent();
        }
        Intent intent = super.buildNaviIntent();
        PoiSummary poiDetail = (poiInfo != null) ? poiInfo.getPoiInfo() : null;
        intent.putExtra("mPoiInfoResult", poiDetail);
        intent.putExtra("mUbcode", getDestinationCode());
        return intent;
    }


    /**
     * Sends the report on a background task and maps the result code on the main thread. Code 1
     * shows a success toast. Code -4803 shows a rejection dialog that can only be closed with its
     * OK button. Any other code, including the 0 used for a null result, shows a failure toast.
     */
    private void sendReviewReport(final Context context, final String type, final String sourceId) {
        AsyncTask<String, Void, ReportResult> object = new AsyncTask<String, Void, ReportResult>() {

            protected ReportResult requestReport(String... params) {
                boolean conn = AppUtils.isNetworkConnected(UIInfoPOIInfo.this);
                ReportResult result = null;
                SourceRequest req = new SourceRequest(type, sourceId);
                if (conn)
                    result = ServerApi.getSimpleReport(context, req);
                return result;
            }

            private static void dismissDialog(DialogInterface dialog, int id) {

            }

            protected void showResult(ReportResult result) {
                super.onPostExecute(result);
                // A missing result (e.g. offline) is shown as a failed report
                int code = result != null ? result.getResultCode() : 0;
                if (code == 1) {
                    String str = getString(ResourceIds2.report_success);
                    Toast.makeText(context, str, Toast.LENGTH_SHORT).show();

                    // Blocking a user reloads the POI content
                    if (Objects.equals(type, ReportType.TYPE_BLOCK_USER_OF_REVIEW.getValue())) {
                        if (poiInfo != null) {
                            poiInfo = null;
                        }
                        loadPoiInfo();
                    }
                } else if (code == -4803) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    String str = getString(ResourceIds2.report_rejected);
                    builder.setMessage(str);

                    String str2 = getString(ResourceIds2.ok);
                    builder.setPositiveButton(str2, (dialog, id) -> {
                        dismissDialog(dialog, id);
                    });

                    builder.setCancelable(false);
                    builder.show();
                } else {
                    String str = getString(ResourceIds2.report_failed);
                    Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
                }
                return;
            }

            @Override
            protected ReportResult doInBackground(String... params) {
                return requestReport(params);
            }

            @Override
            protected void onPostExecute(ReportResult result) {
                showResult(result);
            }
        };

        object.execute();
        return;
    }

    /**
     * A null status layout makes this a no-op. Level 0 hides the layout. Levels 1 and 2 get their
     * own label and icon. Every other value uses the third pair; for example, level 5, or -1,
     * shows congestion_label_3.
     */
    private void setBusinessStatus(int level) {
        if (views.statusLayout == null) {
            return;
        }
        if (level == 0) {
            views.statusLayout.setVisibility(View.GONE);
            return;
        }
        views.statusLayout.setVisibility(View.VISIBLE);


        if (level == 1) {
            views.statusLabel.setText(getString(ResourceIds2.congestion_label_1));
            views.statusIcon.setImageResource(DrawableRes.congestion_icon_1);
        } else if (level == 2) {
            views.statusLabel.setText(getString(ResourceIds2.congestion_label_2));
            views.statusIcon.setImageResource(DrawableRes.congestion_icon_2);
        } else {
            views.statusLabel.setText(getString(ResourceIds2.congestion_label_3));
            views.statusIcon.setImageResource(DrawableRes.congestion_icon_3);
        }
        return;
    }


    // Shows the photo button of the POI
    void bindPhotoButton(PhotoListResult photos) {
        // This local mapIcon is the "more photos" icon, a different view from views.mapIcon, which
        // bindPoiDetails controls.
        Button photoButton = (Button) this.findViewById(ResourceIds.photo_button);
        ImageView mapIcon = (ImageView) this.findViewById(ResourceIds.photo_more_icon);
        // Nothing to show without photos
        if (photos == null || photos.getMax() == 0) {
            return;
        }
        // Show photo related components
        photoButton.setVisibility(View.VISIBLE);
        views.photoScroll.setVisibility(View.VISIBLE);
        mapIcon.setVisibility(View.VISIBLE);
        // Set content for photo button that states how many photos are available
        String buttonText = getString(ResourceIds2.photo_button_prefix) + photos.getMax() + getString(ResourceIds2.photo_button_suffix);
        photoButton.setText(buttonText);
        // Loads images for photo button
        bindPhotoThumbnails(photos);
        // Hooks up onClick for photo button
        photoButton.setOnClickListener(new View.OnClickListener() {
            // The click reads poiInfo at click time rather than the photos passed in. A null
            // poiInfo or null photos throws NullPointerException, which is caught and printed, so
            // the tap does nothing.
            @Override
            public void onClick(View view) {
                try {
                    showAlertByTitle(actionLabel, ResourceIds2.photo_list_action);
                    PhotoListResult photos = poiInfo.getPhotos();
                    ArrayList<PhotoListResult.PhotoData> arrayList = photos.getPhotoDataList();
                    if (arrayList == null)
                        return;
                    int total = photos.getMax();
                    String ubCode = getDestinationCode();

                    Intent info = UiInfoPoiPhotoList.createIntent(UIInfoPOIInfo.this, arrayList, ubCode, total);
                    startActivity(info);

                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    public void openPhotoViewer(int index) {
        if (poiInfo == null)
            return;
        PhotoListResult photos = poiInfo.getPhotos();
        if (photos == null)
            return;
        ArrayList<PhotoListResult.PhotoData> arrayList = photos.getPhotoDataList();
        if (arrayList == null)
            return;
        int total = photos.getMax();
        Intent info = UIPOIPhotoViewer.createIntentFromList(this, arrayList, getDestinationCode(), total, index);
        startActivity(info);
    }


    /**
     * Loads photo images related to poi
     */
    public void bindPhotoThumbnails(PhotoListResult photos) {
        ArrayList<PhotoListResult.PhotoData> arrayList;
        String thumbUrl;
        int maxLength;
        if (photos == null) {
            return;
        }
        arrayList = photos.getPhotoDataList();
        if (arrayList == null)
            return;
        LinearLayout layout = (LinearLayout) views.photoScroll.getChildAt(0);
        maxLength = layout.getChildCount();
        int index = 0;

        for (final PhotoListResult.PhotoData photo : arrayList) {
            thumbUrl = AppUtils.replaceHostWithIp(photo.getImgUrlSmall());
            if (index < maxLength) {
                ImageView imageView = (ImageView) ((LinearLayout) views.photoScroll.getChildAt(0)).getChildAt(index);
                imageView.setImageResource(DrawableRes.photo_thumbnail_default);
                imageView.setVisibility(View.VISIBLE);
                final int position = index;
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openPhotoViewer(position);
                        showAlertByTitle(actionLabel, ResourceIds2.photo_item_action);
                    }
                });
                ImageBitmapProcessor img = new ImageBitmapProcessor(this, imageView, thumbUrl);
                img.execute();
            }
            index++;
        }
    }


    /**
     * Loads review button
     */
    void bindReviewButton(Reviews reviews) {
        // The button is shown whenever the list is non-null, even if empty, with the server's
        // total count between a prefix and a suffix. A null list leaves the button and the rows
        // untouched.
        if (reviews == null) {
            return;
        }
        Button reviewButton = (Button) this.findViewById(ResourceIds.review_button);
        if (reviews.getReviewList() != null) {
            reviewButton.setVisibility(View.VISIBLE);
            reviewButton.setText(getString(ResourceIds2.review_button_prefix) + reviews.getMaxCount() + getString(ResourceIds2.review_button_suffix));
            reviewButton.setOnClickListener(reviewClickListener);
            bindReviews(reviews);
        }
    }


    /**
     * Loads the review rows, at most ten.
     */
    public void bindReviews(Reviews reviews) {
        // An empty list returns before removeAllViews, so rows from an earlier binding stay on
        // screen. Otherwise the rows are replaced by at most the first ten reviews, each of which
        // opens the report dialog when clicked.
        ArrayList<Reviews.Review> arrayList = reviews.getReviewList();
        if (arrayList == null) {
            return;
        }
        ViewGroup reviewHolder = (LinearLayout) this.findViewById(ResourceIds.review_list);
        if (arrayList.isEmpty())
            return;

        reviewHolder.removeAllViews();
        for (int index = 0; index < 10 && index < arrayList.size(); index++) {
            final Reviews.Review review = arrayList.get(index);
            View view = ReviewAdapter.bindReviewRow(this, index, review, null, (clicked) -> onReviewSelected(review, clicked));
            reviewHolder.addView(view);
        }
    }

    /**
     * The review reported is the one captured when the row was bound, not the value passed back by
     * the row callback.
     */
    private void onReviewSelected(Reviews.Review selectedReview, Reviews.Review review) {
        showReviewTypeDialog(selectedReview);
    }

    /**
     * Hides the review section first, then runs the binders in a fixed order: rating, reviews,
     * photos, details, coupon and label. The coupon binder comes after the rating binder so that
     * it has the final say over the coupon title view.
     */
    void bindPoiInfo(PoiResult poiInfo) {
        /* Hide the review section at the beginning*/
        hideSections(201);
        if (poiInfo == null) {
            return;
        }
        /* Read poi information from the objects*/
        PoiSummary poiDetail = poiInfo.getPoiInfo();
        /* Show reviews and rating content */
        bindRatingInfo(poiDetail);
        Reviews reviews = poiInfo.getReviews();
        bindReviewButton(reviews);
        PhotoListResult photos = poiInfo.getPhotos();
        bindPhotoButton(photos);
        PoiDetail detail = poiInfo.getPoiDetail();
        int a = 0;
        if (photos != null) {
            a = photos.getMax();
        }

        int b = 0;
        if (reviews != null) {
            b = reviews.getMaxCount();
        }

        // True when the server reports at least one photo or one review. For example, 0 photos and
        // 3 reviews give true. It reaches bindPoiDetails as isShowMap.
        boolean hasReview = a > 0 || b > 0;
        bindPoiDetails(detail, hasReview, poiDetail);
        /* post load Coupon Info */
        Coupon coupon = poiInfo.getCpInfo();
        bindPoiBasicInfo(coupon);

        bindActionLabel();
    }

    /**
     * Shows the detail table and icon when there is basic or gas info, then resets each row to
     * GONE and shows only the rows whose value is a valid string. closed becomes true as soon as
     * any row is shown. The map icon then appears only if isShowMap is true and no row was shown.
     * A null detail skips all rows and the congestion status, and leaves the booking row as it
     * was.
     */
    void bindPoiDetails(PoiDetail poiBasicInfo, boolean isShowMap, PoiSummary info) {
        boolean closed = false;
        if (poiBasicInfo != null) {
            boolean hasBaseInfo = poiBasicInfo.hasBasicInfo(this);
            boolean hasGasInfo = poiBasicInfo.hasGasInfo(this);

            if (hasBaseInfo || hasGasInfo) {
                views.detailTable.setVisibility(View.VISIBLE);
                views.photoIcon.setVisibility(View.VISIBLE);
            }

            /* Reset the row view*/
            views.statusRow.setVisibility(View.GONE);
            views.telRow.setVisibility(View.GONE);
            views.faxRow.setVisibility(View.GONE);
            views.websiteRow.setVisibility(View.GONE);
            views.emailRow.setVisibility(View.GONE);
            views.addressRow.setVisibility(View.GONE);
            views.descriptionRow.setVisibility(View.GONE);

            /* Bind poi details information */
            if (hasBaseInfo) {
                final PoiDetail detail = poiBasicInfo;
                // The hours row needs both a valid time string and a network connection.
                if (AppUtils.isValidString(poiBasicInfo.getTime())
                        && AppUtils.isNetworkConnected(UIInfoPOIInfo.this)) {
                    String prefix = "";
                    if (info != null) {
                        // Open types -1 and 3 hide the status row, and types 1 and 2 add their own
                        // fixed prefix before the time. For example, type 2 with time T shows that
                        // type's prefix followed by T. With no summary, the row shows the bare
                        // time.
                        if (info.getOpenType() != -1
                                && info.getOpenType() != 3) {
                            views.statusRow.setVisibility(View.VISIBLE);
                        } else {
                            views.statusRow.setVisibility(View.GONE);
                        }
                        if (info.getOpenType() == 1) {
                            prefix = "營業中  ";
                        } else if (info.getOpenType() == 2) {
                            prefix = "休息中  ";
                        }
                    } else {
                        views.statusRow.setVisibility(View.VISIBLE);
                    }
                    String value = detail.getTime();
                    views.statusText.setText(prefix + value);
                    closed = true;
                }

                if (AppUtils.isValidString(poiBasicInfo.getRestTime())) {
                    closed = true;
                    views.telText.setText(poiBasicInfo.getRestTime());
                    views.telRow.setVisibility(View.VISIBLE);
                }

                if (AppUtils.isValidString(poiBasicInfo.getCreditCardInfo())) {
                    closed = true;
                    views.faxText.setText(poiBasicInfo.getCreditCardInfo());
                    views.faxRow.setVisibility(View.VISIBLE);
                }

                if (AppUtils.isValidString(poiBasicInfo.getUrl())) {
                    closed = true;
                    views.websiteText.setText(poiBasicInfo.getUrl());
                    views.websiteText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                    views.websiteText.setOnClickListener(v -> {
                        confirmOpenWebsite(detail, v);
                    });
                    views.websiteRow.setVisibility(View.VISIBLE);
                }

                if (AppUtils.isValidString(poiBasicInfo.getIntro())) {
                    closed = true;
                    views.emailText.setText(poiBasicInfo.getIntro());
                    views.emailRow.setVisibility(View.VISIBLE);
                }

                if (AppUtils.isValidString(poiBasicInfo.getGuideText(this))) {
                    closed = true;
                    views.addressText.setText(poiBasicInfo.getGuideText(this));
                    views.addressRow.setVisibility(View.VISIBLE);
                }
                if (AppUtils.isValidString(poiBasicInfo.getEquipmentText())) {
                    closed = true;
                    views.descriptionText.setText(poiBasicInfo.getEquipmentText());
                    views.descriptionRow.setVisibility(View.VISIBLE);
                }
            } // show basic poi info, not gas station poi.

            /*Reset gas station rows */
            views.serviceRow.setVisibility(View.GONE);
            views.parkingRow.setVisibility(View.GONE);
            views.payRow.setVisibility(View.GONE);
            views.openRow.setVisibility(View.GONE);
            views.noteRow.setVisibility(View.GONE);
            views.menuRow.setVisibility(View.GONE);

            /*Reset booking.com table row*/
            views.bookingRow.setVisibility(View.GONE);
            // Gas rows appear only in the package channel where isNotStore is false, even when gas
            // data is present.
            if (hasGasInfo && !PackageVariant.ChannelCheck.isNotStore(this)) {
                if (AppUtils.isValidString(poiBasicInfo.getFee())) {
                    closed = true;
                    views.serviceText.setText(poiBasicInfo.getFee());
                    views.serviceRow.setVisibility(View.VISIBLE);

                }

                if (AppUtils.isValidString(poiBasicInfo.getParkType())) {
                    closed = true;
                    views.parkingText.setText(poiBasicInfo.getParkType());
                    views.parkingRow.setVisibility(View.VISIBLE);
                }


                if (AppUtils.isValidString(poiBasicInfo.getGasType())) {
                    closed = true;
                    views.payText.setText(poiBasicInfo.getGasType());
                    views.payRow.setVisibility(View.VISIBLE);
                }

                if (AppUtils.isValidString(poiBasicInfo.getGasService())) {
                    closed = true;
                    views.openText.setText(poiBasicInfo.getGasService());
                    views.openRow.setVisibility(View.VISIBLE);
                }

                if (AppUtils.isValidString(poiBasicInfo.getGasSelf())) {
                    closed = true;
                    views.noteText.setText(poiBasicInfo.getGasSelf());
                    views.noteRow.setVisibility(View.VISIBLE);
                }

                if (AppUtils.isValidString(poiBasicInfo.getGasBusiness())) {
                    closed = true;
                    views.menuText.setText(poiBasicInfo.getGasBusiness());
                    views.menuRow.setVisibility(View.VISIBLE);
                }
            }
        }
        
        // Booking row
        if (poiBasicInfo != null &&
                poiBasicInfo.getBookingInfo() != null) {
            views.bookingRow.setVisibility(View.VISIBLE);
            final PoiDetail detail = poiBasicInfo;
            BookingRowBinder booking = new BookingRowBinder(views.bookingRow);
            booking.bind(this, poiBasicInfo.getBookingInfo(), v -> {
                confirmBooking(detail, v);
            });
        }
        if (isShowMap && !closed) {
            views.mapIcon.setVisibility(View.VISIBLE);
        }

        if(poiBasicInfo != null)
            setBusinessStatus(poiBasicInfo.getCongestionLevel());
    }

    @Override
    public String getShareText() {
        // Builds share text one item per line: the display name, the rating rounded to a whole
        // number when there is at least one review (4.6 becomes "5"), the place name if non-empty,
        // the keyword (always appended), then the address when present.
        StringBuffer sb = new StringBuffer();
        sb.append(getFromName() + '\n');

        if (poiInfo != null && poiInfo.getPoiInfo() != null &&
                poiInfo.getPoiInfo().getReviewCount() > 0) {
            sb.append(String.format(getString(ResourceIds2.share_rating_format),
                    "" + Math.round(poiInfo.getPoiInfo().getRating())));
            sb.append('\n');
        }

        String name = getPoiName();
        if (name != null && name.length() > 0) {
            sb.append(name);
            sb.append('\n');
        }

        String keyword = getKeyword();
        sb.append(keyword);
        sb.append('\n');

        try {
            // A missing summary throws here and is caught, leaving the address line out.
            String address = poiInfo.getPoiInfo().getAddress();

            if (BaseActivity.isNotNull(address))
                sb.append(address + '\n');
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }

        return sb.toString();
    }

    /**
     * Despite its name and parameter name, this checks a coupon: it must be a success response
     * with a cpid above 0.
     */
    boolean isPoiInfoValid(Coupon poiInfo) {
        if (poiInfo == null)
            return false;

        return poiInfo.isSuccess() && poiInfo.cpid > 0;
    }

    /**
     * Puts the review count before the localized suffix; for example, 12 gives "12" followed by
     * the suffix text.
     */
    String buildRatingText(PoiSummary summary) {
        String strReview = getString(ResourceIds2.review_count_suffix);
        return summary.getReviewCount() + strReview;
    }

    /**
     * Picks the image from the first source present: an existing icon bitmap, then the poiItem's
     * brand and kind codes, then the coupon's codes. A trip entry gets the default icon as
     * background, and its image bitmap, like that of a screen with no source, is cleared.
     */
    public void loadPoiImage() {
        if (BaseActivity.isNotNull(icon)) {
            views.poiImage.setImageBitmap(icon);
            return;
        }

        if (BaseActivity.isNotNull(poiItem)) {
            loadImageByCode(poiItem.result.brd_code, poiItem.kindInfo.kind_code);
            return;
        }

        if (BaseActivity.isNotNull(couponInfo)) {
            int branchCode = couponInfo.getCodeAsInt();
            int categoryCode = couponInfo.getSortCodeInt();
            // Six-digit codes get an offset before the icon lookup
            if (String.valueOf(branchCode).length() == 6)
                branchCode = branchCode + 100000;

            loadImageByCode(branchCode, categoryCode);
            return;
        }

        if (BaseActivity.isNotNull(extraInfo)) {
            views.poiImage.setBackgroundResource(DrawableRes.poi_default_icon);
        }

        views.poiImage.setImageBitmap(null);
    }

    /**
     * Tries the brand icon first and falls back to the kind icon. The result is stored in the
     * shared icon field, which saveFavorite later passes on. Errors and out-of-memory are caught
     * so that a missing image does not stop onCreate.
     */
    void loadImageByCode(int brandCode, int kindCode) {
        try {
            icon = IconCache.cachedIcon(brandCode);
            if (icon == null) {
                icon = IconCache.cachedIcon(kindCode);
            }
            views.poiImage.setImageBitmap(icon);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the trip entry's position, name and address into the fields used for navigation and
     * favorites. Without a trip entry it does nothing.
     */
    public void loadTripPoiFields() {
        if (extraInfo != null) {
            wgs84Position = extraInfo.getLocation();
            targetName = extraInfo.poiName;
            addressName = extraInfo.address;
        }
    }

    /**
     * Runs only when the build flag is set. The work waits for a global layout pass, because
     * before that the header reports zero size and the crop would fail. The listener stays
     * registered, so each layout pass builds the bitmap again and sets it again.
     */
    protected void setupHeaderBackground() {
        boolean showBackground = BuildFlags.showHeaderBackground;
        if (!showBackground) {
            return;
        }

        // Header background
        ViewTreeObserver vto = views.headerLayout.getViewTreeObserver();
        ViewTreeObserver.OnGlobalLayoutListener lst = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Bitmap bm = getBlurredBitmap(UIInfoPOIInfo.this);
                if (bm != null)
                    views.headerLayout.setBackgroundDrawable(new BitmapDrawable(bm));
            }
        };
        vto.addOnGlobalLayoutListener(lst);
    }

    /**
     * Adds three handlers to the parent's. The coupon section opens the coupon screen only when
     * online and when the current content has a coupon with cpid above 0, copying it into a coupon
     * list item. The phone button dials its own text. The address button calls startInfoIntent.
     */
    @Override
    public void bindClickListeners() {
        super.bindClickListeners();
        /**
         * Opens the coupon info
         */
        views.actionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isNetworkConnected = AppUtils.isNetworkConnected(UIInfoPOIInfo.this);

                if (!isNetworkConnected)
                    return;

                PoiResult object = poiInfo;
                if (object == null || object.getCpInfo() == null) {
                    return;
                }
                Coupon coupon = poiInfo.getCpInfo();
                if (coupon == null || coupon.cpid <= 0) {
                    return;
                }

                showAlertByTitle(actionLabel, ResourceIds2.coupon_action);

                CouponList.Coupon c = new CouponList.Coupon();
                c.fillFrom(poiInfo.getCpInfo());
                Intent info = UIInfoCoupon.createIntent(UIInfoPOIInfo.this, c);
                startActivity(info);
            }
        });

        /**
         * Calls POI's phone number
         */
        views.phoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phoneNum = (String) ((Button) view).getText();
                dialPhone(phoneNum);
            }
        });

        /**
         * Opens the POI info
         */
        views.mapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startInfoIntent();
            }
        });
    }

    public void loadTripPoi() {
        // When a plan id is given, tripDay and tripPoiOrderInDay must be valid indices into the
        // sorted days; otherwise the list lookup throws.
        if (tripPlanId == null || tripPlanId.length() <= 0)
            return;
        ArrayList<ArrayList<PoiInfo2>> days = PlanStore.getSortedPlanDays(this, tripPlanId);
        extraInfo = days.get(tripDay).get(tripPoiOrderInDay);
        loadTripPoiFields();
    }

    public void loadItineraryList() {

    }

    /**
     * The helper is built only for the plain place screen, not for the trip, favorite or history
     * variants. It is handed ndbResult, which loadPoiFromResult may have refreshed earlier in
     * onCreate.
     */
    private void initTripAddHelper() {
        boolean notTrip = !isCurrentClass(UITripEachDayDetailInfo.class);
        boolean notFav = !isCurrentClass(UIInfoFav.class);
        boolean notHistory = !isCurrentClass(UIInfoHistory.class);

        if (notFav && notHistory && notTrip) {
            tripAddHelper = new ShareController(UIInfoPOIInfo.this, new ShareCallback(UIInfoPOIInfo.this));
            tripAddHelper.add(ndbResult, 4);
        }
    }

    /**
     * On the favorite and favorite-tag screens, the title becomes the favorites title. A non-empty
     * stored memo replaces the shown name and refreshes the left button.
     */
    protected void loadFavoriteTitle() {
        boolean fav = isCurrentClass(UIInfoFav.class);
        boolean tag = isCurrentClass(UIInfoFavTag.class);

        if (fav || tag) {
            setTitle(ResourceIds2.favorite_title);
            String name = settings.getMemo();
            if (BaseActivity.isNotNull(name) && name.length() != 0) {
                views.nameText.setText(name);
                setupButton(leftButton);
            }
        }
    }

    /**
     * Dials only when the device reports phone capability; otherwise the tap does nothing.
     */
    void dialPhone(String phoneNum) {
        if (AppUtils.isPhoneAvailable(this)) {
            AppUtils.dialPhone(this, phoneNum);
        }
    }

    /**
     * Needs a non-null poiInfo, which bindPoiInfo checks before calling it. The presence of
     * coupon, photos and reviews picks one of eight label and value pairs. For example, a valid
     * coupon and reviews but no photos give label_coupon_review. With none of the three, back
     * keeps value_none. actionLabel is copied into subtitle, which onPrepare uses.
     */
    void bindActionLabel() {

        String back = getString(ResourceIds2.value_none);
        // Check amounts in order to determine label
        Coupon coupon = poiInfo.getCpInfo();
        boolean hasCoupon = (coupon != null) && isPoiInfoValid(coupon);

        PhotoListResult photos = this.poiInfo.getPhotos();
        boolean hasPhotos = (photos != null) && hasPhotos(photos);

        Reviews reviews = this.poiInfo.getReviews();
        boolean hasReviews = hasReviews(reviews);
        // Branches based on amounts/existence of content
        if (hasCoupon && hasPhotos && hasReviews) {
            // Yes Coupon
            // Yes Photo
            // Yes Review
            actionLabel = getString(ResourceIds2.label_coupon_photo_review);
            back = getString(ResourceIds2.value_coupon_photo_review);
        } else if (hasCoupon && hasPhotos && !hasReviews) {
            // Yes Coupon
            // Yes Photo
            // No Review
            actionLabel = getString(ResourceIds2.label_coupon_photo);
            back = getString(ResourceIds2.value_coupon_photo);
        } else if (hasCoupon && !hasPhotos && hasReviews) {
            // Yes Coupon
            // No Photo
            // Yes Review
            actionLabel = getString(ResourceIds2.label_coupon_review);
            back = getString(ResourceIds2.value_coupon_review);
        } else if (!hasCoupon && hasPhotos && hasReviews) {
            // No Coupon
            // Yes Photo
            // Yes Review
            actionLabel = getString(ResourceIds2.label_photo_review);
            back = getString(ResourceIds2.value_photo_review);
        } else if (hasCoupon && !hasPhotos && !hasReviews) {
            // Yes Coupon
            // No Photo
            // No Review
            actionLabel = getString(ResourceIds2.label_coupon);
            back = getString(ResourceIds2.value_coupon);
        } else if (!hasCoupon && hasPhotos && !hasReviews) {
            // No Coupon
            // Yes Photo
            // No Review
            actionLabel = getString(ResourceIds2.label_photo);
            back = getString(ResourceIds2.value_photo);
        } else if (!hasCoupon && !hasPhotos && hasReviews) {
            // No Coupon
            // No Photo
            // Yes Review
            actionLabel = getString(ResourceIds2.label_review);
            back = getString(ResourceIds2.value_review);
        } else {
            // No Coupon
            // No Photo
            // No Review
            actionLabel = getString(ResourceIds2.label_none);
        }

        subtitle = actionLabel;
        AnalyticsLogger.setScreenName(this, getString(ResourceIds2.poi_info_screen));
        String title = getString(ResourceIds2.poi_info_category);
        int posBtn = ResourceIds2.label_action;
        showAlertWithTitle(title, posBtn, back);
    }

    @Override
    public FavoriteItem getFavItem() {
        return new FavoriteItem(poiItem);
    }

    @Override
    public String getContentId() {
        //初始化變數
        String contentId = "";
        if (poiInfo != null && poiInfo.getPoiInfo() != null && isNonEmpty(poiInfo.getPoiInfo().getPoiId()))
            contentId = poiInfo.getPoiInfo().getPoiId();
        return contentId;
    }

    @Override
    public void prepareLayout() {
        super.prepareLayout();
        views.statusLayout = (LinearLayout) findViewById(ResourceIds.status_layout);
        views.statusLabel = (TextView) findViewById(ResourceIds.status_label);
        views.statusIcon = (ImageView) findViewById(ResourceIds.status_icon);
        views.nameText = (TextView) findViewById(ResourceIds.poi_name);
        views.categoryText = (TextView) findViewById(ResourceIds.poi_category);
        views.poiImage = (ImageView) findViewById(ResourceIds.poi_image);
        views.ratingBar = (RatingBar) findViewById(ResourceIds.rating_bar);
        views.ratingText = (TextView) findViewById(ResourceIds.rating_text);
        views.ratingLayout = (LinearLayout) findViewById(ResourceIds.rating_layout);
        views.phoneButton = (Button) findViewById(ResourceIds.phone_button);
        views.ratingDetailText = (TextView) findViewById(ResourceIds.rating_detail);
        views.mapButton = (Button) findViewById(ResourceIds.map_button);
        views.detailTable = (TableLayout) findViewById(ResourceIds.detail_table);
        views.statusText = (TextView) findViewById(ResourceIds.time_text);
        views.telText = (TextView) findViewById(ResourceIds.rest_time_text);
        views.faxText = (TextView) findViewById(ResourceIds.credit_card_text);
        views.websiteText = (TextView) findViewById(ResourceIds.website_text);
        views.emailText = (TextView) findViewById(ResourceIds.intro_text);
        views.addressText = (TextView) findViewById(ResourceIds.guide_text);
        views.descriptionText = (TextView) findViewById(ResourceIds.equipment_text);
        views.payText = (TextView) findViewById(ResourceIds.gas_type_text);
        views.openText = (TextView) findViewById(ResourceIds.gas_service_text);
        views.noteText = (TextView) findViewById(ResourceIds.gas_self_text);
        views.menuText = (TextView) findViewById(ResourceIds.gas_business_text);
        views.serviceText = (TextView) findViewById(ResourceIds.fee_text);
        views.parkingText = (TextView) findViewById(ResourceIds.park_type_text);
        views.statusRow = (TableRow) findViewById(ResourceIds.time_row);
        views.telRow = (TableRow) findViewById(ResourceIds.rest_time_row);
        views.faxRow = (TableRow) findViewById(ResourceIds.credit_card_row);
        views.websiteRow = (TableRow) findViewById(ResourceIds.website_row);
        views.emailRow = (TableRow) findViewById(ResourceIds.intro_row);
        views.addressRow = (TableRow) findViewById(ResourceIds.guide_row);
        views.descriptionRow = (TableRow) findViewById(ResourceIds.equipment_row);
        views.payRow = (TableRow) findViewById(ResourceIds.gas_type_row);
        views.openRow = (TableRow) findViewById(ResourceIds.gas_service_row);
        views.noteRow = (TableRow) findViewById(ResourceIds.gas_self_row);
        views.menuRow = (TableRow) findViewById(ResourceIds.gas_business_row);
        views.serviceRow = (TableRow) findViewById(ResourceIds.fee_row);
        views.parkingRow = (TableRow) findViewById(ResourceIds.park_type_row);
        views.bookingRow = (TableRow) findViewById(ResourceIds.booking_row);
        views.photoIcon = (ImageView) findViewById(ResourceIds.detail_icon);
        views.mapIcon = (ImageView) findViewById(ResourceIds.map_icon);
        views.actionLayout = (LinearLayout) findViewById(ResourceIds.coupon_layout);
        views.bannerIcon = (ImageView) findViewById(ResourceIds.coupon_banner);
        views.levelIcon = (ImageView) findViewById(ResourceIds.coupon_level_icon);
        views.couponText = (TextView) findViewById(ResourceIds.coupon_name);
        views.couponDivider = findViewById(ResourceIds.coupon_divider);
        views.tagText = (TextView) findViewById(ResourceIds.coupon_title);
        views.subtitleText = (TextView) findViewById(ResourceIds.coupon_marketing_title);
        views.extraInfoText = (TextView) findViewById(ResourceIds.coupon_price);
        views.typeText = (TextView) findViewById(ResourceIds.coupon_type_text);
        views.headerLayout = (RelativeLayout) findViewById(ResourceIds.header_layout);
        views.photoScroll = (HorizontalScrollView) findViewById(ResourceIds.photo_scroll);
        views.reviewLayout = (LinearLayout) findViewById(ResourceIds.review_layout);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        loadPoiFromResult();
        loadTripPoi();
        setMenuResId(32);
        bindPoiFields();
        loadItineraryList();
        setupHeaderBackground();
        loadPoiInfo();
        loadPoiImage();
        loadFavoriteTitle();
        initTripAddHelper();
        addPoiToFavorites();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the left button state each time the screen comes to the front, as saveFavorite
        // and loadFavoriteTitle also do after their changes.
        setupButton(leftButton);
    }

    @Override
    public void onRestoreExtras(Bundle bundle) {
        super.onRestoreExtras(bundle);
        if (bundle == null) {
            return;
        }
        settings.setMemo(bundle.getString("FavItemName", ""));
        PlaceItem item = (PlaceItem) bundle.getParcelable("poiinfo_coupon_poi_info");
        couponInfo = item;
        if (item != null) {
            wgs84Position = item.toLatLng();
            targetName = couponInfo.name;
        }
        tripPlanId = bundle.getString("trip_plan_id");
        tripDay = bundle.getInt("trip_day", -1);
        tripPoiOrderInDay = bundle.getInt("trip_poi_order_in_day", -1);
    }

}
