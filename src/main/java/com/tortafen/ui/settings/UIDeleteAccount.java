/*
 * Starts account deletion by collecting and checking the account email before handing it to a
 * confirmation screen. The email field is prefilled from the stored member info, and a notice is
 * shown with the app name and several fixed character ranges in bold. A delete click checks
 * connectivity, emptiness and email format in that order. It then opens UIDoubleCheckDeleteAccount
 * with the trimmed email under the "email" key and finishes this screen. The home button returns
 * to an existing UIMemberInfo with CLEAR_TOP.
 */
package com.tortafen.ui.settings;

import app.res2.LayoutIds;
import app.res2.ResourceIds;
import app.res2.ResourceIds2;
import util.AppUtils;
import app.util.SettingsStore;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tortafen.api.utility.UtilityApi;
import com.tortafen.ui.BaseActivity;

public class UIDeleteAccount extends BaseActivity {

    private Button deleteButton;
    private TextView noticeText;
    private EditText emailInput;

    /**
     * Each failed check shows its own message and returns, so at most one toast appears per click.
     */
    private void attemptDelete() {
        if (!UtilityApi.isNetworkConnected(this)) {
            AppUtils.showToastRes(this, ResourceIds2.offlineMessage);
            return;
        }

        // The emptiness test uses the untrimmed text, so input made only of spaces passes here and
        // is left to isValidEmail.
        if (TextUtils.isEmpty(emailInput.getText().toString())) {
            AppUtils.showShortToastAsync(this, getString(ResourceIds2.emailRequired));
            return;
        }

        if (!AppUtils.isValidEmail(this, emailInput)) {
            AppUtils.showShortToastAsync(this, getString(ResourceIds2.emailInvalid));
            return;
        }

        Intent intent = new Intent(UIDeleteAccount.this, UIDoubleCheckDeleteAccount.class);
        // The "email" key must match the one read by UIDoubleCheckDeleteAccount.onRestoreExtras.
        // Calling finish means the back button from the confirmation screen does not return here.
        intent.putExtra("email", emailInput.getText().toString().trim());
        startActivity(intent);
        finish();
    }

    private void onDeleteClick(View view) {
        attemptDelete();
    }

    private void populateFields() {
        String v = SettingsStore.UserInfoPrefs.getLocalKingMember(this).getEmail();
        emailInput.setText(v);

        String appName = AppUtils.getAppName(this);
        // The bold offsets below count from the start of this combined string, so they include the
        // app name and one space.
        String txt = appName + " " + getString(ResourceIds2.deleteAccountNotice);

        // N shifts every fixed offset past the app name. For example, with an 8-character name the
        // second bold range covers characters 170 to 172.
        int N = appName.length();

        SpannableString spannableString = new SpannableString(txt);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, appName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // These fixed offsets depend on the exact length of the notice text. Editing that text
        // moves the bold ranges, and an offset past its end makes setSpan throw
        // IndexOutOfBoundsException.
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), N + 162, N + 164, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), N + 197, N + 201, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), N + 323, N + 332, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The last bold range stops one character short of the end, which leaves the final
        // character plain.
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), N + 415, txt.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        noticeText.setText(spannableString);
    }

    @Override
    public void prepareLayout() {
        super.prepareLayout();

        deleteButton = (Button) findViewById(ResourceIds.deleteAccountButton);
        noticeText = (TextView) findViewById(ResourceIds.noticeText);
        emailInput = (EditText) findViewById(ResourceIds.emailInput);
    }

    @Override
    public void bindClickListeners() {
        deleteButton.setOnClickListener(v -> onDeleteClick(v));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setMenuResId(0);
        populateFields();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // CLEAR_TOP removes the activities above an existing UIMemberInfo in the task
                // rather than stacking a new copy on top of them.
                Intent intent = new Intent(UIDeleteAccount.this, UIMemberInfo.class);

                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onRestoreExtras(Bundle extras) {
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.deleteAccount;
    }

    @Override
    public String getActivityName() {
        return getString(ResourceIds2.deleteAccountTitle);
    }
}
