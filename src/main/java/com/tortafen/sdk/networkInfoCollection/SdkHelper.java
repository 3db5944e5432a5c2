package com.tortafen.sdk.networkInfoCollection;

import android.content.Context;

import androidx.annotation.Keep;

import com.tortafen.sdk.networkInfoCollection.jobservice.JobMapCheckUpdate;
import com.tortafen.sdk.networkInfoCollection.utils.SdkPreferences;

import setup.JobSchedulerHelper;
import setup.ListenerHelper;

@Keep
public class SdkHelper {

    @Keep
    public interface CrashCallback {
        void showError(Exception ex);
    }

    static private SdkHelper sdkHelper;
    private CrashCallback crashCallback = null;

    /**
     * Returns the existing instance or null and never creates one, so callers must check for null.
     */
    public static SdkHelper newInstance() {
        if (sdkHelper == null) {
            return null;
        } else {
            return sdkHelper;
        }
    }

    //context: applicationContext / host uuid / schedule job / crash callback
    public static SdkHelper newInstance(Context context, String uuid, boolean scheduleJob, CrashCallback callback) {
        // Only the first call saves the uuid and sets up the job and listeners. Later calls ignore
        // every argument, even a different uuid or scheduleJob flag.
        if (sdkHelper == null) {
            //1. save uuid
            SdkPreferences.UuidStore.saveUuid(context, uuid);

            //2. build helper
            sdkHelper = new SdkHelper(context, scheduleJob, callback);
        }
        return sdkHelper;
    }

    private SdkHelper(Context context, boolean scheduleJob, CrashCallback crashCallback) {
        if (scheduleJob) {
            //1. init job scheduler
            JobSchedulerHelper.getInstance().scheduleJob(context, JobMapCheckUpdate.class, 20, 1, 0);
        } else {
            JobSchedulerHelper.getInstance().cancelJob(context, 0);
        }
        // The listeners start whether the job was scheduled or cancelled.
        ListenerHelper listenerHelper = new ListenerHelper(context);
        listenerHelper.startNetworkListener();

        listenerHelper.startAudioOutputListener();

        listenerHelper.startAudioInputListener();

        this.crashCallback = crashCallback;
    }

    @Keep
    public CrashCallback getCrashCallback() {
        return crashCallback;
    }
}
