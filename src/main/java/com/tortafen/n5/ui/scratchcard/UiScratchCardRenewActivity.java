/*
 * Combines the stored series number with one typed value and, after a confirmation dialog, saves
 * them as the scratch card and opens the declare screen in a new task. onCreate shows the stored
 * card info and sets the title when no card is registered, and the menu item runs submitRenewal.
 * Unlike the input screen, there is no map version check, and only NEW_TASK is set on the launch
 * intent.
 */
package com.tortafen.n5.ui.scratchcard;

import app.license.AccessGate;
import app.res2.LayoutIds;
import app.res2.ResourceIds;
import app.res2.ResourceIds2;
import app.util.AppDialogs;
import util.AppUtils;
import app.util.SettingsStore;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import com.tortafen.ui.BaseActivity;
import com.tortafen.ui.UIDeclareActivity;

import scratchcard.ScratchCardHelper;

public class UiScratchCardRenewActivity extends BaseActivity {

    /**
     * Set in prepareLayout to the view with id passwordField; getCardNumber reads its text.
     */
    EditText cardNumberInput;
    TextView storedInfoText;

    private void showRenewFailedMessage() {
        AppUtils.showToastRes(this, ResourceIds2.errorInvalidCard);
    }

    String getCardNumber() {
        return cardNumberInput.getEditableText().toString();
    }

    /**
     * Reads the series number saved earlier in settings; submitRenewal uses it as the first value
     * for validation and saving.
     */
    String getStoredCardInfo() {
        return SettingsStore.ScratchCardPrefs.getScratchCardSeriesNumber(this);
    }

    boolean isNotRegistered() {
        return !ScratchCardHelper.isRegistered(this);
    }

    /**
     * Shows the helper's card info and makes it selectable. A NullPointerException is printed and
     * leaves the text unchanged.
     */
    void showStoredInfo() {
        try {
            String info = ScratchCardHelper.getCardInfo(this);
            storedInfoText.setText(info);
            storedInfoText.setTextIsSelectable(true);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void showConfirmAndStart(final String cardNumber, final String password) {
        AppDialogs.createTitledPositiveDialog(
                this,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Access is granted and the card saved before the declare screen starts;
                        // none of this runs unless the positive button is pressed.
                        AccessGate.grantPermitted();

                        SettingsStore.ScratchCardPrefs.setScratchCard(UiScratchCardRenewActivity.this, cardNumber, password);

                        Intent progIntent = UIDeclareActivity.createIntent(UiScratchCardRenewActivity.this);
                        progIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        startActivity(progIntent);
                    }
                }
        ).show();
    }

    void submitRenewal() {
        // The stored series number goes first and the typed text second to both isValidCardInput
        // and showConfirmAndStart, so setScratchCard receives them in that order. A failed check
        // only shows the invalid-card toast.
        final String password = getStoredCardInfo();
        final String cardNumber = getCardNumber();

        if (ScratchCardHelper.isValidCardInput(this, password, cardNumber)) {
            showConfirmAndStart(password, cardNumber);
        } else {
            showRenewFailedMessage();
        }
    }

    @Override
    public void setupEdgeToEdge() {

    }

    @Override
    public int getLayoutId() {
        return LayoutIds.scratchCardRenewLayout;
    }

    @Override
    public void prepareLayout() {
        super.prepareLayout();

        cardNumberInput = findViewById(ResourceIds.passwordField);
        storedInfoText = findViewById(ResourceIds.cardInfoText);
    }

    @Override
    protected void onRestoreExtras(Bundle savedInstanceState) {

    }

    /**
     * Only the title changes here; unlike the intro screen, no dialog is shown.
     */
    void checkRegisteredAndShowTitle() {
        if (isNotRegistered()) {
            setTitle(ResourceIds2.titleScratchCard);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setMenuResId(8388608);

        showStoredInfo();

        checkRegisteredAndShowTitle();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        final int id = item.getItemId();
        switch (id) {
            case 8388608: {
                submitRenewal();
            }
            break;
            default: {

            }
        }

        return true;
    }
}
