/*
 * Lets the user type a scratch card number and password, checks them, and after confirmation saves
 * them and opens the declare screen. The menu item registered in onCreate runs submitCard.
 * submitCard checks the input format, requires a map version, and checks the password against that
 * version before showConfirmAndStart shows a dialog. Only the dialog's positive button grants
 * access, saves the card and launches the next activity, so nothing is stored when a check fails
 * or the dialog is dismissed.
 */
package com.tortafen.n5.ui.scratchcard;

import app.license.AccessGate;
import app.res2.LayoutIds;
import app.res2.ResourceIds;
import app.res2.ResourceIds2;
import app.util.AppDialogs;
import util.AppUtils;
import app.util.MapVersion;
import app.util.SettingsStore;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import com.tortafen.NaviKing;
import com.tortafen.ui.BaseActivity;
import com.tortafen.ui.UIDeclareActivity;

import scratchcard.ScratchCardHelper;

public class UiScratchCardInputActivity extends BaseActivity {

    /**
     * Set in prepareLayout; getCardNumber, getPassword and showStoredInfo dereference these views,
     * so they rely on prepareLayout having run first.
     */
    EditText cardNumberInput, passwordInput;
    TextView resultText;

    private void showMessage(String message) {
        AppUtils.showShortToastAsync(this, message);
    }

    String getPassword() {
        return passwordInput.getEditableText().toString();
    }

    String getCardNumber() {
        return cardNumberInput.getEditableText().toString();
    }

    /**
     * Shows whatever the helper reports for the stored card and makes it selectable. A
     * NullPointerException, from the helper or an unbound view, is printed and the text is left as
     * it was.
     */
    void showStoredInfo() {
        try {
            String info = ScratchCardHelper.getCardInfo(this);
            resultText.setText(info);
            resultText.setTextIsSelectable(true);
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
                        // Access is granted, then the card is saved, then the next screen starts,
                        // all inside the positive-button click.
                        AccessGate.grantPermitted();

                        SettingsStore.ScratchCardPrefs.setScratchCard(UiScratchCardInputActivity.this, cardNumber, password);

                        Intent progIntent = UIDeclareActivity.createIntent(UiScratchCardInputActivity.this);
                        boolean isDeclareScreen = SettingsStore.isDeclareScreen(UiScratchCardInputActivity.this);
                        // The update extra is added only when the built intent's explicit
                        // component is NaviKing and settings say a declare update is required; the
                        // null check covers intents without an explicit component.
                        if (progIntent.getComponent() != null && NaviKing.class.getName().equals(progIntent.getComponent().getClassName())
                                && SettingsStore.isDeclareUpdateRequired(UiScratchCardInputActivity.this)) {
                            progIntent.putExtra("extra_show_declare_update", true);
                        }
                        // When settings report the declare screen, only NEW_TASK is set; otherwise
                        // NO_HISTORY and CLEAR_TOP are added, so the launched activity stays off
                        // the back stack and activities above an existing instance are cleared.
                        if (isDeclareScreen) {
                            progIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        } else {
                            progIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                                                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                                | Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        startActivity(progIntent);
                    }
                }
        ).show();
    }

    void submitCard() {
        final String cardNumber = getCardNumber();
        final String password = getPassword();
        // Checks run in order and stop at the first failure: input format, then presence of a map
        // version, then whether the password fits that version. Format and password-for-map
        // failures share the invalid-card message, while a missing map has its own message.
        if (!ScratchCardHelper.isValidCardInput(this, cardNumber, password)) {
            showMessage(getString(ResourceIds2.errorInvalidCard));
            return;
        }
        String fnlVersion = MapVersion.getMapVersion(this);
        if (fnlVersion == null) {
            showMessage(getString(ResourceIds2.errorMapMissing));
            return;
        }
        if (ScratchCardHelper.isValidCardForMap(this, fnlVersion, password)) {
            showConfirmAndStart(cardNumber, password);
        } else {
            showMessage(getString(ResourceIds2.errorInvalidCard));
        }

    }

    @Override
    public void setupEdgeToEdge() {

    }

    @Override
    public int getLayoutId() {
        return LayoutIds.scratchCardInputLayout;
    }

    @Override
    public void prepareLayout() {
        super.prepareLayout();

        cardNumberInput = findViewById(ResourceIds.cardNumberField);
        passwordInput = findViewById(ResourceIds.passwordField);
        resultText = findViewById(ResourceIds.cardInfoText);
    }

    @Override
    protected void onRestoreExtras(Bundle savedInstanceState) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The same id is matched in onOptionsItemSelected to run submitCard.
        setMenuResId(8388608);

        showStoredInfo();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        final int id = item.getItemId();
        // Any other id is ignored, and true is returned in every case after the base class has
        // seen the item.
        switch (id) {
            case 8388608: {
                submitCard();
            }
            break;
            default: {

            }
        }

        return true;
    }
}
