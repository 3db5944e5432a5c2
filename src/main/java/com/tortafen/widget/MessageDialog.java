/*
 * Preconfigured AlertDialog builder: each constructor sets a title, message and buttons, and the
 * caller still creates and shows the dialog. Positive buttons get a null listener, which only
 * closes the dialog, except in the message-plus-listener form.
 */
package com.tortafen.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import app.res2.ResourceIds2;

public class MessageDialog extends AlertDialog.Builder {
    /**
     * The title comes from the dialog_title resource.
     */
    public MessageDialog(Context context, String message) {
        super(context);

        this.setup(context, message);
    }

    public MessageDialog(Context context, String title, String message) {
        super(context);
        this.setPositiveButton(context.getString(ResourceIds2.dialog_positive), null);
        this.setTitle(title);
        this.setMessage(message);
    }

    public MessageDialog(Context context, String title, String message, DialogInterface.OnClickListener listener) {
        super(context);
        this.setTitle(title);
        this.setMessage(message);
        this.setPositiveButton(context.getString(ResourceIds2.dialog_positive), null);
        // The listener goes on the negative button here; the positive button just dismisses.
        this.setNegativeButton(context.getString(ResourceIds2.dialog_negative), listener);
    }

    /**
     * title and message are string resource ids, resolved immediately.
     */
    public MessageDialog(Context context, int title, int message) {
        super(context);

        this.setPositiveButton(context.getString(ResourceIds2.dialog_positive), null);
        this.setTitle(context.getString(title));
        this.setMessage(context.getString(message));
    }

    public MessageDialog(Context context, String message, DialogInterface.OnClickListener listener) {
        super(context);

        this.setupWithListener(context, message, listener);
    }

    private void setup(Context context, String message) {
        this.setTitle(context.getString(ResourceIds2.dialog_title));
        this.setMessage(message);
        this.setPositiveButton(context.getString(ResourceIds2.dialog_positive), null);
    }

    private void setupWithListener(Context context, String message, DialogInterface.OnClickListener listener) {
        this.setup(context, message);
        // A second setPositiveButton call replaces the button set in setup, so the listener ends
        // up on the positive button.
        this.setPositiveButton(context.getString(ResourceIds2.dialog_positive), listener);
    }
}
