/*
 * Extends CallbackTask with a default ProgressDialog indicator that shows a string resource, and
 * an offline listener that opens a non-cancelable settings prompt. The constructor installs both,
 * and the clear and set methods replace them while returning ProgressTask for chaining. Both
 * dialogs prefer the activity when it is set and not finishing. The progress dialog falls back to
 * context, but the prompt does not.
 */
package app.task;

import android.app.ProgressDialog;
import android.content.Context;

import app.util.AppDialogs;
import app.res.StringIds;

public class ProgressTask extends CallbackTask {
    /**
     * Holds the dialog from the latest show so dismiss can close it; each show overwrites it.
     */
    ProgressDialog progressDialog;
    public ProgressTask(Context context, BackgroundWork worker) {
        super(context, worker);
        final String indicatorString = context.getString(StringIds.progress_message);
        // The default indicator cannot be cancelled by the user.
        setIndicatorMessage(false, indicatorString);
        installOfflineListener();

    }

    private void installOfflineListener(){
        setOfflineListener2(
        new OfflineCallback() {
            @Override
            public void onNetworkUnavailable() {
                try {
                    if(activity != null && !activity.isFinishing()) {
                        AppDialogs.createSettingsPromptDialog(activity).setCancelable(false)
                                .show();
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public ProgressTask clearOfflineListener() {
        return setOfflineListener2(null);
    }

    public ProgressTask clearIndicator() {
        return (ProgressTask) super.setIndicator(null);
    }


    public ProgressTask setIndicatorMessage(final boolean cancelable, final String message) {
        super.setIndicator(new LoadingIndicator() {
            @Override
            public void show() {
                try {
                    if(activity != null && !activity.isFinishing()) {
                        // The dialog is indeterminate, and cancelable comes from the
                        // setIndicatorMessage call.
                        progressDialog = ProgressDialog.show(activity, null, message, true, cancelable);
                    } else if (context != null)
                        progressDialog = ProgressDialog.show(context, null, message, true, cancelable);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void dismiss() {
                if(progressDialog != null)
                    progressDialog.dismiss();
            }
        });
        return this;
    }

    public ProgressTask setOfflineListener2(OfflineCallback callback) {
        // The cast holds because the inherited setter returns this.
        return (ProgressTask) super.setOfflineListener(callback);
    }

    public ProgressTask setCallback2(TaskCallback callback) {
        return (ProgressTask) super.setCallback(callback);
    }
}
