/*
 * Entry screen for scratch cards. On creation, if no card is registered, it sets the title and
 * shows a two-button intro dialog whose second button closes the screen. Its menu item opens the
 * renew screen when no card is registered and the input screen otherwise, rechecking registration
 * on each tap.
 */
package com.tortafen.n5.ui.scratchcard;

import app.res2.LayoutIds;
import app.res2.ResourceIds2;
import app.util.AppDialogs;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import scratchcard.ScratchCardHelper;

import com.tortafen.ui.BaseActivity;

public class UiScratchCardIntroActivity extends BaseActivity {

    private void showIntroDialog() {
        // The first listener only dismisses the dialog and keeps this screen open; the second also
        // finishes the activity.
        AppDialogs.createPairedChoiceDialog(
                this,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                }
        ).show();
    }

    boolean isNotRegistered() {
        return !ScratchCardHelper.isRegistered(this);
    }

    private void checkRegisteredAndShowTitle() {
        if (isNotRegistered()) {
            setTitle(ResourceIds2.titleScratchCard);
            showIntroDialog();
        }
    }

    public void openNextScreen() {
        // Registration is read again here rather than reused from onCreate, so a card registered
        // since then sends the user to the input screen.
        if (isNotRegistered()) {
            startActivity(new Intent(this, UiScratchCardRenewActivity.class));
        } else {
            startActivity(new Intent(this, UiScratchCardInputActivity.class));
        }
    }

    @Override
    public void setupEdgeToEdge() {

    }

    @Override
    public int getLayoutId() {
        return LayoutIds.scratchCardIntroLayout;
    }

    @Override
    protected void onRestoreExtras(Bundle savedInstanceState) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The same id is matched in onOptionsItemSelected to run openNextScreen; any other item is
        // ignored and true is still returned.
        setMenuResId(8388608);

        checkRegisteredAndShowTitle();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        final int id = item.getItemId();
        switch (id) {
            case 8388608: {
                openNextScreen();
            }
            break;
            default: {

            }
        }

        return true;
    }
}
