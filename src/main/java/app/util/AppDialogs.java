/*
 * Builds the app's Android alert dialogs from string resources and listeners passed in by the
 * caller. Methods named create* return a configured AlertDialog.Builder (or, for
 * createContentDialog, an already shown Dialog), so the caller decides when to show it. Methods
 * named show* build and display the dialog at once. Several builders start from the
 * package-private helpers createTitledMessageDialog or createTitledTextDialog and then add
 * buttons. A few read state before building: saved download choice and storage sizes, saved dialog
 * text, the remaining license days, or the distribution channel.
 */
package app.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.base.LicenseResources;
import app.license.LicenseManager;
import app.res2.LayoutIds;
import app.res2.ResourceIds;
import app.res2.ResourceIds2;
import app.res2.StyleIds;
import app.util.SettingsStore.DialogContentPrefs;
import app.util.SettingsStore.MapDownloadPrefs;
import app.shared.StringIds;
import app.util.PackageVariant.ChannelCheck;

import com.tortafen.api.utility.UtilityApi;

/**
 * Declared abstract and holding only static methods, so it is reached through the class name and
 * is never instantiated directly.
 */
public abstract class AppDialogs {

    /**
     * Offers to open the system Settings screen; the positive button starts the settings activity
     * and the neutral button only cancels. The activity is kept in the listener because it is
     * needed later to start the new screen.
     */
    public static AlertDialog.Builder createSettingsPromptDialog(final Activity activity){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle( activity.getString( ResourceIds2.settingsPromptTitle ) );
        builder.setMessage( activity.getString( ResourceIds2.settingsPromptMessage) );
        builder.setPositiveButton( activity.getString( ResourceIds2.buttonOk), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // ACTION_SETTINGS opens the top-level device settings rather than a particular
                // settings page.
                final Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                try {
                    // If setting the flag throws, the trace is printed and the activity is still
                    // started without the flag.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                activity.startActivity(intent);
                // Cancel runs after startActivity, so the prompt closes even though Settings is
                // now on top.
                dialog.cancel();

            }
        });
        builder.setNeutralButton( activity.getString( ResourceIds2.buttonCancel ), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        return builder;
    }


    /**
     * Has only a positive button and keeps the default cancelable state, so back or a touch
     * outside closes it without calling the listener.
     */
    public static AlertDialog.Builder createConfirmDialog(Context context, DialogInterface.OnClickListener listener) {

        AlertDialog.Builder builder = new AlertDialog.Builder( context );
        builder.setMessage( context.getString( ResourceIds2.confirmMessage ) );
        builder.setPositiveButton( context.getString( ResourceIds2.buttonConfirm ), listener );

        return builder;

    }

    public static AlertDialog.Builder createTitledYesNoDialog(Context context,
                                                              DialogInterface.OnClickListener noListener,
                                                              DialogInterface.OnClickListener yesListener) {

        // The title and message given to the helper are replaced by the setTitle and setMessage
        // calls below, so the dialog shows yesNoTitle and yesNoMessage.
        AlertDialog.Builder builder = createTitledMessageDialog( context, ResourceIds2.titledDialogTitle, ResourceIds2.titledDialogMessage );
        builder.setTitle( ResourceIds2.yesNoTitle );
        builder.setMessage( ResourceIds2.yesNoMessage );
        builder.setPositiveButton( ResourceIds2.buttonYes, yesListener );
        builder.setNegativeButton( ResourceIds2.buttonNo, noListener );
        // Back and outside touches are ignored, so the user must press yes or no and one of the
        // two listeners always runs.
        builder.setCancelable( false );

        return builder;

    }

    /**
     * Title and message may each be null and are then left out, through createTitledTextDialog.
     */
    public static AlertDialog.Builder createCancelableDialog(Activity activity, String title, String message, DialogInterface.OnClickListener listener) {

        AlertDialog.Builder builder = createTitledTextDialog( activity, title, message );
        // Back and outside touches are ignored, so the single negative button is the only way to
        // close the dialog.
        builder.setCancelable( false );

        // With no listener supplied, a listener that just dismisses is used, so the button still
        // closes the dialog.
        if( listener == null ) {

            listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    dialog.dismiss();

                }
            };

        }

        builder.setNegativeButton( ResourceIds2.buttonDismiss, listener );

        return builder;

    }

    /**
     * Either listener may be null; AlertDialog still closes the dialog when a button has no
     * listener.
     */
    public static AlertDialog.Builder createPairedChoiceDialog(Context context,
                                                               DialogInterface.OnClickListener positive,
                                                               DialogInterface.OnClickListener negative) {

        AlertDialog.Builder builder = new AlertDialog.Builder( context );
        builder.setTitle( context.getString( ResourceIds2.enterTitle ) );
        builder.setMessage( context.getString( ResourceIds2.enterMessage ) );
        builder.setPositiveButton( context.getString( ResourceIds2.buttonProceed ), positive );
        builder.setNegativeButton( context.getString( ResourceIds2.buttonDismiss ), negative );

        return builder;

    }

    public static AlertDialog.Builder createTitledPositiveDialog(Context context, DialogInterface.OnClickListener listener) {

        AlertDialog.Builder builder = new AlertDialog.Builder( context );
        builder.setTitle( context.getString( ResourceIds2.leaveTitle ) );
        builder.setMessage( context.getString( ResourceIds2.leaveMessage ) );
        builder.setPositiveButton( context.getString( ResourceIds2.buttonOk ), listener );

        return builder;

    }

    /**
     * Informational dialog whose single positive button, labelled with buttonDismiss, gets a fresh
     * listener from createDismissListener.
     */
    public static AlertDialog.Builder createOkDialog(Context context) {

        AlertDialog.Builder builder = new AlertDialog.Builder( context );
        builder.setTitle( context.getString( ResourceIds2.offlineTitle ) );
        builder.setMessage( context.getString( ResourceIds2.offlineMessage ) );
        builder.setPositiveButton( context.getString( ResourceIds2.buttonDismiss ), createDismissListener() );

        return builder;

    }

    /**
     * Empty target for the neutral button in createRadioDialog; AlertDialog closes the dialog on
     * any button click, so no extra work is needed here.
     */
    private static void doNothing(DialogInterface dialog, int which){}

    /**
     * Unlike the builders, this shows the dialog before returning it, so the caller receives a
     * visible full-window dialog with the given layout.
     */
    public static Dialog createContentDialog(Context context, int layoutId){

        final Dialog dialog = new Dialog( context, android.R.style.Theme_Light );
        // The no-title feature is requested before setContentView because Android rejects window
        // features once content has been set.
        dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
        dialog.setContentView( layoutId );
        // The transparent window background lets the layout's own background and shape show
        // instead of the theme's panel.
        dialog.getWindow().setBackgroundDrawable( new ColorDrawable( android.graphics.Color.TRANSPARENT ) );
        dialog.show();

        return dialog;

    }

    /**
     * Sets the dialog window to 90% of the current display width in pixels. Other attributes are
     * copied from the window first, so only the width changes.
     */
    public static void resizeDialogToWidth(Activity activity, AlertDialog dialog){

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics( dm );

        // The metrics are read once per call, so after a rotation the method must be called again
        // to match the new width.
        final int width = dm.widthPixels;
        final WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        wmlp.copyFrom( dialog.getWindow().getAttributes() );
        // The product is cast to int, which truncates. For example, 1080 px gives 972, and 1081 px
        // gives 972.9, which becomes 972.
        wmlp.width = (int)( 0.9F * width );
        dialog.getWindow().setAttributes( wmlp );

    }

    /**
     * Shows at once and returns nothing; litener handles the update button, and cancel simply
     * closes the dialog.
     */
    public static void showUpdateDialog(Activity activity, DialogInterface.OnClickListener litener) {

        AlertDialog.Builder ab = new AlertDialog.Builder(activity);
        ab.setTitle( activity.getResources().getString( StringIds.updateTitle ) );
        ab.setMessage( activity.getResources().getString( StringIds.updateMessage ) );
        ab.setPositiveButton( activity.getResources().getString( ResourceIds2.buttonUpdate ), litener );
        ab.setNeutralButton( activity.getResources().getString( ResourceIds2.buttonCancel ), new DialogInterface.OnClickListener() {
            @Override
            public void onClick( DialogInterface v, int which ) {
                v.cancel();
            }
        });

        ab.show();

    }

    /**
     * Shows a fixed information dialog at once; its only button cancels it.
     */
    public static void showInfoDialog(Activity activity) {

        AlertDialog.Builder ab = new AlertDialog.Builder(activity);
        ab.setTitle( activity.getResources().getString( StringIds.infoTitle ) );
        ab.setMessage( activity.getResources().getString( StringIds.infoMessage ) );
        ab.setPositiveButton( activity.getResources().getString( ResourceIds2.buttonOk ),

        new DialogInterface.OnClickListener() {
            @Override
            public void onClick( DialogInterface v, int which ) {
                v.cancel();
            }
        });

        ab.show();

    }

    /**
     * Clicking a list row calls listener with the row index and does not close the dialog. The
     * caller's listener must dismiss it if the choice should end the dialog.
     */
    public static void showSingleChoiceDialog(Context context, int selected, String[] array,
                                              DialogInterface.OnClickListener listener) {

        AlertDialog.Builder ab = new AlertDialog.Builder( context );
        // selected is the initially checked index into array; -1 checks no row.
        ab.setSingleChoiceItems( array, selected, listener );

        ab.setNegativeButton( context.getResources().getString( ResourceIds2.buttonDismiss ),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();

                    }
                }
        );

        ab.show();

    }

    /**
     * Lists three fixed storage options. listener gets row clicks with index 0 to 2, while
     * selectListener and backListener handle the two buttons.
     */
    public static void showRadioChoiceDialog(Activity activity, int selected,
                                             DialogInterface.OnClickListener listener,
                                             DialogInterface.OnClickListener selectListener,
                                             DialogInterface.OnClickListener backListener) {

        AlertDialog.Builder ab = new AlertDialog.Builder(activity);
        ab.setTitle( activity.getResources().getString( ResourceIds2.storageChoiceTitle ) );

        final String[] array = new String[]{

            activity.getResources().getString( ResourceIds2.storageOptionA ),
            activity.getResources().getString( ResourceIds2.storageOptionB ),
            activity.getResources().getString( ResourceIds2.storageOptionC )

        };

        // selected must be -1 or an index from 0 to 2; any other value is passed straight to
        // AlertDialog.
        ab.setSingleChoiceItems( array, selected, listener );

        ab.setPositiveButton( activity.getResources().getString( ResourceIds2.buttonSelect ), selectListener );
        ab.setNegativeButton( activity.getResources().getString( ResourceIds2.buttonBack ), backListener );

        ab.show();

    }

    /**
     * Resolves the two string resource ids and hands the text to showConfirmRunnableDialog, which
     * does the rest.
     */
    public static void showConfirmResDialog(Context context, int title, int msg, final Runnable r1, final Runnable r2){

        final String ttl = context.getString( title );
        final String msgStr = context.getString( msg );

        showConfirmRunnableDialog( context, ttl, msgStr, r1, r2 );

    }

    /**
     * Both runnables may be null. r1 runs from the positive button. r2 runs only when the dialog
     * is cancelled.
     */
    public static void showConfirmRunnableDialog(Context context, String ttl, String msg, final Runnable r1, final Runnable r2){

        AlertDialog.Builder builder = new AlertDialog.Builder( context );
        // Because the dialog is not cancelable, back and outside touches do not cancel it. The
        // positive button dismisses rather than cancels, so r2 runs only if code calls cancel() on
        // the dialog.
        builder.setCancelable( false );
        builder.setMessage( msg );
        builder.setTitle( ttl );
        builder.setPositiveButton( ResourceIds2.buttonRunnableOk, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if( r1!= null ){ r1.run(); }

            }
        } );

        builder.setOnCancelListener( new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

                if( r2 != null ){ r2.run(); }

            }
        } );

        builder.show();

    }

    /**
     * Shows a titled message with a choose button wired to listener and a cancel button that only
     * dismisses.
     */
    public static void showListChoiceDialog(Context context, int selected,
                                            String[] items, DialogInterface.OnClickListener listener) {

        AlertDialog.Builder ab = new AlertDialog.Builder( context );
        ab.setTitle( ResourceIds2.listTitle );
        ab.setMessage( ResourceIds2.listMessage );

        ab.setPositiveButton( context.getResources().getString( ResourceIds2.buttonChoose ), listener );
        ab.setNegativeButton( context.getResources().getString( ResourceIds2.buttonCancel ),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick( DialogInterface dialog, int which ) {
                        dialog.dismiss();
                    }
                });

        ab.show();

    }

    /**
     * Single accept button whose click goes to listener; the dialog stays cancelable by back or
     * outside touch.
     */
    public static AlertDialog.Builder createAcknowledgeDialog(Context context, DialogInterface.OnClickListener listener){

        AlertDialog.Builder builder = new AlertDialog.Builder( context );
        builder.setMessage( context.getString( StringIds.confirmTextMessage ) );
        builder.setPositiveButton( context.getString( StringIds.buttonAccept ), listener );

        return builder;

    }

    public static AlertDialog.Builder createMessageWithCancelDialog(Context context, DialogInterface.OnClickListener listener){

        AlertDialog.Builder builder = new AlertDialog.Builder( context );
        builder.setMessage( context.getString( StringIds.cancelableMessage ) );
        builder.setPositiveButton( context.getString( ResourceIds2.buttonOk ), listener );
        // A null listener still lets AlertDialog close the dialog when cancel is pressed.
        builder.setNegativeButton( context.getString( ResourceIds2.buttonCancel ), null );

        return builder;

    }

    /**
     * Offers two storage targets. The first line formats FilePaths.getInternalSdcardSize and the
     * second getExternalSdcardSize. The checked line comes from the saved choice or falls back to
     * a size comparison.
     */
    public static void showStorageChoiceDialog(Activity activity,
                                               DialogInterface.OnClickListener listener,
                                               DialogInterface.OnClickListener selectListener,
                                               DialogInterface.OnClickListener backListener) {

        // Sizes are byte counts and are read on each call, so the dialog shows the state at the
        // moment it opens.
        final long externalSize = FilePaths.getInternalSdcardSize(activity);
        final long extendedSize = FilePaths.getExternalSdcardSize(activity);

        // The float division turns bytes into units of 1024³. For example, 34359738368 bytes gives
        // 32.0, which the format resource then renders.
        final String main = activity.getResources()
                .getString( ResourceIds2.storageTotalFormat,
                        (float) externalSize / 1024 / 1024 / 1024 );

        final String extended = activity.getResources().getString(
                ResourceIds2.storageFreeFormat, (float) extendedSize / 1024 / 1024 / 1024 );

        AlertDialog.Builder ab = new AlertDialog.Builder( activity );
        ab.setTitle( activity.getResources().getString( ResourceIds2.storageTitle ) );

        String[] items = new String[] { main, extended };

        //Selections
        final int selected = MapDownloadPrefs.getSelectedDownloadSdcard(activity);

        // Fallback choice: defaultDownloadType when the first size is strictly larger, otherwise
        // defaultTypeZero. Equal sizes pick defaultTypeZero.
        final int choiceType = ( externalSize > extendedSize ) ? MapDownloadPrefs.defaultDownloadType :
                                                                 MapDownloadPrefs.defaultTypeZero;

        int typeToUse;

        // The saved choice wins unless it equals noSdcardSelected; only then is the size-based
        // fallback used.
        if( selected == MapDownloadPrefs.noSdcardSelected ) {

            typeToUse = choiceType;

        }else{

            typeToUse = selected;

        }


        // typeToUse is the checked row among the two items; row clicks go to listener and do not
        // close the dialog.
        ab.setSingleChoiceItems( items, typeToUse, listener );

        ab.setPositiveButton( activity.getString( ResourceIds2.buttonSelect ), selectListener );
        ab.setNegativeButton( activity.getString( ResourceIds2.buttonBack ), backListener );

        ab.show();

    }

    /**
     * title is a resource id, and -1 means no title is set; message is always set.
     */
    static AlertDialog.Builder createTitledMessageDialog(Context context, int title, int message) {

        AlertDialog.Builder ab = new AlertDialog.Builder( context );
        if( title != -1 ) { ab.setTitle( title ); }
        ab.setMessage( message );

        return ab;

    }

    /**
     * Either text may be null, and null parts are left off the builder.
     */
    static AlertDialog.Builder createTitledTextDialog(Context context, String title, String message) {

        AlertDialog.Builder ab = new AlertDialog.Builder( context );
        if( title != null ) { ab.setTitle( title ); }
        if( message != null ) { ab.setMessage( message ); }

        return ab;

    }

    /**
     * The message text is passed in by the caller, while the title and OK label come from
     * resources.
     */
    public static AlertDialog.Builder createMessageDialog(Context context, String message,
                                                          DialogInterface.OnClickListener listener) {

        AlertDialog.Builder builder = new AlertDialog.Builder( context );
        builder.setTitle( context.getString( ResourceIds2.messageTitle ) );
        builder.setMessage( message );
        builder.setPositiveButton( context.getString( ResourceIds2.buttonOk ), listener );

        return builder;

    }

    public static AlertDialog.Builder createWarningDialog(Context context, DialogInterface.OnClickListener listener) {

        AlertDialog.Builder builder = new AlertDialog.Builder( context );
        builder.setTitle( context.getString( ResourceIds2.warningTitle ) );
        builder.setMessage( context.getString( ResourceIds2.warningMessage ) );
        builder.setPositiveButton( context.getString( ResourceIds2.buttonOk ), listener );

        return builder;

    }

    /**
     * Builds a dialog around an inflated radio layout using the dialogTheme style. Radio changes
     * go to checkedListener as they happen; the OK button reports to listener.
     */
    public static AlertDialog.Builder createRadioDialog(Activity activity,
                                                        RadioGroup.OnCheckedChangeListener checkedListener,
                                                        DialogInterface.OnClickListener listener) {

        AlertDialog.Builder builder = new AlertDialog.Builder( activity, StyleIds.dialogTheme );

        LayoutInflater inflater = activity.getLayoutInflater();

        // Inflated with no parent because AlertDialog attaches the view itself through setView.
        View vg = inflater.inflate( LayoutIds.radioDialogLayout, null);

        TextView headerText = vg.findViewById( ResourceIds.radioDialogHeader );
        headerText.setText( activity.getString( ResourceIds2.radioTitle ) );

        RadioGroup group = vg.findViewById( ResourceIds.radioDialogGroup );
        // The group listener fires on every checked change, before either button is pressed.
        group.setOnCheckedChangeListener( checkedListener );

        builder.setView( vg );

        // The OK label sits on the negative button slot, so its click reaches listener with which
        // equal to BUTTON_NEGATIVE.
        builder.setNegativeButton( activity.getString( ResourceIds2.buttonOk ), listener );
        builder.setNeutralButton( activity.getString( ResourceIds2.buttonCancel ), (dialog, which) -> doNothing( dialog, which ) );
        // Not cancelable, so the dialog closes only through OK or cancel.
        builder.setCancelable( false );

        return builder;

    }

    /**
     * Not cancelable; its one button dismisses through createDismissListener.
     */
    public static AlertDialog.Builder createNegativeDialog(Context context) {

        AlertDialog.Builder builder = new AlertDialog.Builder( context );
        builder.setMessage( context.getString( ResourceIds2.negativeMessage ) );
        builder.setNegativeButton( context.getString( ResourceIds2.buttonOk ), createDismissListener() );
        builder.setCancelable( false );

        return builder;

    }

    /**
     * Only listener is attached, to the open button; the title is set from a resource id.
     */
    public static AlertDialog.Builder createPromptDialog(Context context,
                                                         DialogInterface.OnClickListener listener,
                                                         DialogInterface.OnClickListener otherListener) {

        AlertDialog.Builder builder = new AlertDialog.Builder( context );
        builder.setTitle( ResourceIds2.promptTitle );
        builder.setMessage( context.getString( ResourceIds2.promptMessage ) );
        builder.setPositiveButton( context.getString( ResourceIds2.buttonOpen ), listener );

        return builder;

    }

    /**
     * Single positive button with the buttonSimple label, wired to listener.
     */
    public static AlertDialog.Builder createSimpleDialog(Context context, DialogInterface.OnClickListener listener){

        AlertDialog.Builder builder = new AlertDialog.Builder(context );
        builder.setTitle( ResourceIds2.simpleTitle );
        builder.setMessage( context.getString( ResourceIds2.simpleMessage ) );
        builder.setPositiveButton( context.getString( ResourceIds2.buttonSimple ), listener );

        return builder;

    }

    /**
     * Builds a non-cancelable dialog from optional parts; each null argument leaves its element
     * out.
     */
    public static AlertDialog.Builder createOptionalDialog(Context context, String title, String message,
                                                           DialogInterface.OnClickListener dismiss){

        AlertDialog.Builder builder = new AlertDialog.Builder(context );
        builder.setCancelable( false );

        if( title != null ){ builder.setTitle( title ); }
        if( message != null ){ builder.setMessage( message ); }

        // With dismiss null there is no button at all, and since the dialog is not cancelable it
        // stays open until code dismisses it.
        if( dismiss != null ) {

            builder.setPositiveButton( StringIds.buttonDefault, dismiss );

        }

        return builder;

    }

    /**
     * Title comes from LicenseResources and the message from ResourceIds2, both through
     * createTitledMessageDialog.
     */
    public static AlertDialog.Builder createNotifyDialog(Context context){

        AlertDialog.Builder builder = createTitledMessageDialog( context, LicenseResources.licenseTitle,
                                                                 ResourceIds2.licenseMessage );

        //non-cancelable!
        builder.setCancelable( false );

        // UtilityApi.killProcess() runs when the button is pressed, and AlertDialog then closes itself. The
        // dialog cannot be cancelled, so this button is the user's only way out.
        DialogInterface.OnClickListener dismiss = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                UtilityApi.killProcess();

            }
        };

        builder.setNegativeButton( ResourceIds2.buttonDismiss, dismiss );

        return builder;

    }

    /**
     * messageId is a string resource id set directly on the builder. Both listeners may be null; a
     * null listener still closes the dialog when its button is pressed.
     */
    public static AlertDialog.Builder createMessageResDialog(Context context,
                                                             int messageId,
                                                             DialogInterface.OnClickListener positive,
                                                             DialogInterface.OnClickListener negative){

        AlertDialog.Builder builder = new AlertDialog.Builder( context );
        builder.setMessage( messageId );
        builder.setPositiveButton( context.getString( ResourceIds2.buttonPositive ), positive );
        builder.setNegativeButton( context.getString( ResourceIds2.buttonNegative ), negative );
        builder.setCancelable( false );

        return builder;

    }

    /**
     * Returns a new listener on every call, so each dialog gets its own instance.
     */
    public static DialogInterface.OnClickListener createDismissListener(){

        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };

    }

    /**
     * The later button only dismisses; the confirm button goes to listener. The dialog stays
     * cancelable, so back closes it without calling either.
     */
    public static AlertDialog.Builder createRetryDialog(Context context,
                                                        DialogInterface.OnClickListener listener){

        AlertDialog.Builder dlg = createTitledMessageDialog( context, ResourceIds2.retryTitle,
                                                             ResourceIds2.retryMessage );
        dlg.setNegativeButton( ResourceIds2.buttonLater, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();

            }
        } );

        dlg.setPositiveButton( ResourceIds2.buttonConfirm, listener );

        return dlg;

    }

    /**
     * Shows the saved termination title and HTML content in a custom view with one button labelled
     * buttonText.
     */
    public static AlertDialog.Builder createWebViewDialog(Activity activity,
                                                          String buttonText,
                                                          DialogInterface.OnClickListener listener){

        // Both texts are read from DialogContentPrefs each time the builder is made, so later
        // changes show on the next call.
        final String terminationTitle = DialogContentPrefs.getTerminationTitle(activity);
        final String terminationContent = DialogContentPrefs.getTerminationContent(activity);

        LayoutInflater inflater = activity.getLayoutInflater();

        int layoutId = LayoutIds.webViewDialogLayout;
        // The lint check for a null inflate root is suppressed because AlertDialog provides the
        // parent through setView.
        @SuppressLint("InflateParams") View vg = inflater.inflate(layoutId, null);

        int textId = ResourceIds.dialogContentText;
        TextView headerText = vg.findViewById( textId );
        // The HTML is converted into styled text with Html.fromHtml before it is set on the
        // TextView.
        headerText.setText( Html.fromHtml( terminationContent) );

        AlertDialog.Builder builder = new AlertDialog.Builder( activity );
        builder.setTitle( terminationTitle );
        builder.setView( vg );
        builder.setPositiveButton( buttonText, listener );
        // Not cancelable, so the user must press the single button, and listener always runs
        // before the dialog closes.
        builder.setCancelable( false );

        return builder;

    }

    /**
     * Non-cancelable permission notice; its one OK button runs listener and then closes.
     */
    public static AlertDialog.Builder createNotCancelableDialog(Context context,
                                                                DialogInterface.OnClickListener listener){

        AlertDialog.Builder builder = new AlertDialog.Builder( context );
        builder.setTitle( context.getString( ResourceIds2.permissionTitle ) );
        builder.setMessage( context.getString( ResourceIds2.permissionMessage ) );
        builder.setPositiveButton( context.getString( ResourceIds2.buttonOk ), listener );
        builder.setCancelable( false );

        return builder;

    }

    public static AlertDialog.Builder createVersionDialog(Context context,
                                                          DialogInterface.OnClickListener listener){

        AlertDialog.Builder builder = new AlertDialog.Builder( context );
        builder.setTitle( context.getString( ResourceIds2.networkTitle ) );

        // ChannelCheck.isNotStore chooses which network label string is placed into the message.
        final String message = ChannelCheck.isNotStore(context) ?

                context.getResources().getString( ResourceIds2.notStoreNetworkLabel ) :
                context.getResources().getString( ResourceIds2.storeNetworkLabel );

        // The chosen label fills the format argument of networkMessage.
        builder.setMessage( context.getString( ResourceIds2.networkMessage, message ) );
        builder.setPositiveButton( context.getString( ResourceIds2.buttonAllow ), listener );
        builder.setCancelable( false );

        return builder;

    }

    /**
     * Cancelable error notice whose OK button only dismisses.
     */
    public static AlertDialog.Builder createStatusDialog(Context context){

        AlertDialog.Builder builder = new AlertDialog.Builder( context );
        builder.setTitle( context.getString( ResourceIds2.errorTitle ) );
        builder.setMessage( context.getString( ResourceIds2.errorMessage ) );
        builder.setPositiveButton( context.getString( ResourceIds2.buttonOk ), createDismissListener() );

        return builder;
    }

    /**
     * Like createStatusDialog but with storage error text and not cancelable, so OK is the only
     * way out.
     */
    public static AlertDialog.Builder createNonCancelableInfoDialog(Context context){

        AlertDialog.Builder builder = new AlertDialog.Builder(  context );
        builder.setTitle( context.getString( ResourceIds2.storageErrorTitle ) );
        builder.setMessage( context.getString( ResourceIds2.storageErrorMessage ) );
        builder.setPositiveButton( context.getString( ResourceIds2.buttonOk ), createDismissListener() );
        builder.setCancelable( false );

        return builder;
    }

    public static AlertDialog.Builder createTwoChoiceDialog(Context context,
                                                            DialogInterface.OnClickListener positive,
                                                            DialogInterface.OnClickListener negative){

        AlertDialog.Builder builder = createTitledMessageDialog( context,
                                                                 ResourceIds2.titledDialogTitle,
                                                                 ResourceIds2.titledDialogMessage );
        // The title and message given to the helper are replaced here, so the dialog shows
        // combinedTitle and combinedMessage.
        builder.setTitle( ResourceIds2.combinedTitle );
        builder.setMessage( ResourceIds2.combinedMessage );
        builder.setNegativeButton( ResourceIds2.buttonNotNow, negative );
        builder.setPositiveButton( ResourceIds2.buttonAgree, positive );
        // Not cancelable, so the user must press agree or not now.
        builder.setCancelable( false );

        return builder;

    }

    /**
     * Cancelable confirmation with one OK button wired to listener.
     */
    public static AlertDialog.Builder createConfirmMessageDialog(Context context,
                                                                 DialogInterface.OnClickListener listener){

        AlertDialog.Builder builder = new AlertDialog.Builder( context );
        builder.setTitle( context.getString( ResourceIds2.confirmTitle ) );
        builder.setMessage( context.getString( ResourceIds2.confirmDialogMessage ) );
        builder.setPositiveButton( context.getString( ResourceIds2.buttonOk ), listener );

        return builder;

    }

    /**
     * Cancelable notice with one OK button wired to listener.
     */
    public static AlertDialog.Builder createNoticeDialog(Context context, DialogInterface.OnClickListener listener){

        AlertDialog.Builder builder = new AlertDialog.Builder( context );
        builder.setTitle( context.getString( ResourceIds2.noticeTitle ) );
        builder.setMessage( context.getString( ResourceIds2.noticeMessage ) );
        builder.setPositiveButton( context.getString( ResourceIds2.buttonOk ), listener );

        return builder;

    }

    /**
     * Two buttons: renew later goes to negative and renew now goes to positive. The dialog stays
     * cancelable, so back closes it without calling either.
     */
    public static AlertDialog.Builder createNegativeFirstDialog(Context context,
                                                                DialogInterface.OnClickListener negative,
                                                                DialogInterface.OnClickListener positive){

        AlertDialog.Builder builder = new AlertDialog.Builder( context );
        builder.setTitle( context.getString( ResourceIds2.renewTitle ) );
        builder.setMessage( context.getString( ResourceIds2.renewMessage ) );
        builder.setNegativeButton( context.getString( ResourceIds2.buttonRenewLater ), negative );
        builder.setPositiveButton( context.getString( ResourceIds2.buttonRenewNow ), positive );

        return builder;

    }

    public static AlertDialog.Builder createMemoryWarningDialog(Context context,
                                                                DialogInterface.OnClickListener negative,
                                                                DialogInterface.OnClickListener positive){

        AlertDialog.Builder builder = new AlertDialog.Builder( context );
        builder.setTitle( context.getString( ResourceIds2.expiredTitle ) );

        // The remaining days are read when the builder is made, so a builder kept and shown later
        // shows that earlier count.
        final int remainingDays = LicenseManager.getRemainingDays( context );

        // The day count fills the format argument of expiredMessage.
        builder.setMessage( context.getString( ResourceIds2.expiredMessage, remainingDays ) );
        builder.setNegativeButton( context.getString( ResourceIds2.buttonRenewLater ), negative );
        builder.setPositiveButton( context.getString( ResourceIds2.buttonRenewNow ), positive );
        builder.setCancelable( false );

        return builder;

    }

    public static AlertDialog.Builder createDeviceDialog(Context context,
                                                         DialogInterface.OnClickListener listener) {

        AlertDialog.Builder builder = new AlertDialog.Builder( context );
        builder.setTitle( context.getString( ResourceIds2.permissionTitle ) );

        // As in createVersionDialog, the channel check picks the label that is placed into
        // deviceMessage.
        final String message = ChannelCheck.isNotStore(context) ?
                context.getString( ResourceIds2.notStoreLabel ) :
                context.getString( ResourceIds2.storeLabel );

        builder.setMessage( context.getString( ResourceIds2.deviceMessage, message ) );
        builder.setPositiveButton( context.getString( ResourceIds2.buttonOk ), listener );
        builder.setCancelable( false );

        return builder;

    }

    /**
     * Non-cancelable two-button dialog. The negative button finishes the activity itself, and the
     * positive button is handed to listener.
     */
    public static AlertDialog.Builder createExitDialog(final Activity activity,
                                                       DialogInterface.OnClickListener listener){

        AlertDialog.Builder dlg = createTitledMessageDialog( activity, ResourceIds2.exitTitle,
                                                             ResourceIds2.exitMessage );
        dlg.setCancelable( false );
        // The activity captured here is finished when the buttonStay button is pressed.
        dlg.setNegativeButton( ResourceIds2.buttonStay, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                activity.finish();

            }
        } );
        dlg.setPositiveButton( ResourceIds2.buttonExit, listener );

        return dlg;

    }

}
