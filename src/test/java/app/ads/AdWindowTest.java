package app.ads;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.adconfig.AdConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The voice-guidance ad (104) runs inside the window the server gives it, and only there. */
@RunWith(RobolectricTestRunner.class)
public class AdWindowTest {

    private static AdConfig window(long start, long end) {
        return new AdConfig("{\"output_code\":1,\"output_data\":[{\"id\":104,\"start_time\":" + start + ",\"end_time\":" + end + "}]}");
    }

    @Test
    public void theVoiceGuidanceAdRunsInsideItsWindowOnly() {
        Context context = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        AdSupportChecker.applyConfig(context, window(now - 3_600_000L, now + 3_600_000L));
        assertTrue(AdSupportChecker.isEnabled(context));

        AdSupportChecker.applyConfig(context, window(now - 7_200_000L, now - 3_600_000L));
        assertFalse(AdSupportChecker.isEnabled(context));
    }
}
