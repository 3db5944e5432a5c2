package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.ad.PromoManager;
import app.ad.TrialManager;
import app.adconfig.AdConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The voice-guidance ad (104), the trial promotion (112) and the coupon promotion (113) run inside the window the server gives them, and only there. */
@RunWith(RobolectricTestRunner.class)
public class AdWindowTest {

    private static AdConfig window(long start, long end) {
        return window(104, start, end);
    }

    private static AdConfig window(int id, long start, long end) {
        return new AdConfig("{\"output_code\":1,\"output_data\":[{\"id\":" + id + ",\"start_time\":" + start + ",\"end_time\":" + end + "}]}");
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

    @Test
    public void theTrialAndCouponPromotionsAreOnInsideTheirWindowsOnly() {
        Context context = com.tortafen.AppStart.start().get(0);
        long now = System.currentTimeMillis();
        TrialManager.getInstance().applyConfig(context, window(112, now - 3_600_000L, now + 3_600_000L));
        PromoManager.getInstance().applyConfig(context, window(113, now - 3_600_000L, now + 3_600_000L));
        assertTrue(TrialManager.getInstance().isAdEnabled(context));
        assertTrue(PromoManager.getInstance().isEnabled(context));
        assertEquals(android.view.View.VISIBLE, org.robolectric.Robolectric.buildActivity(com.tortafen.ui.settings.UISettingsTotalActivity.class)
                .setup().get().findViewById(app.res2.ResourceIds.settingsTheme).getVisibility());

        TrialManager.getInstance().applyConfig(context, window(112, now + 3_600_000L, now + 7_200_000L));
        PromoManager.getInstance().applyConfig(context, window(113, now - 7_200_000L, now - 3_600_000L));
        assertFalse(TrialManager.getInstance().isAdEnabled(context));
        assertFalse(PromoManager.getInstance().isEnabled(context));
    }
}
