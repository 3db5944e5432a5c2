package com.tortafen.sdk.networkInfoCollection.jobservice;

import location.NetworkObservables;
import location.CellInfoScheduler;

import android.app.job.JobParameters;
import android.app.job.JobService;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import app.network.CollectionNetworkInfo;

import com.tortafen.sdk.networkInfoCollection.room.AppDatabase;
import com.tortafen.sdk.networkInfoCollection.utils.TelephonyHelper;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Collects network info only while the app is not in the foreground and is on mobile data. Each
 * emitted record is stored as a row.
 */
public class JobMapCheckUpdate extends JobService {

    JobParameters jobParams;

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        jobParams = jobParameters;
        // State names are compared, so any state other than RESUMED counts as not visible.
        boolean visibility = ProcessLifecycleOwner.get().getLifecycle().getCurrentState().name().equals(Lifecycle.State.RESUMED.name());
        if (!visibility && TelephonyHelper.isConnectedMobile(getApplicationContext())) {

            CellInfoScheduler.schedule(getApplicationContext());

            NetworkObservables.subscribeNetworkInfo(getApplicationContext(), completionObserver, false);
        }
        // Returning true tells JobScheduler the work continues asynchronously. The observer
        // reports the end through jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // Returning false means a job stopped by the system is not rescheduled.
        return false;
    }

    Observer completionObserver = new Observer() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(Object obj) {
            saveRecord((CollectionNetworkInfo) obj);
        }

        @Override
        public void onError(Throwable e) {
            // Errors and completion both finish the job without asking for a reschedule.
            jobFinished(jobParams, false);
        }

        @Override
        public void onComplete() {
            jobFinished(jobParams, false);
        }

        private void saveRecord(CollectionNetworkInfo obj) {
            // Null records are skipped rather than inserted.
            if (obj != null) {
                AppDatabase.getInstance(getApplicationContext()).getNetworkInfoDao().insertNetworkInfo(obj);
            }
        }
    };
}
