package com.tortafen.ui.settings;

import static com.tortafen.ui.login.SignInTest.await;
import static com.tortafen.ui.login.SignInTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import app.res2.ResourceIds;
import app.res2.ResourceIds2;
import app.util.NavigationHelper;
import app.util.SettingsStore;

import com.tortafen.AppStart;
import com.tortafen.StubServer;
import com.tortafen.ui.login.SignInTest;
import com.tortafen.ui.login.UILoginMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The member screen: the signed-in member's name and points, and logging out. */
@RunWith(RobolectricTestRunner.class)
public class MemberInfoTest {

    @Test
    public void theMemberScreenShowsTheSignedInMemberAndLogsOut() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppStart.permissions());
        AppStart.start();
        StubServer.start();
        SignInTest.signIn(Robolectric.buildActivity(UILoginMain.class).setup().get(), SignInTest.newPhone(), "abcd1234");

        UIMemberInfo screen = Robolectric.buildActivity(UIMemberInfo.class).setup().get();
        TextView points = screen.findViewById(ResourceIds.pointCount);
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Lin", ((TextView) screen.findViewById(ResourceIds.memberId)).getText().toString());
        assertEquals("0", points.getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(ResourceIds.pointLayout).getVisibility());
        // A member without a coupon is offered none.
        assertFalse(AppStart.texts(screen.getWindow().getDecorView()).contains("View coupon"));

        AppStart.touch(screen.findViewById(ResourceIds.logoutButton));
        AppStart.touch(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE));
        assertEquals(UISettingsTotalActivity.class.getName(), next(screen).getComponent().getClassName());
        assertFalse(NavigationHelper.isLoggedIn(screen));
        assertEquals(-1, SettingsStore.UserInfoPrefs.getUserScore(screen));
    }

    @Test
    public void aMemberDeletesTheAccountWithTheRegisteredEmailAndCanNoLongerSignIn() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppStart.permissions());
        AppStart.start();
        StubServer.start();
        Activity login = Robolectric.buildActivity(UILoginMain.class).setup().get();
        String phone = SignInTest.newPhone();
        SignInTest.signIn(login, phone, "abcd1234");

        UIMemberInfo screen = Robolectric.buildActivity(UIMemberInfo.class).setup().get();
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        AppStart.touch(screen.findViewById(ResourceIds.deleteAccountButton));
        Activity delete = Robolectric.buildActivity(UIDeleteAccount.class, next(screen)).setup().get();
        SignInTest.type(delete, ResourceIds.emailInput, phone + "@example.com");
        AppStart.touch(delete.findViewById(ResourceIds.deleteAccountButton));
        Activity confirm = Robolectric.buildActivity(UIDoubleCheckDeleteAccount.class, next(delete)).setup().get();
        for (int id : new int[] {ResourceIds.agreeCheck1, ResourceIds.agreeCheck2, ResourceIds.agreeCheck3}) {
            AppStart.touch(confirm.findViewById(id));
        }
        AppStart.touch(confirm.findViewById(ResourceIds.deleteAccountButton));
        String warning = confirm.getString(ResourceIds2.warningMessage);
        await(() -> AppStart.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(warning));
        AppStart.touch(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE));
        assertEquals(UISettingsTotalActivity.class.getName(), next(confirm).getComponent().getClassName());
        assertFalse(NavigationHelper.isLoggedIn(confirm));

        SignInTest.type(login, ResourceIds.passwordInput, "abcd1234");
        SignInTest.type(login, ResourceIds.phoneInput, phone);
        AppStart.touch(SignInTest.button(login, "Log in"));
        await(() -> "Wrong account or password".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aSessionDueForRenewalSignsInAgainWithTheStoredAccountBeforeLoading() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppStart.permissions());
        AppStart.start();
        StubServer.start();
        Activity login = Robolectric.buildActivity(UILoginMain.class).setup().get();
        SignInTest.signIn(login, SignInTest.newPhone(), "abcd1234");
        String session = SettingsStore.UserInfoPrefs.getPassword(login);
        SettingsStore.UserInfoPrefs.setUserInfoLastUpdated(login, "0");

        UIMemberInfo screen = Robolectric.buildActivity(UIMemberInfo.class).setup().get();
        await(() -> !SettingsStore.UserInfoPrefs.getPassword(screen).equals(session) && !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(NavigationHelper.isSyncDue(screen));
        assertEquals("0", ((TextView) screen.findViewById(ResourceIds.pointCount)).getText().toString());
    }

    @Test
    public void offlineTheScreenKeepsWhatIsStoredAndSaysTheNetworkIsDown() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppStart.permissions());
        AppStart.start();
        Context app = RuntimeEnvironment.getApplication();
        SettingsStore.UserInfoPrefs.setUserName(app, "Lin");
        SettingsStore.UserInfoPrefs.setUserScore(app, 12);
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(network).setActiveNetworkInfo(null);

        UIMemberInfo screen = Robolectric.buildActivity(UIMemberInfo.class).setup().get();
        assertTrue(ShadowToast.showedToast(screen.getString(ResourceIds2.networkUnavailable)));
        assertEquals("Lin", ((TextView) screen.findViewById(ResourceIds.memberId)).getText().toString());
        assertEquals("12", ((TextView) screen.findViewById(ResourceIds.pointCount)).getText().toString());
    }
}
