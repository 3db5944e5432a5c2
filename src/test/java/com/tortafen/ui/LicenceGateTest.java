package com.tortafen.ui;

import static com.tortafen.ui.login.SignInTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Process;
import android.view.KeyEvent;
import android.widget.TextView;

import app.license.AccessGate;
import app.res2.ResourceIds;
import app.res2.ResourceIds2;
import app.util.NavigationHelper;
import app.util.SettingsStore;

import com.tortafen.AppStart;
import com.tortafen.StubServer;
import com.tortafen.n5.ui.scratchcard.UiScratchCardInputActivity;
import com.tortafen.ui.login.SignInTest;
import com.tortafen.ui.login.UILoginMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** The trial and licence screens keep refusing: the gate holds whatever the user does on them. */
@RunWith(RobolectricTestRunner.class)
public class LicenceGateTest {

    @Test
    public void startingTheTrialIsRefusedByTheServerAndTheGateStaysShut() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppStart.permissions());
        AppStart.start();
        StubServer.start();
        Activity trial = Robolectric.buildActivity(UIGoogleStdTrial.class).setup().get();
        AppStart.touch(trial.findViewById(ResourceIds.startButton));
        await(() -> trial.getString(ResourceIds2.Sb).equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(AccessGate.permitted);
        assertNull(Shadows.shadowOf(trial).getNextStartedActivity());
        assertEquals("", SettingsStore.RegisterPrefs.RegisterTimePrefs.getExpiredTime(trial));
    }

    @Test
    public void aGuestOnTheTrialScreenIsSentToSignInAndComesBackToIt() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppStart.permissions());
        AppStart.start();
        Activity trial = Robolectric.buildActivity(UIGoogleStdTrial.class).setup().get();
        AppStart.touch(trial.findViewById(ResourceIds.trialButton));
        Activity login = Robolectric.buildActivity(UILoginMain.class, Shadows.shadowOf(trial).getNextStartedActivity()).setup().get();
        assertEquals(trial.getString(ResourceIds2.trialTitle), login.getTitle().toString());

        login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(UIGoogleStdTrial.class.getName(), Shadows.shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertFalse(AccessGate.permitted);
    }

    @Test
    public void aSignedInMembersLicenceCheckIsRefusedAndSigningOutThereLeavesAGuest() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppStart.permissions());
        AppStart.start();
        StubServer.start();
        SignInTest.signIn(Robolectric.buildActivity(UILoginMain.class).setup().get(), SignInTest.newPhone(), "abcd1234");
        Activity trial = Robolectric.buildActivity(UIGoogleStdTrial.class).setup().get();
        TextView action = trial.findViewById(ResourceIds.actionText);
        assertEquals(trial.getString(ResourceIds2.actionLoggedIn), action.getText().toString());

        AppStart.touch(trial.findViewById(ResourceIds.startButton));
        await(() -> trial.getString(ResourceIds2.networkError).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AccessGate.permitted);
        assertFalse(SettingsStore.MemberLicensePrefs.isMemberSuccess(trial));

        AppStart.touch(trial.findViewById(ResourceIds.trialButton));
        assertEquals(trial.getString(ResourceIds2.actionLoggedOut), action.getText().toString());
        assertFalse(NavigationHelper.isLoggedIn(trial));
    }

    @Test
    public void withNoTrialDaysTheStartScreensOpenButtonRefreshesItsStatusInsteadOfOpeningIt() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppStart.permissions());
        AppStart.start();
        Activity startUse = Robolectric.buildActivity(UIGoogleStdStartUse.class).setup().get();
        AppStart.touch(startUse.findViewById(ResourceIds.openButton));

        assertEquals(startUse.getString(ResourceIds2.titleExpired), ((TextView) startUse.findViewById(ResourceIds.titleText)).getText().toString());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        assertFalse(AccessGate.permitted);
        assertNull(Shadows.shadowOf(startUse).getNextStartedActivity());
    }

    /** When the trial check ends with no days left, the start button offers the download: the app's store page. */
    @Test
    public void withNoTrialDaysTheTrialScreensDownloadButtonOpensTheStorePage() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppStart.permissions());
        AppStart.start();
        UI30DaysTrial trial = Robolectric.buildActivity(UI30DaysTrial.class).setup().get();
        trial.checkCallback.onStop();
        android.widget.Button start = trial.findViewById(ResourceIds.startButton);
        assertEquals(trial.getString(ResourceIds2.downloadLabel), start.getText().toString());
        AppStart.touch(start);

        android.content.Intent store = Shadows.shadowOf(trial).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("?id=" + trial.getPackageName()));
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        assertFalse(AccessGate.permitted);
    }

    /** Closing the app stops a map download that is under way a second later, and ends nothing else. */
    @Test
    public void closingTheAppStopsTheDownload() throws Exception {
        Activity from = AppStart.startBehindGate();
        String temp = from.getCacheDir().getPath();
        app.download.DownloadManager2.create(from, temp, temp, temp, null, null);
        java.lang.reflect.Field task = app.download.DownloadManager2.class.getDeclaredField("downloadTask");
        task.setAccessible(true);
        Robolectric.buildActivity(com.tortafen.CloseActivity.class, com.tortafen.CloseActivity.newIntent(from)).setup();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);

        assertTrue(((android.os.AsyncTask<?, ?, ?>) task.get(app.download.DownloadManager2.getInstance())).isCancelled());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        app.download.DownloadManager2.release();
    }

    @Test
    public void aMadeUpScratchCardIsRefused() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppStart.permissions());
        AppStart.start();
        UiScratchCardInputActivity input = Robolectric.buildActivity(UiScratchCardInputActivity.class).setup().get();
        SignInTest.type(input, ResourceIds.cardNumberField, "A123456789");
        SignInTest.type(input, ResourceIds.passwordField, "0000-1111");
        Shadows.shadowOf(input).clickMenuItem(8388608);
        ShadowLooper.idleMainLooper();

        assertEquals(input.getString(ResourceIds2.errorInvalidCard), ShadowToast.getTextOfLatestToast());
        assertFalse(AccessGate.permitted);
        assertEquals("", SettingsStore.ScratchCardPrefs.getScratchCardActiveCode(input));
    }
}
