/*
 * Shows the member screen: member key, point count, profile picture, an underlined website link,
 * logout and delete-account buttons, and a coupon panel. On create it fills the views from stored
 * preferences, then, when online, either renews the session or loads user data directly. Session
 * renewal leads into the user-data load only when it succeeds, and each user-data load ends by
 * refreshing the member views from preferences again. Coupon state comes from CouponManager: a
 * stored coupon is shown at once; otherwise a running work job is observed and the coupon is shown
 * when that job succeeds. The views found in prepareLayout must exist before any of these paths
 * run, since every path writes to them.
 */
package com.tortafen.ui.settings;

import app.res2.LayoutIds;
import app.res2.ResourceIds;
import app.res2.ResourceIds2;
import util.AppUtils;
import app.util.DebugUtil;
import app.util.NavigationHelper;
import app.util.SettingsStore;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.work.WorkInfo;

import com.bumptech.glide.Glide;
import com.tortafen.api.utility.UtilityApi;
import com.tortafen.model.AccountInfo;
import com.tortafen.model.ApiResult;
import com.tortafen.model.UserDataResult;
import com.tortafen.model.UserProfile;
import com.tortafen.ui.BaseActivity;

import app.api.ServerApi;
import colors.ColorIds;
import app.coupon.CouponManager;
import app.json.request.TypedRequest;
import strings.StringIds;

public class UIMemberInfo extends BaseActivity {

    /**
     * Created in onCreate; every coupon path reads the coupon through this manager, so it must be
     * set before updateCouponState or onClickCouponLink runs.
     */
    private CouponManager couponManager = null;

    private TextView linkText;
    private ImageView profileImageView;
    private Button logoutButton;
    private Button deleteAccountButton;
    private TextView memberIdText;
    private TextView pointCountText;
    private ImageView pointIcon;
    private LinearLayout pointLayout;
    private LinearLayout couponInfoLayout;
    private TextView couponDetailText;
    private TextView couponTitleText;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        couponManager = new CouponManager(getApplication());

        UIMemberInfo.this.setMenuResId(0);
        // Fills the views from stored values right away, before any network result arrives; the
        // user-data load calls it again when it finishes.
        UIMemberInfo.this.refreshMemberInfo();
        UIMemberInfo.this.initMemberData(this);

        setupLinkText();

        updateCouponState();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId())
        {
            case android.R.id.home:
                // Going up returns to the settings list; with FLAG_ACTIVITY_CLEAR_TOP, if that
                // screen is already in the task, the activities above it are closed instead of a
                // new copy being stacked on top.
                Intent intent = new Intent(this, UISettingsTotalActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Lets the anonymous AsyncTask in loadCouponList reach the private refreshMemberInfo through
     * the outer instance it passes in.
     */
    static void refreshMemberInfoAfterLoad(UIMemberInfo memberInfo) {
        memberInfo.refreshMemberInfo();
    }

    private void setupLinkText() {
        String linkReg = getResources().getString(ResourceIds2.memberLink);
        SpannableString linkSS = new SpannableString(linkReg);
        UnderlineSpan us = new UnderlineSpan();
        // The underline runs from index 0 to the full length, so the whole string reads as a link.
        linkSS.setSpan(us, 0, linkSS.length(), 0);
        linkText.setText(linkSS);
        linkText.setOnClickListener(v -> onLinkClick(v));
    }

    private void updateCouponState() {
        // Nothing is shown while the manager reports coupons unavailable. A stored coupon is shown
        // directly; with none stored but the work still running, the work is observed so the
        // coupon appears when the job succeeds; otherwise the panel stays as laid out.
        if (couponManager.isAvailable()) {
            CouponManager.Coupon coupon = couponManager.getCoupon();
            if (coupon != null) {
                showCouponInfo(coupon);
            } else if (couponManager.isWorkRunning()) {
                observeCouponWork();
            }
        }
    }

    @Override
    protected void onRestoreExtras(Bundle arg0) {

    }

    @Override
    public int getLayoutId() {
        return LayoutIds.memberInfo;
    }

    @Override
    public String getActivityName() {
        return getString(ResourceIds2.memberInfoTitle);
    }


    /*region View Initialization*/
    @Override
    public void prepareLayout() {
        super.prepareLayout();

        linkText = (TextView) findViewById(ResourceIds.memberLinkText);
        profileImageView = (ImageView) findViewById(ResourceIds.profileImage);
        logoutButton = (Button) findViewById(ResourceIds.logoutButton);
        deleteAccountButton = (Button) findViewById(ResourceIds.deleteAccountButton);
        memberIdText = (TextView) findViewById(ResourceIds.memberId);
        pointCountText = (TextView) findViewById(ResourceIds.pointCount);
        pointIcon = (ImageView) findViewById(ResourceIds.pointIcon);
        pointLayout = (LinearLayout) findViewById(ResourceIds.pointLayout);
        couponInfoLayout = (LinearLayout) findViewById(ResourceIds.couponInfoLayout);

        couponDetailText = (TextView) findViewById(ResourceIds.couponDetail);
        couponTitleText = (TextView) findViewById(ResourceIds.couponTitle);
    }

    @Override
    public void bindClickListeners() {
        logoutButton.setOnClickListener(v -> onLogoutClick(v));
        deleteAccountButton.setOnClickListener(v -> onDeleteAccountClick(v));

    }

    private void onLogoutClick(View v) {
        showLogoutDialog();
    }

    private void onDeleteAccountClick(View v) {
        startActivity(new Intent(this, UIDeleteAccount.class));
    }


    private void onLinkClick(View v) {
        AppUtils.openWebsite(this);
        // After the site is opened, the link switches to the visited colour.
        linkText.setTextColor(ContextCompat.getColor(this, ColorIds.linkVisited));
    }

    private void onLogoutConfirmed(DialogInterface dialog, int which) {
        // Clears stored data, then returns to the settings screen and finishes this one.
        NavigationHelper.clearAllData(this);
        Intent intent = new Intent(this, UISettingsTotalActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void onCouponWorkFinished(WorkInfo workInfo) {
        // The observer may be called for several states; only SUCCEEDED re-reads the coupon, every
        // other state is ignored, and a success that still leaves no coupon shows nothing.
        if (workInfo.getState() == WorkInfo.State.SUCCEEDED) {
            CouponManager.Coupon coupon = couponManager.getCoupon();
            if (coupon != null) {
                showCouponInfo(coupon);
            }
        }
    }
    /*endregion*/

    private void refreshMemberInfo() {

        memberIdText.setText(NavigationHelper.getUserKey(this));
        int score = SettingsStore.UserInfoPrefs.getUserScore(this);
        // A negative score hides the points row, its icon and the website link together; zero or
        // more shows them. For example, a stored score of 0 shows "0", while -1 hides all three
        // views.
        if (score >= 0) {
            pointCountText.setText("" + score);
            pointLayout.setVisibility(View.VISIBLE);
            linkText.setVisibility(View.VISIBLE);
            pointIcon.setVisibility(View.VISIBLE);
        } else {
            pointLayout.setVisibility(View.GONE);
            linkText.setVisibility(View.GONE);
            pointIcon.setVisibility(View.GONE);
        }
    }

    private void showLogoutDialog() {
        // The dialog's confirm button runs onLogoutConfirmed; its cancel button does nothing
        // besides closing the dialog.
        MemberDialogs.logoutDialog(this, this::onLogoutConfirmed).show();
    }

    private void showCouponInfo(CouponManager.Coupon coupon) {
        if (coupon == null) {
            return;
        }

        couponTitleText.setVisibility(View.VISIBLE);
        couponInfoLayout.setVisibility(View.VISIBLE);
        couponTitleText.setText(coupon.getTitle());
        // The description is inserted into a format string resource rather than shown raw.
        couponDetailText.setText(getString(ResourceIds2.couponDetailFormat, coupon.getDescription()));
    }

    private void observeCouponWork() {
        // Observed with this activity as the lifecycle owner, so the callback is bound to this
        // screen's lifecycle.
        couponManager.getWorkInfo().observe(this, workInfo -> onCouponWorkFinished(workInfo));
    }

    private void initMemberData(Context context) {
        String userImage = SettingsStore.UserInfoPrefs.getUserImage(context);
        // The profile picture is loaded before the network check, so a stored URL is still handed
        // to Glide when offline; a null or empty URL leaves the image view as laid out.
        if (userImage != null && !userImage.isEmpty()) {
            Glide.with(this)
                    .load(userImage)
                    .into(profileImageView);
        }

        // Offline, only a toast appears; neither the session nor the user data is fetched, so the
        // views keep the stored values.
        if (!UtilityApi.isNetworkConnected(this)) {
            AppUtils.showToastRes(this, ResourceIds2.networkUnavailable);
            return;
        }

        // Renew the session first when it is due; that task loads the user data afterwards
        if (NavigationHelper.isSyncDue(this)) {
            refreshMemberSession(this);
        } else {
            loadCouponList(this);
        }
    }



    /**
     * Fetches the member's user data: in the background it sends the stored password, the number 9
     * and an empty parameter array, then on the UI thread saves a successful result and redraws
     * the member views.
     */
    public void loadCouponList(Context context) {

        new AsyncTask<Void,Void, UserDataResult>(){

            private ProgressDialog progressDialog;

            @Override
            protected UserDataResult doInBackground(Void... voids) {
                String[] params = new String[0];
                TypedRequest typedRequest = new TypedRequest(SettingsStore.UserInfoPrefs.getPassword(context),9,params);
                return ServerApi.MemberAccountApi.getUserData(context, typedRequest);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The progress dialog is cancelable and is given this task.
                progressDialog = AppUtils.createCancelableProgressDialog(context, ResourceIds2.loadingTitle, ResourceIds2.loadingMessage, this);
                progressDialog.show();
            }
            @Override
            protected void onPostExecute(UserDataResult loginResponse) {
                super.onPostExecute(loginResponse);

                int errorCode = loginResponse.getErrorCode();

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // An error code of 1 counts as success and the result is saved; any other code is
                // silent unless debug mode is on, when a toast reports the failure.
                if (errorCode == 1) {
                    NavigationHelper.saveTripSettings(context, loginResponse);
                } else if (DebugUtil.isEnabled()) {
                    AppUtils.showShortToastAsync((Activity) context, getString(ResourceIds2.loadUserDataFailed));
                }

                // Runs on success and failure alike, so the views reflect whatever is stored at
                // that point.
                refreshMemberInfoAfterLoad(UIMemberInfo.this);
            }
        }.execute();
    }

    /**
     * Renews the login: in the background it logs in with the stored account and password when the
     * account string is valid, otherwise with the stored UserProfile's encoded id; on success it
     * stores the returned code and the update time, then calls loadCouponList.
     */
    public void refreshMemberSession(final Context context) {

        new AsyncTask<Void,Void, ApiResult>(){

            private ProgressDialog progressDialog;

            @Override
            protected ApiResult doInBackground(Void... voids) {
                AccountInfo liteMemberInfo = SettingsStore.UserInfoPrefs.getLocalKingMember(context);
                UserProfile facebookMember = SettingsStore.UserInfoPrefs.getFacebookMember(context);
                if(AppUtils.isValidString(liteMemberInfo.getAccount())){
                    return ServerApi.AuthApi.loginWithAccount(context, liteMemberInfo.getAccount(),liteMemberInfo.getPassword());
                }
                return ServerApi.AuthApi.loginWithMemberToken(context,facebookMember.getEncodedId());
            }

            @Override
            protected void onPreExecute() {
                progressDialog = AppUtils.createCancelableProgressDialog(context, ResourceIds2.loadingTitle, ResourceIds2.loadingMessage, this);
                progressDialog.show();
            }

            @Override
            protected void onPostExecute(ApiResult apiResult) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // On failure, including a login call that gives no result, only a toast appears.
                // The user data is not loaded and the stored value is not replaced.
                if (apiResult == null || apiResult.getErrorCode() != 1) {
                    String error = getString(ResourceIds2.loginFailed);
                    AppUtils.showShortToastAsync((Activity) context, error);
                } else {
                    // The returned code replaces the stored password, which loadCouponList then
                    // reads for its request, so these calls must keep this order.
                    SettingsStore.UserInfoPrefs.setPassword(context, apiResult.getCode());
                    SettingsStore.UserInfoPrefs.setUserInfoLastUpdated(context, AppUtils.getCurrentTimeString());
                    loadCouponList(context);
                }
            }
        }.execute();
    }


    /**
     * Reads the coupon again at click time rather than reusing the one shown; with none stored the
     * click does nothing. The dialog shows the description, and its confirm button opens the
     * coupon URL.
     */
    public void onClickCouponLink(View view) {
        CouponManager.Coupon coupon = couponManager.getCoupon();
        if (coupon == null) {
            return;
        }

        // Captured in a final local so the confirm lambda can use it after this method returns.
        final String couponUrl = coupon.getUrl();
        String couponDetail = coupon.getDescription();

        MemberDialogs
                .couponDialog(this,
                        getLayoutInflater(),
                        couponDetail,
                        UIMemberInfo::onCouponCancel,
                        (dialog, which) -> useCouponCode(couponUrl, dialog,
                                which))
                .show();
    }

    /**
     * Cancel needs no work, since an AlertDialog button press closes the dialog by itself.
     */
    private static void onCouponCancel(DialogInterface dialog, int which) {

    }

    private void useCouponCode(String couponUrl, DialogInterface dialog, int which) {
        // An empty URL leaves confirm doing nothing besides closing the dialog.
        if(!couponUrl.isEmpty())
            AppUtils.openUrl(this,couponUrl);
    }

    /**
     * Holds only static dialog builders; each returns an AlertDialog.Builder that is not yet
     * shown, so callers must call show.
     */
    private abstract static class MemberDialogs {

        static android.app.AlertDialog.Builder logoutDialog(Context context, DialogInterface.OnClickListener okListener) {
            return createLogoutDialog(context, okListener);
        }




        /*region Coupon Dialog*/
        public static android.app.AlertDialog.Builder couponDialog(Context context, LayoutInflater inflater, String content, DialogInterface.OnClickListener noClick, DialogInterface.OnClickListener yesClick) {
            // Inflated with a null parent because the view is attached to the dialog through
            // setView.
            View couponView = inflater.inflate(LayoutIds.couponDialog, null);
            TextView couponContents = (TextView) couponView.findViewById(ResourceIds.couponContent);
            android.app.AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            dialog.setTitle(context.getString(ResourceIds2.couponDialogTitle));
            dialog.setView(couponView);
            dialog.setPositiveButton(context.getString(StringIds.confirm), yesClick);
            dialog.setNegativeButton(context.getString(ResourceIds2.cancel), noClick);
            // With null content the message view keeps its layout text and no format is applied.
            if (content != null) couponContents.setText(context.getString(ResourceIds2.couponContentFormat, content));
            return dialog;
        }

        private static void onLogoutCancel(DialogInterface dialog, int which) {

        }
        /*endregion*/

        /*region Dialogs*/

        private static android.app.AlertDialog.Builder createLogoutDialog(Context context, DialogInterface.OnClickListener okListener) {

            android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(context);
            // The title is empty; the message carries the question.
            dialog.setTitle("");
            dialog.setMessage(context.getResources().getString(ResourceIds2.logoutMessage));
            dialog.setPositiveButton(context.getResources().getString(ResourceIds2.logoutConfirm), okListener);
            // Cancel only lets the dialog close.
            dialog.setNegativeButton(context.getResources().getString(ResourceIds2.logoutCancel), (dialog1, which) -> onLogoutCancel(dialog1, which));

            return dialog;
        }
        /*endregion*/
    }

}
