/*
 * Confirms account deletion for the email received in the "email" extra. Connectivity is checked
 * first, then all three agreement checkboxes must be ticked. Deletion then runs as an AsyncTask: a
 * cancelable progress dialog opens before the request, the server call runs in the background, and
 * the result is handled on the UI thread. Result code 1 leads to a warning dialog whose button
 * clears all app data and returns to UISettingsTotalActivity. Codes -4600 and -4610 show specific
 * message dialogs, and any other code shows a failure toast.
 */
package com.tortafen.ui.settings;

import app.api.ServerApi;
import app.res2.LayoutIds;
import app.res2.ResourceIds;
import app.res2.ResourceIds2;
import app.util.AppDialogs;
import util.AppUtils;
import app.util.NavigationHelper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.tortafen.api.utility.UtilityApi;
import com.tortafen.model.DefaultModel;
import com.tortafen.ui.BaseActivity;

public class UIDoubleCheckDeleteAccount extends BaseActivity {

    private CheckBox agreeCheck1;
    private CheckBox agreeCheck2;
    private CheckBox agreeCheck3;

    private Button confirmButton;

    /**
     * Holds the value from onRestoreExtras. It stays null when no extras arrive and is "" when the
     * key is absent.
     */
    private String accountEmail;

    private void validateAndDelete() {
        if (!UtilityApi.isNetworkConnected(this)) {
            AppUtils.showToastRes(this, ResourceIds2.offlineMessage);
            return;
        }

        // All three boxes must be ticked; if any is left unticked, a single toast is shown and no
        // request is made.
        if (agreeCheck1.isChecked() && agreeCheck2.isChecked() && agreeCheck3.isChecked()) {
            deleteAccount(this, accountEmail);
        } else {
            AppUtils.showShortToastAsync(this, getString(ResourceIds2.agreeAllRequired));
        }
    }

    private void onConfirmClick(View view) {
        validateAndDelete();
    }

    @Override
    public void prepareLayout() {
        super.prepareLayout();

        confirmButton = (Button) findViewById(ResourceIds.deleteAccountButton);
        agreeCheck1 = (CheckBox) findViewById(ResourceIds.agreeCheck1);
        agreeCheck2 = (CheckBox) findViewById(ResourceIds.agreeCheck2);
        agreeCheck3 = (CheckBox) findViewById(ResourceIds.agreeCheck3);
    }

    @Override
    public void bindClickListeners() {
        confirmButton.setOnClickListener(v -> onConfirmClick(v));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setMenuResId(0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent intent = new Intent(UIDoubleCheckDeleteAccount.this, UIMemberInfo.class);

                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void deleteAccount(Context context, String email) {
        /**
         * 執行刪除
         */
        AsyncTask task = new AsyncTask() {
            private ProgressDialog progressDialog;

            // Runs on the background thread through doInBackground, so it must not touch views.
            protected DefaultModel requestDeletion(Void... params) {
                return ServerApi.MemberAccountApi.deleteAccount(context, email);
            }

            protected void handleResult(DefaultModel result) {
                final int resultCode = result.getResultCode();

                // The dialog is dismissed before any outcome dialog or toast, so the two never
                // overlap.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // The position of default does not affect matching; any code other than 1, -4600
                // or -4610 reaches the failure toast.
                switch (resultCode) {
                    default:
                        // The cast relies on context being this activity, as validateAndDelete
                        // passes it.
                        AppUtils.showShortToastAsync((Activity) context, getString(ResourceIds2.deleteAccountFailed));
                        break;

                    case -4600:
                        AppDialogs.createMessageDialog(context, getString(ResourceIds2.deleteAccountRejected),
                                (dialog, which) -> dialog.dismiss()).show();
                        break;

                    case -4610:
                        AppDialogs.createMessageDialog(context, getString(ResourceIds2.deleteAccountUnavailable),
                                (dialog, which) -> dialog.dismiss()).show();
                        break;

                    case 1:
                        AppDialogs.createWarningDialog(context,
                                (dialog, which) -> {
                                            // Data is cleared only when the user presses the
                                            // warning dialog's button, not as soon as the server
                                            // reports success.
                                            NavigationHelper.clearAllData(UIDoubleCheckDeleteAccount.this);

                                            Intent intent = new Intent(UIDoubleCheckDeleteAccount.this, UISettingsTotalActivity.class);
                                            // CLEAR_TOP together with finish removes the deletion
                                            // screens so they can't be reached with back after the
                                            // account is gone.
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(intent);
                                            finish();
                                        }).show();
                        break;
                }
            }

            @Override
            protected void onPreExecute() {
                progressDialog = AppUtils.createCancelableProgressDialog(
                        context,
                        ResourceIds2.progressTitle,
                        ResourceIds2.progressMessage,
                        this);
                progressDialog.show();
            }

            @Override
            protected Object doInBackground(Object[] objects) {
                // The incoming array is the Void[] built in execute, so this cast holds;
                // requestDeletion ignores the params.
                return requestDeletion((Void[]) objects);
            }

            @Override
            protected void onPostExecute(Object o) {
                handleResult((DefaultModel) o);
            }
        };

        // A Void[] array is passed so the cast in doInBackground succeeds on the raw task.
        task.execute(new Void[0]);
    }

    @Override
    protected void onRestoreExtras(Bundle extras) {
        if (extras == null) {
            return;
        }

        // A missing key gives "", which is sent to the server as it is.
        accountEmail = extras.getString("email", "");
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.doubleCheckDeleteAccount;
    }

    @Override
    public String getActivityName() {
        return getString(ResourceIds2.deleteAccountTitle);
    }

}
