/*
 * Lets a user request a password-reset verification code for a phone number. The button handler
 * accepts the input only if it is exactly 10 characters and the network check passes. It then
 * stores the number in the inherited phoneNumber field and starts an AsyncTask. The task shows a
 * cancelable progress dialog, sends a type-6 TypedRequest carrying the number, and picks a branch
 * from the result's error code. Error code 1 records a timestamp and opens
 * UILoginConfirmForgetPassword with the number; other codes only show toasts.
 */
package com.tortafen.ui.login;

import app.api.ServerApi;

import app.util.SettingsStore;
import util.AppUtils;

import app.res2.LayoutIds;
import app.res2.ResourceIds;
import app.res2.ResourceIds2;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.tortafen.model.LoginCodeResult;

import app.json.request.TypedRequest;

public class UILoginForgetPassword extends BaseLoginActivity {

    /**
     * Bound in prepareLayout; getPhoneNumber reads it, so the layout must be prepared before the
     * button is used.
     */
    protected EditText phoneEditText;

    @Override
    public int getLayoutId() {
        return LayoutIds.loginForgetPassword;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onRestoreExtras(Bundle extras) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void prepareLayout() {
        super.prepareLayout();
        phoneEditText = findViewById(ResourceIds.phoneInput);

    }

    @Override
    public void bindClickListeners() {

    }


    public void Btn_OnAskVerifyCodeClick(View view) {
        checkPhoneAndRequestCode();
    }

    private void checkPhoneAndRequestCode() {
        // Only the length is checked: any 10 characters pass, for example "0912345678". A 9- or
        // 11-character entry shows the invalid-number toast and sends nothing.
        if (getPhoneNumber().length() != 10) {
            Toast.makeText(UILoginForgetPassword.this, getString(ResourceIds2.invalidPhoneNumber), Toast.LENGTH_SHORT).show();
            return;
        }
        // Kept in the inherited field because both the background request and the confirm-screen
        // Intent read phoneNumber later, not the input field.
        this.phoneNumber = getPhoneNumber();
        // The request is started only when the network helper returns true.
        if (AppUtils.checkNetworkOrShowDialog(this)) {
            requestVerifyCode(this); // 請求驗證碼(忘記密碼)
        }
    }

    /**
     * Returns the current text of the phone input as a String.
     */
    public String getPhoneNumber() {
        if (!phoneEditText.equals("")) {
            return phoneEditText.getText().toString();
        }
        return "";
    }

    /**
     * 忘記密碼，輸入手機號碼 -> 取得驗證碼
     */
    public void requestVerifyCode(final Context context) {
        // Follows the AsyncTask order: onPreExecute and onPostExecute run on the UI thread, and
        // doInBackground runs the server call off it.
        new AsyncTask<Void, Void, LoginCodeResult>() {

            Dialog progressDialog = null;

            @Override
            protected void onPreExecute() {
                // The task itself is handed to the dialog factory along with the title and message
                // resource ids.
                progressDialog = AppUtils.createCancelableProgressDialog(context, ResourceIds2.requestingVerifyCode, ResourceIds2.pleaseWait, this);
                progressDialog.show();
            }


            @Override
            protected LoginCodeResult doInBackground(Void... params) {
                String[] content = new String[]{phoneNumber};
                // Request type 6 with an empty first field and the phone number as the only
                // content entry.
                TypedRequest request = new TypedRequest("", 6, content);
                return ServerApi.MemberAccountApi.sendForgetPasswordCaptcha(UILoginForgetPassword.this, request);
            }

            @Override
            protected void onPostExecute(LoginCodeResult loginCodeResult) {
                // Error code 0 shows the server message, if it is non-empty, and stays on this
                // screen. Code 1 moves on to confirmation. Any other code toasts the server
                // message, or the generic failure text when the message is not a valid string.
                final int loginCaptcha = loginCodeResult.getErrorCode();
                if (progressDialog.isShowing()) progressDialog.dismiss();


                switch (loginCaptcha) {
                    case 0:
                        showMessage(loginCodeResult.getMessage());
                        break;
                    case 1:
                        goToConfirm();
                        break;

                    default:
                        if (AppUtils.isValidString(loginCodeResult.getMessage())) {
                            AppUtils.showShortToastAsync(UILoginForgetPassword.this, loginCodeResult.getMessage());
                        } else {
                            AppUtils.showShortToastAsync(UILoginForgetPassword.this, getString(ResourceIds2.requestFailed));
                        }
                        break;
                }
            }

            void showMessage(String message) {
                if (AppUtils.isValidString(message)) {
                    AppUtils.showShortToastAsync(UILoginForgetPassword.this, message);
                }
            }

            void goToConfirm() {
                // Stores the current time string through setSendNewsletters before the confirm
                // screen opens.
                SettingsStore.UserInfoPrefs.setSendNewsletters(UILoginForgetPassword.this, AppUtils.getCurrentTimeString());
                AppUtils.showShortToastAsync(UILoginForgetPassword.this, getString(ResourceIds2.verifyCodeSent));
                Intent intent = new Intent(UILoginForgetPassword.this,
                        UILoginConfirmForgetPassword.class);
                // The confirm screen receives the number under the "phoneNumber" extra.
                intent.putExtra("phoneNumber", phoneNumber);
                startActivity(intent);
            }

        }.execute();
    }
}
