package com.tortafen.sdk.networkInfoCollection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;

import com.tortafen.sdk.networkInfoCollection.jobservice.JobMapCheckUpdate;
import com.tortafen.sdk.networkInfoCollection.utils.SdkPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SdkHelperTest {

    /**
     * Each test starts as a new process does, with no helper set up (an app start in another test
     * may have made one).
     */
    @Before
    public void clearHelper() throws Exception {
        Field helper = SdkHelper.class.getDeclaredField("sdkHelper");
        helper.setAccessible(true);
        helper.set(null, null);
    }

    @Test
    public void firstSetupSchedulesTheCollectionJobAndLaterOnesChangeNothing() {
        Application app = RuntimeEnvironment.getApplication();
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);

        SdkHelper helper = SdkHelper.newInstance(app, "host-uuid", true, e -> { });

        List<JobInfo> jobs = scheduler.getAllPendingJobs();
        assertEquals(1, jobs.size());
        JobInfo job = jobs.get(0);
        assertEquals(0, job.getId());
        assertEquals(JobMapCheckUpdate.class.getName(), job.getService().getClassName());
        assertEquals(20 * 60 * 1000L, job.getIntervalMillis());
        assertEquals(JobInfo.NETWORK_TYPE_ANY, job.getNetworkType());
        assertEquals("host-uuid", SdkPreferences.UuidStore.getUuid(app));

        // A later setup neither cancels the job nor replaces the uuid.
        assertSame(helper, SdkHelper.newInstance(app, "other-uuid", false, e -> { }));
        assertSame(helper, SdkHelper.newInstance());
        assertEquals(1, scheduler.getAllPendingJobs().size());
        assertEquals("host-uuid", SdkPreferences.UuidStore.getUuid(app));
    }
}
