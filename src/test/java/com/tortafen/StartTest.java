package com.tortafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Process;

import com.tortafen.ui.UIHome;
import com.tortafen.utility.auther.MarketLicenseCheck;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

/**
 * The start job: the launcher asks for the permissions first; once they are allowed, the Play licence check of the
 * Pro build runs, refuses (its stand-in always does), shows the licence notice and lets the app go no further.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void theFirstStartAsksForThePermissions() {
        List<Activity> screens = AppStart.start();
        assertEquals(OpeningActivity.class, screens.get(0).getClass());
        assertEquals(UiPermissionActivity.class, screens.get(screens.size() - 1).getClass());
    }

    @Test
    public void withThePermissionsTheLicenceCheckRefusesAndTheNoticeClosesTheApp() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppStart.permissions());
        List<Activity> screens = AppStart.start();
        Activity last = screens.get(screens.size() - 1);
        assertEquals(MarketLicenseCheck.class, last.getClass());
        for (Activity screen : screens) assertFalse(screen instanceof UIHome);

        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertTrue(AppStart.texts(notice.getWindow().getDecorView()).contains(last.getString(app.base.LicenseResources.licenseTitle)));
        AppStart.touch(((android.app.AlertDialog) notice).getButton(Dialog.BUTTON_NEGATIVE));
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertNull(Shadows.shadowOf(last).getNextStartedActivity());
    }
}
