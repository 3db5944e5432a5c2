/*
 * Builds alert dialogs and builders from a context, string resources and optional click listeners,
 * and makes every one non-cancelable. Two methods return a finished AlertDialog. The other two
 * return a Builder that the caller still has to create and show.
 */
package app.util

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.widget.TextView
import androidx.annotation.StringRes
import app.res2.DimenIds
import app.res2.ResourceIds2

object DialogUtils {

    /**
     * Puts the spannable text in a padded white TextView instead of a plain message, so that
     * clickable spans in it work.
     */
    fun createSpannableDialog(
        ctx: Context,
        spannableString: SpannableString,
        @StringRes positiveRes: Int = ResourceIds2.dialogPositive,
        @StringRes negativeRes: Int = ResourceIds2.dialogNegative,
        onPositiveListener: DialogInterface.OnClickListener? = null,
        onNegativeListener: DialogInterface.OnClickListener? = null,
        enableNegativeButton: Boolean = true
    ): AlertDialog {

        val builder = AlertDialog.Builder(ctx)
        // The back key and taps outside cannot cancel the dialog, so it closes only through its
        // buttons.
        builder.setCancelable(false)
        val textView = TextView(ctx)
        val padding = ctx.resources.getDimension(DimenIds.dialogPadding).toInt()
        textView.setPadding(padding, padding, padding, padding)
        textView.text = spannableString
        textView.setTextColor(Color.WHITE)
        // Without LinkMovementMethod, taps on clickable spans in the text would do nothing.
        textView.movementMethod = LinkMovementMethod.getInstance()

        builder.setView(textView)
        builder.setPositiveButton(positiveRes, onPositiveListener)
        // When enableNegativeButton is false, only the positive button is added, and negativeRes
        // and onNegativeListener are ignored.
        if (enableNegativeButton) builder.setNegativeButton(negativeRes, onNegativeListener)
        return builder.create()
    }

    /**
     * Uses the standard title and message layout rather than a custom view. The title defaults to
     * an empty string.
     */
    fun createTitledDialog(
        ctx: Context,
        title: String? = "",
        putIntoDialogString: String?,
        @StringRes positiveRes: Int = ResourceIds2.dialogPositive,
        @StringRes negativeRes: Int = ResourceIds2.dialogNegative,
        onPositiveListener: DialogInterface.OnClickListener? = null,
        onNegativeListener: DialogInterface.OnClickListener? = null,
        enableNegativeButton: Boolean = true
    ): AlertDialog {
        val builder = AlertDialog.Builder(ctx)
        builder.setCancelable(false)
        builder.setMessage(putIntoDialogString)
        builder.setTitle(title)
        builder.setPositiveButton(positiveRes, onPositiveListener)
        if (enableNegativeButton) builder.setNegativeButton(negativeRes, onNegativeListener)
        return builder.create()
    }

    /**
     * Returns the builder before create() is called. Its single positive button takes its label
     * from resources here and runs onClickListener, which may be null.
     */
    fun createMessageBuilder(
        ctx: Context,
        message: String,
        onClickListener: DialogInterface.OnClickListener?
    ): AlertDialog.Builder {
        val dialogBuilder = AlertDialog.Builder(ctx)
            .setMessage(message)
            .setPositiveButton(ctx.getString(ResourceIds2.messageDialogPositive), onClickListener)
            .setCancelable(false)

        return dialogBuilder
    }

    /**
     * Builds on the titled builder from AppDialogs. The positive button runs onLeaveListener and
     * the negative button runs onCancelListener.
     */
    fun createConfirmBuilder(
        context: Context,
        onLeaveListener: DialogInterface.OnClickListener?,
        onCancelListener: DialogInterface.OnClickListener?
    ): AlertDialog.Builder {
        return AppDialogs.createTitledMessageDialog(
            context,
            ResourceIds2.confirmTitle,
            ResourceIds2.confirmMessage
        ).apply {
            // These setters run after the titled builder is made, so they replace any cancelable
            // flag or buttons it had already set.
            setCancelable(false)
            setNegativeButton(ResourceIds2.confirmNegative, onCancelListener)
            setPositiveButton(ResourceIds2.confirmPositive, onLeaveListener)
        }
    }

}
