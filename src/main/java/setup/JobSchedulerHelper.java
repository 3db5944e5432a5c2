package setup;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

/**
 * Schedules and cancels the network-info collection's periodic job with the system JobScheduler.
 */
public class JobSchedulerHelper {

    private static JobSchedulerHelper instance;

    public static synchronized JobSchedulerHelper getInstance() {
        if (instance == null) {
            instance = new JobSchedulerHelper();
        }
        return instance;
    }

    /**
     * Runs jobService every intervalMinutes (the system allows 15 at least) while a network of
     * networkType (a JobInfo.NETWORK_TYPE_* value) is up, under jobId; a job already scheduled
     * under that id is replaced.
     */
    public void scheduleJob(Context context, Class<? extends JobService> jobService, int intervalMinutes, int networkType, int jobId) {
        JobInfo jobInfo = new JobInfo.Builder(jobId, new ComponentName(context, jobService))
                .setPeriodic(intervalMinutes * 60 * 1000L)
                .setRequiredNetworkType(networkType)
                .build();
        getJobScheduler(context).schedule(jobInfo);
    }

    public void cancelJob(Context context, int jobId) {
        getJobScheduler(context).cancel(jobId);
    }

    private static JobScheduler getJobScheduler(Context context) {
        return (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }
}
