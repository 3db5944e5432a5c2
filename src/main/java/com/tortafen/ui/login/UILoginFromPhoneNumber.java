/*
 * Second step of phone login, where the user enters a 4-character verification code for a number
 * passed in the "phoneNumber" extra. onRestoreExtras copies that extra into the inherited
 * phoneNumber field. The Next button checks the code length and then starts an AsyncTask that
 * sends a type-3 request with the phone and code. Result code 1 opens UILoginRegisterNewAccount
 * with the same number. Two other buttons open the forget-password screen, again passing the
 * number, or the account-info screen.
 */
package com.tortafen.ui.login;

import app.api.ServerApi;

import util.AppUtils;
import app.util.DebugUtil;

import app.res2.LayoutIds;
import app.res2.ResourceIds;
import app.res2.ResourceIds2;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.tortafen.model.LoginCodeResult;

import app.json.request.TypedRequest;

public class UILoginFromPhoneNumber extends BaseLoginActivity {
    private EditText codeEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.loginFromPhoneNumber;
    }

    @Override
    public void onRestoreExtras(Bundle extras) {
        // A null or empty bundle leaves phoneNumber at whatever value it already holds.
        if (extras == null || extras.isEmpty()) return;
        // Any exception while reading the extra is printed and ignored, so phoneNumber keeps its
        // previous value.
        try {
            phoneNumber = extras.getString("phoneNumber");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void prepareLayout() {
        super.prepareLayout();
        codeEditText = findViewById(ResourceIds.verifyCodeInput);
    }

    @Override
    public void bindClickListeners() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // After calling super, every menu item is reported as handled by returning true.
        super.onOptionsItemSelected(item);

        item.getItemId();
        return true;
    }


    public void Btn_OnForgetPWClick(View view) {
        Intent intent = new Intent(this, UILoginForgetPassword.class);
        intent.putExtra("phoneNumber", phoneNumber);
        startActivity(intent);
    }

    public void Btn_OnLoginClick(View view) {
        startActivity(new Intent(this, UILoginPhoneNumberAccountInfo.class));
    }


    public void Btn_OnNextClick(View view) {
        onNextClicked();
    }

    private void onNextClicked() {
        // Checks the EditText's text length: "1234" proceeds to login, while "123" or "12345"
        // shows the invalid-code toast.
        if (codeEditText.length() == 4) {
            loginWithPhoneNumber(phoneNumber, codeEditText.getText().toString());
        } else {
            Toast.makeText(this, getString(ResourceIds2.invalidVerifyCode), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 輸入驗證碼 -> 登入
     */
    public void loginWithPhoneNumber(final String phone, final String verifyCode) {
        // The phone and code are also passed to execute, but doInBackground builds its request
        // from the captured final parameters.
        new AsyncTask<String, Void, LoginCodeResult>() {

            Dialog progressDialog = null;

            @Override
            protected void onPreExecute() {
                progressDialog = AppUtils.createCancelableProgressDialog(UILoginFromPhoneNumber.this, ResourceIds2.verifyingCode, ResourceIds2.pleaseWait, this);
                progressDialog.show();
            }

            @Override
            protected LoginCodeResult doInBackground(String... params) {
                String[] content = new String[]{phone, verifyCode};
                // Request type 3, with content ordered as phone first and verification code
                // second.
                TypedRequest request = new TypedRequest("", 3, content);
                return ServerApi.MemberAccountApi.checkRegisterCaptcha(UILoginFromPhoneNumber.this, request);
            }

            @Override
            protected void onPostExecute(LoginCodeResult loginCodeResult) {

                // Defaults are used when the server result is null: result 0 and an empty message.
                int result = 0;
                String msg = "";

                if (progressDialog.isShowing()) progressDialog.dismiss();
                // A null result sets a literal message and never navigates.
                if (loginCodeResult == null) {
                    msg = "result is null!";

                } else {
                    result = loginCodeResult.getResultCode();
                    msg = loginCodeResult.getMessage();

                    // This branch uses getResultCode, not getErrorCode; only the value 1 opens the
                    // registration screen.
                    if (result == 1) {
                        callOpenRegisterNewAccount(UILoginFromPhoneNumber.this);
                    }
                }

                // In debug builds the message is toasted and the registration screen is opened
                // regardless of the result code.
                if (DebugUtil.isDebug()) {
                    Toast.makeText(UILoginFromPhoneNumber.this, msg, Toast.LENGTH_SHORT).show();
                    callOpenRegisterNewAccount(UILoginFromPhoneNumber.this);
                }
            }
        }.execute(phone, verifyCode);
    }

    private void openRegisterNewAccount() {
        Intent intent = new Intent(this, UILoginRegisterNewAccount.class);
        // Registration receives the same number under the "phoneNumber" extra.
        intent.putExtra("phoneNumber", phoneNumber);
        startActivity(intent);
    }

    /**
     * Static bridge to the private openRegisterNewAccount, called from the login task.
     */
    static void callOpenRegisterNewAccount(UILoginFromPhoneNumber ui) {
        ui.openRegisterNewAccount();
    }

}
