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
        trial.findViewById(ResourceIds.startButton).performClick();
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
        trial.findViewById(ResourceIds.trialButton).performClick();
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

        trial.findViewById(ResourceIds.startButton).performClick();
        await(() -> trial.getString(ResourceIds2.networkError).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AccessGate.permitted);
        assertFalse(SettingsStore.MemberLicensePrefs.isMemberSuccess(trial));

        trial.findViewById(ResourceIds.trialButton).performClick();
        assertEquals(trial.getString(ResourceIds2.actionLoggedOut), action.getText().toString());
        assertFalse(NavigationHelper.isLoggedIn(trial));
    }

    @Test
    public void withNoTrialDaysTheStartScreensOpenButtonEndsTheAppInsteadOfOpeningIt() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppStart.permissions());
        AppStart.start();
        Activity startUse = Robolectric.buildActivity(UIGoogleStdStartUse.class).setup().get();
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        startUse.findViewById(ResourceIds.openButton).performClick();

        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertFalse(AccessGate.permitted);
        assertNull(Shadows.shadowOf(startUse).getNextStartedActivity());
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
