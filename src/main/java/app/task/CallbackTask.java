/*
 * Runs one BackgroundWork off the UI thread and reports its result to a TaskCallback, with an
 * optional LoadingIndicator and OfflineCallback. onPreExecute checks connectivity first. When
 * online it shows the indicator. When offline it notifies the offline listener and cancels the
 * task, so AsyncTask ends in onCancelled instead of onPostExecute. Both ending paths call
 * notifyCancelled and then dismissIndicator. The setters return this for chaining and must be
 * called before execute, because onPreExecute reads the fields they set.
 */
package app.task;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.tortafen.api.utility.UtilityApi;

public abstract class CallbackTask extends AsyncTask {
    protected Context context;
    protected BackgroundWork worker;
    protected LoadingIndicator indicator;
    /**
     * Not assigned here; when set, it is used for the connectivity check instead of context.
     */
    protected Activity activity;
    protected TaskCallback callback;
    protected OfflineCallback offlineListener;

    public CallbackTask(Context context, BackgroundWork worker){
        this.context = context;
        this.worker = worker;
    }


    public CallbackTask setIndicator(LoadingIndicator loadingIndicator){
        indicator = loadingIndicator;
        return this;
    }

    public CallbackTask setOfflineListener(OfflineCallback listener) {
        offlineListener = listener;
        return this;
    }

    public CallbackTask setCallback(TaskCallback callback){
        this.callback = callback;
        return this;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return worker.runInBackground();
    }


    @Override
    protected void onCancelled() {
        super.onCancelled();
        notifyCancelled();
        dismissIndicator();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The check prefers activity and falls back to context.
        boolean shouldContinue = activity != null ? UtilityApi.isNetworkConnected(activity) : UtilityApi.isNetworkConnected(context);
        if (shouldContinue) {
            if (indicator != null) {
                indicator.show();
            }
        } else {
            if (offlineListener != null) {
                offlineListener.onNetworkUnavailable();
            }
            // After this cancel, onSuccess and onFailed are not reached; onCancelled reports only
            // onDismissed and hides the indicator.
            cancel(true);
        }

    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        try {
            // A null result from runInBackground counts as failure, so onFailed always receives null.
            if(o != null) {
                if (callback != null) {
                    callback.onSuccess(o);
                }
            } else {
                if (callback != null) {
                    callback.onFailed(o);
                }
            }

        } catch (NullPointerException e) {
            e.printStackTrace();
        } finally {
            notifyCancelled();
            dismissIndicator();
        }
    }

    /**
     * Exceptions from dismiss are printed rather than rethrown, so a failing dismiss cannot break
     * either ending path.
     */
    void dismissIndicator() {
        if(indicator != null) {
            try {
                indicator.dismiss();
            } catch(IllegalArgumentException e) {
                e.printStackTrace();
            } catch(NullPointerException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Called after both normal completion and cancellation; it only forwards onDismissed.
     */
    void notifyCancelled() {
        if(callback != null) {
            callback.onDismissed();
        }
    }
}
