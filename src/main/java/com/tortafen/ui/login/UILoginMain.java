/*
 * Main login screen for phone-and-password accounts, which also shows tip panels and a link that
 * opens a merge URL fetched from the server. Steps after super.onCreate read phoneEditText,
 * bottomLayout and loginFromWhere, so they rely on prepareLayout and onRestoreExtras having run
 * inside it. Btn_OnPhoneClick validates the input and calls loginWithMode(2). On error code 1,
 * loginWithMode stores the returned code through setPassword and calls fetchUserInfo, which sends
 * that stored value in a type-9 request. On success fetchUserInfo saves trip settings and hands
 * loginFromWhere and loginListener to NavigationHelper.syncWithUi. loginFromWhere also sets the
 * title, the bottom bar, back-key behaviour and the saved comeFromWhere, and createIntentByWhere
 * maps such source codes to target screens.
 */
package com.tortafen.ui.login;

import app.api.ServerApi;

import app.util.AppDialogs;
import util.AppUtils;
import app.util.DebugUtil;
import app.util.ExpirationTimes;
import app.util.FavoriteManager;
import app.util.NavigationHelper;
import app.util.ProgressListener;
import app.util.SettingsStore;
import app.util.UserDataProvider;

import validation.InputValidator;

import app.res2.LayoutIds;
import app.res2.ResourceIds;
import app.res2.ResourceIds2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortafen.MyApplication;
import com.tortafen.api.utility.UtilityApi;
import com.tortafen.model.ApiResult;
import com.tortafen.model.MergeResult;
import com.tortafen.model.UserDataResult;
import com.tortafen.ui.UIGoogleStdTrial;
import com.tortafen.ui.UIHome;
import com.tortafen.ui.download.UIDBDownloadActivity;
import com.tortafen.ui.info.UIInfoFav;
import com.tortafen.ui.info.UIInfoFavManager;
import com.tortafen.ui.info.UIInfoPOIInfo;
import com.tortafen.ui.navi.MapViewActivity;
import com.tortafen.ui.settings.UISettingsTotalActivity;
import com.tortafen.ui.trip.UITripPreview;
import com.tortafen.ui.trip.UiTripMain;

import app.json.request.TypedRequest;

import java.util.concurrent.Executors;

public class UILoginMain extends BaseLoginActivity {

    protected TextView loginTextView;
    protected EditText phoneEditText;
    protected EditText passwordEditText;
    private TextView forgetPwTextView;
    private TextView registerTextView;
    private TextView fbTextView;
    private LinearLayout tipLayout;
    private TextView memberTipTextView;

    private ProgressDialog activityDialog;
    private ProgressDialog loadingDialog = null;

    /**
     * Read from the "backupOrUploadAfterLogin" extra; -1 when the extra is absent.
     */
    private int backupOrUploadMode;
    /**
     * Created in initLoginListener and passed to syncWithUi; its start and complete callbacks
     * navigate by loginFromWhere.
     */
    private ProgressListener loginListener;

    /**
     * Source code of the login request; defaults to 1. 6 makes back finish, 16 makes back open the
     * trial screen and also switches the title and hides the bottom bar.
     */
    private int loginFromWhere = 1;
    private LinearLayout fbLayout;
    private LinearLayout bottomLayout;

    /**
     * Recomputed in prepareLayout as whether the ExpirationTimes expiry is still in the future.
     */
    private boolean isFreePeriod = true;

    private boolean shouldShowMemberRemind() {
        // Uses the base class check against UIInfoRegisterMemberRemind; onBackRequested consults
        // it after codes 6 and 16.
        return isCurrentClass(UIInfoRegisterMemberRemind.class);
    }

    private void onFbLayoutClick(View view) {
        onNoOp();
    }

    private void onForgetPwTipClick(View view) {
        openForgetPassword();
    }

    private void onDismissTipClick(View view) {
        // Clears the remind preference, so the next prepareLayout also keeps the tip hidden,
        // because showing it needs that preference to be true.
        SettingsStore.UserInfoPrefs.setShowLoginFbRemind(this, false);
        this.tipLayout.setVisibility(View.GONE);
    }

    private void onHideTipClick(View view) {
        // Disables the service flag, which prepareLayout also requires to be true before it shows
        // the tip.
        MyApplication.setServiceEnabled(false);
        this.tipLayout.setVisibility(View.GONE);
    }

    private void onOpenLinkClick(View view) {
        openWebsite();
    }

    private void onOpenLinkClick2(View view) {
        openWebsite();
    }

    private void openForgetPassword() {
        Intent intent = new Intent(this, UILoginForgetPassword.class);
        // CLEAR_TOP reuses an existing forget-password instance in the task and drops the
        // activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built before any login can start, so fetchUserInfo never passes a null listener to
        // syncWithUi.
        initLoginListener();
        // Needs phoneEditText, so the views must already be bound.
        fillSavedPhone();

        updateTitle();
        updateRegisterVisibility();
        // Persists loginFromWhere as the comeFromWhere preference.
        applyLoginSource();
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.loginMain;
    }

    @Override
    public void onRestoreExtras(Bundle extras) {
        if (extras != null) {
            // Each read has a default for a missing key: -1, 1, and true for returnToMain, which
            // comes from "isShowFacebookLogin".
            this.backupOrUploadMode = extras.getInt("backupOrUploadAfterLogin", -1);
            this.loginFromWhere = extras.getInt("loginFromWhere", 1);
            this.returnToMain = extras.getBoolean("isShowFacebookLogin", true);
        }
    }

    @Override
    public void prepareLayout() {
        super.prepareLayout();

        // Note the bindings: forgetPwTextView uses hideTipText and registerTextView uses
        // dismissTipText. bindClickListeners wires them to onHideTipClick and onDismissTipClick
        // respectively.
        forgetPwTextView = findViewById(ResourceIds.hideTipText);
        // setFlags replaces the paint's whole flag set with the underline flag alone.
        forgetPwTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        registerTextView = findViewById(ResourceIds.dismissTipText);
        registerTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        fbTextView = findViewById(ResourceIds.mergeLinkText);
        tipLayout = findViewById(ResourceIds.tipLayout);
        memberTipTextView = findViewById(ResourceIds.memberTipText);

        phoneEditText = findViewById(ResourceIds.phoneInput);
        passwordEditText = findViewById(ResourceIds.passwordInput);
        // loginTextView is the forget-password text; its click opens UILoginForgetPassword.
        loginTextView = findViewById(ResourceIds.forgetPasswordText);
        bottomLayout = findViewById(ResourceIds.bottomLayout);

        fbLayout = findViewById(ResourceIds.fbLoginLayout);
        fbLayout.setOnClickListener((view) -> {
            onFbLayoutClick(view);
        });
        String strTriggerRegister = getString(ResourceIds2.mergeAccountHint);
        SpannableString spannableString = new SpannableString(strTriggerRegister);
        // Underlines characters 51 through 59 (end exclusive at 60). The hint string must be at
        // least 60 characters long, or setSpan throws.
        spannableString.setSpan(new UnderlineSpan(), 51,60, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        fbTextView.setText(spannableString);

        long freeExpiryTime = ExpirationTimes.getExpiryTime();
        long now = System.currentTimeMillis();
        // For example, an expiry 1000 ms after now gives true; an expiry equal to now gives false.
        isFreePeriod = freeExpiryTime > now;

        // In the free period the tip is shown only when both the service flag and the remind
        // preference are true, the member tip is hidden and the fb layout is shown. Otherwise only
        // the member tip is visible.
        if(isFreePeriod){
            boolean isEnable = MyApplication.isServiceEnabled();
            boolean isFbLoginRemind = SettingsStore.UserInfoPrefs.isShowLoginFbRemind(this);

            if(isEnable && isFbLoginRemind){
                this.tipLayout.setVisibility(View.VISIBLE);
            }else{
                this.tipLayout.setVisibility(View.GONE);
            }
            memberTipTextView.setVisibility(View.GONE);
            fbLayout.setVisibility(View.VISIBLE);
        }else{
            fbLayout.setVisibility(View.GONE);
            tipLayout.setVisibility(View.GONE);
            memberTipTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void bindClickListeners() {
        loginTextView.setOnClickListener((view) -> {
            onForgetPwTipClick(view);
        });
        registerTextView.setOnClickListener((view) -> {
            onDismissTipClick(view);
        });
        forgetPwTextView.setOnClickListener((view) -> {
            onHideTipClick(view);
        });
        fbTextView.setOnClickListener((view) -> {
            onOpenLinkClick(view);
        });
        memberTipTextView.setOnClickListener((view) -> {
            onOpenLinkClick2(view);
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        int itemId = item.getItemId();
        // The home arrow and the back key (below) both go through onBackRequested.
        if (itemId == android.R.id.home) {
            onBackRequested();
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed. Every other key returns false without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackRequested();
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any returning activity result closes activityDialog if it is showing.
        if (activityDialog != null && activityDialog.isShowing()) {
            activityDialog.dismiss();
        }
    }

    private void onNoOp() {

    }

    /**
     * Checks run in order: source 6 just finishes, 16 opens the trial screen, the remind-class
     * check goes home, and everything else finishes.
     */
    private void onBackRequested() {
        if (loginFromWhere == 6) {
            finish();
        } else if (loginFromWhere == 16) {
            goToTrialPage();
        } else if (shouldShowMemberRemind()) {
            goToHome();
        } else {
            finishLogin();
        }
    }

    private void goToTrialPage() {
        Intent intent = new Intent(this, UIGoogleStdTrial.class);
        // Opens the trial screen without a transition, then finishes so this login screen is
        // removed.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        finish();
    }

    private void goToHome() {
        Intent intent = new Intent(this, UIHome.class);
        startActivity(intent);
        finish();
    }

    private void finishLogin() {
        finish();
    }

    private void applyLoginSource() {
        SettingsStore.RegisterPrefs.setComeFromWhere(this, this.loginFromWhere);
    }

    private void updateTitle() {
        if (loginFromWhere == 16) {
            setTitle(ResourceIds2.trialTitle);
        } else {
            setTitle(ResourceIds2.loginTitle);
        }
    }

    /**
     * The extra is read back in onRestoreExtras. createIntentWithFb also sets
     * "isShowFacebookLogin", which becomes returnToMain.
     */
    public static Intent createIntent(Activity activity, int loginFromWhere) {
        Intent intent = new Intent(activity, UILoginMain.class);
        intent.putExtra("loginFromWhere", loginFromWhere);

        return intent;
    }

    public static Intent createIntentWithFb(Activity activity, int loginFromWhere, Boolean toast) {
        Intent intent = new Intent(activity, UILoginMain.class);
        intent.putExtra("loginFromWhere", loginFromWhere);
        intent.putExtra("isShowFacebookLogin", toast);

        return intent;
    }

    public static Intent createIntentByWhere(Context context, int where) {
        Intent intent = null;

        // The UIInfoFav default survives only for codes 7 and 8, whose case breaks without
        // reassigning it.
        Class classToNavigate = UIInfoFav.class;
        switch (where) {
            // default is listed first and falls through into the case 1 group. For example, where
            // 99 shows a debug toast and then targets UISettingsTotalActivity.
            default:
                if (DebugUtil.isDebug()) {
                    Toast.makeText(context, "undefine case, comeFromWhere:" + where, Toast.LENGTH_SHORT).show();
                }
                // unknown sources fall through to the settings page
            case 1:
            case 9:
            case 13:
                classToNavigate = UISettingsTotalActivity.class;
                break;

            case 2:
            case 10:
            case 11:
            case 12:
                classToNavigate = UIHome.class;
                break;

            case 3:
                classToNavigate = UiTripMain.class;
                break;

            case 4:
                classToNavigate = UIInfoFavManager.class;
                break;

            case 5:
                classToNavigate = UIInfoPOIInfo.class;
                break;

            case 6:
                classToNavigate = MapViewActivity.class;
                break;

            case 7:
            case 8:
                break;

            case 14:
                classToNavigate = UITripPreview.class;
                break;

            case 15:
                classToNavigate = UIDBDownloadActivity.class;
                break;

            case 16:
                classToNavigate = UIGoogleStdTrial.class;
                break;
        }

        intent = new Intent(context, classToNavigate);

        // Home and trip-main targets get NEW_TASK and CLEAR_TASK, so they start with a fresh task.
        // Code 2 additionally calls UIHome.getStartActivity first.
        if (classToNavigate == UIHome.class || classToNavigate == UiTripMain.class) {

            if (where == 2) {
                UIHome.getStartActivity(context);
            }

            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        } else if (classToNavigate == UITripPreview.class) {
            // An empty stored plan id replaces the Intent with a bare UiTripMain one; otherwise
            // the id and preview status 1 are attached.
            String id = SettingsStore.FavoritePrefs.getPreviewsCurrentPlanId(context);
            if (id.isEmpty()) {
                intent = new Intent(context, UiTripMain.class);
            } else {
                intent.putExtra("trip_plan_id", id);
                intent.putExtra("trip_preview_status", 1);
            }

            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        } else if (classToNavigate == UIGoogleStdTrial.class) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        } else {
            // Remaining targets reuse an existing instance through CLEAR_TOP and SINGLE_TOP
            // without clearing the task.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        return intent;
    }

    private void openWebsite() {
        // Without a connection no request is made and a long toast reports a network connection
        // failure.
        if (AppUtils.isNetworkConnected(this)) {
            new AsyncTask<Void, Void, MergeResult>() {

                @Override
                protected MergeResult doInBackground(Void... params) {
                    return ServerApi.MemberMergeApi.getMergeUrl(UILoginMain.this);
                }

                @Override
                protected void onPostExecute(MergeResult mergeResult) {
                    // The browser is opened only when both the result and its URL are non-null;
                    // otherwise nothing happens.
                    if (mergeResult != null && mergeResult.getMergeUrl() != null) {
                        String url = mergeResult.getMergeUrl();
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    }
                }
            }.executeOnExecutor(Executors.newCachedThreadPool());

        } else {
            Toast.makeText(this, "網路連線失敗", Toast.LENGTH_LONG).show();
        }
    }


    private void initLoginListener() {
        loginListener = new ProgressListener() {
            @Override
            public void onStart() {
                // Both onStart and onComplete navigate to the destination chosen by
                // loginFromWhere.
                NavigationHelper.navigateTo(UILoginMain.this, loginFromWhere);
            }

            @Override
            public void onComplete() {
                NavigationHelper.navigateTo(UILoginMain.this, loginFromWhere);
            }

            @Override
            public void onProgress(long progress, int flag) {
                // Progress updates are forwarded to the sync dialog, together with this same
                // listener.
                FavoriteManager.showSyncDialog(UILoginMain.this, progress, flag, loginListener);
            }
        };
    }

    public void Btn_OnRegisterMemberClick(View view) {

        // The registration screen is opened with "isShowFacebookLogin" false and CLEAR_TOP.
        Intent intent = new Intent(UILoginMain.this, UILoginAskVerifyCodeV2.class);
        intent.putExtra("isShowFacebookLogin", false);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public void Btn_OnForgetPWClick(View view) {
        openForgetPassword();
    }

    public void Btn_OnPhoneClick(View view) {
        // The phone is saved before the network check, so it is remembered even when the settings
        // prompt is shown instead of logging in.
        if (checkInputValid()) {
            SettingsStore.UserInfoPrefs.setUserPhone(this, phoneEditText.getText().toString());
            if (UtilityApi.isNetworkConnected(this)) loginWithMode(2);
            else AppDialogs.createSettingsPromptDialog(this).show();
        }
    }

    public boolean checkInputValid() {
        // The phone is validated before the password, so at most one toast appears. A null field
        // counts as invalid.
        if (phoneEditText != null && InputValidator.isValidPhone(phoneEditText.getText().toString())) {

            if (passwordEditText != null && InputValidator.isValidPassword(passwordEditText.getText().toString())) {
                return true;
            } else {
                Toast.makeText(this, getString(ResourceIds2.invalidPassword), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, getString(ResourceIds2.invalidPhoneNumber), Toast.LENGTH_SHORT).show();

        }
        return false;
    }

    /**
     * 顯示上次輸入的手機號碼
     */
    void fillSavedPhone() {
        String lastUsedPhone = SettingsStore.UserInfoPrefs.getUserPhone(this);
        // Only a valid saved string replaces the field's text.
        if (AppUtils.isValidString(lastUsedPhone)) {
            phoneEditText.setText(lastUsedPhone);
        }
    }

    void updateRegisterVisibility() {
        // INVISIBLE hides the bar but keeps its space in the layout.
        if (loginFromWhere == 16) {
            bottomLayout.setVisibility(View.INVISIBLE);
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    // mode = 2: 以手機號碼與密碼登入；其他: 以已取得的使用者資料登入
    public void loginWithMode(final int mode) {
        new AsyncTask<Void, Void, ApiResult>() {
            @Override
            protected void onPreExecute() {
                loadingDialog = AppUtils.createCancelableProgressDialog(UILoginMain.this, ResourceIds2.loggingIn, ResourceIds2.pleaseWait, this);
                loadingDialog.show();
            }

            @Override
            protected ApiResult doInBackground(Void... params) {
                ApiResult result = null;
                // Mode 2 reads both input fields on the background thread. Any other mode logs in
                // with the encoded id from getFbUserData2.
                if (mode == 2) { // login
                    result = ServerApi.AuthApi.loginWithAccount(UILoginMain.this, phoneEditText.getText().toString(), passwordEditText.getText().toString());
                } else {
                    result = ServerApi.AuthApi.loginWithMemberToken(UILoginMain.this, UserDataProvider.getFbUserData2(UILoginMain.this).getEncodedId());
                }
                return result;
            }

            @Override
            protected void onPostExecute(ApiResult apiResult) {
                dismissLoadingDialog();
                dismissActivityDialog();

                // A null result shows the generic login error.
                if (apiResult == null) {
                    AppUtils.showToastRes(UILoginMain.this, ResourceIds2.loginError);
                    return;
                }
                int errorCode = apiResult.getErrorCode();
                String message = "";

                switch (errorCode) {
                    // Error -4600 shows the negative dialog and skips every other handling.
                    case -4600:
                        AppDialogs.createNegativeDialog(UILoginMain.this).show();
                        return;
                    // On error code 1, mode 2 saves the phone and password and blanks all six
                    // facebook member fields. Both modes store the returned code through
                    // setPassword before fetchUserInfo, which reads it as the request's first
                    // field.
                    case 1:
                        if (mode == 2) {
                            String phone = phoneEditText.getText().toString();
                            String password = passwordEditText.getText().toString();
                            SettingsStore.UserInfoPrefs.setLocalKingMemberBasic(UILoginMain.this, phone, password);

                            message = getString(ResourceIds2.loginSuccess);

                            SettingsStore.UserInfoPrefs.setFacebookMember(UILoginMain.this, "", "", "", "", "", "");

                        } else {
                            message = getString(ResourceIds2.fbLoginSuccess);
                        }
                        SettingsStore.UserInfoPrefs.setPassword(UILoginMain.this, apiResult.getCode());
                        fetchUserInfo();
                        AppUtils.showShortToastAsync(UILoginMain.this, message);
                        return;

                    // On error -4, mode 2 toasts the server message. Other modes open the facebook
                    // dialog with the returned code, or "" when that code is null.
                    case -4:
                        message = apiResult.getMsg();

                        if (mode == 2) {
                            AppUtils.showShortToastAsync(UILoginMain.this, message);
                        } else {
                            String code = (apiResult.getCode() != null)? apiResult.getCode() : "";
                            showFacebookDialog(code);
                        }
                        return;
                }

                // Any other error code falls through to the generic login error.
                AppUtils.showToastRes(UILoginMain.this, ResourceIds2.loginError);
            }
        }.executeOnExecutor(Executors.newCachedThreadPool());
    }

    private void showFacebookDialog(final String password) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        // Non-cancelable: confirm stores the code and a timestamp and then opens
        // UIRegisterFbProfile, while cancel clears all data through NavigationHelper.
        builder.setMessage(ResourceIds2.fbRegisterPrompt);
        builder.setPositiveButton(getResources().getString(ResourceIds2.dialogConfirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SettingsStore.UserInfoPrefs.setPassword(UILoginMain.this, password);
                SettingsStore.UserInfoPrefs.setUserInfoLastUpdated(UILoginMain.this, AppUtils.getCurrentTimeString());
                startActivity(new Intent(UILoginMain.this, UIRegisterFbProfile.class));
            }
        });
        builder.setNegativeButton(getResources().getString(ResourceIds2.dialogCancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                NavigationHelper.clearAllData(UILoginMain.this);
            }
        });

        builder.setCancelable(false);
        builder.show();
    }

    void dismissActivityDialog() {
        if (activityDialog != null && activityDialog.isShowing()) {
            activityDialog.dismiss();
        }
    }

    /**
     * 登入後，再取得使用者資料
     */
    public void fetchUserInfo() {
        new AsyncTask<Void, Void, UserDataResult>() {
            @Override
            protected void onPreExecute() {
                // A dialog is created only if none is showing. After loginWithMode, which
                // dismisses its dialog before calling this method, a new one is always created.
                if (loadingDialog == null || !loadingDialog.isShowing()) {
                    loadingDialog = AppUtils.createCancelableProgressDialog(UILoginMain.this, ResourceIds2.loadingUserInfo, ResourceIds2.pleaseWait, this);
                    loadingDialog.show();
                }
            }

            @Override
            protected UserDataResult doInBackground(Void... params) {
                String password = SettingsStore.UserInfoPrefs.getPassword(UILoginMain.this);
                String[] content = new String[]{};
                // Request type 9, with the stored login code as the first field and an empty
                // content array.
                TypedRequest request = new TypedRequest(password, 9, content);

                return ServerApi.MemberAccountApi.getUserData(UILoginMain.this, request);
            }

            @Override
            protected void onPostExecute(UserDataResult result) {
                // Error code 1 saves trip settings and then syncs. Any other code only shows a
                // toast in debug builds.
                int resultCode = result.getErrorCode();
                dismissLoadingDialog();

                switch (resultCode) {
                    case 1:
                        NavigationHelper.saveTripSettings(UILoginMain.this, result);
                        refreshMainPage();
                        break;

                    default:
                        if (DebugUtil.isDebug()) {
                            AppUtils.showToastRes(UILoginMain.this, ResourceIds2.fetchUserInfoFailed);

                        }
                }
            }

            void refreshMainPage() {
                // The sync receives loginFromWhere and loginListener, whose callbacks perform the
                // final navigation.
                NavigationHelper.syncWithUi(UILoginMain.this, loginFromWhere, loginListener);
            }
        }.executeOnExecutor(Executors.newCachedThreadPool());
    }

    void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * These static accessors expose private state (source code, loading dialog, listener) and the
     * facebook dialog to callers that take the activity as an argument.
     */
    static int getLoginFromWhere(UILoginMain ui) {
        return ui.loginFromWhere;
    }

    static ProgressDialog getLoadingDialog(UILoginMain ui) {
        return ui.loadingDialog;
    }

    static ProgressListener getLoginListener(UILoginMain ui) {
        return ui.loginListener;
    }

    static void setLoadingDialog(UILoginMain ui, ProgressDialog progressDialog) {
        ui.loadingDialog = progressDialog;
    }

    static void showFacebookDialogStatic(UILoginMain ui, String password) {
        ui.showFacebookDialog(password);
    }

    @Override
    public String getActivityName() {
        // The name comes from a string resource, so it follows the current locale.
        return getString(ResourceIds2.loginActivityName);
    }
}
