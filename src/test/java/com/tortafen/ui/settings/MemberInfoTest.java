package com.tortafen.ui.settings;

import static com.tortafen.ui.login.SignInTest.await;
import static com.tortafen.ui.login.SignInTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import app.res2.ResourceIds;
import app.util.NavigationHelper;
import app.util.SettingsStore;

import com.tortafen.AppStart;
import com.tortafen.StubServer;
import com.tortafen.ui.login.SignInTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The member screen: the signed-in member's name and points, and logging out. */
@RunWith(RobolectricTestRunner.class)
public class MemberInfoTest {

    @Test
    public void theMemberScreenShowsTheSignedInMemberAndLogsOut() {
        AppStart.start();
        StubServer.start();
        SignInTest.signIn(Robolectric.buildActivity(com.tortafen.ui.login.UILoginMain.class).setup().get(), SignInTest.newPhone(), "abcd1234");

        UIMemberInfo screen = Robolectric.buildActivity(UIMemberInfo.class).setup().get();
        TextView points = screen.findViewById(ResourceIds.pointCount);
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Lin", ((TextView) screen.findViewById(ResourceIds.memberId)).getText().toString());
        assertEquals("0", points.getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(ResourceIds.pointLayout).getVisibility());

        screen.findViewById(ResourceIds.logoutButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertEquals(UISettingsTotalActivity.class.getName(), next(screen).getComponent().getClassName());
        assertFalse(NavigationHelper.isLoggedIn(screen));
        assertEquals(-1, SettingsStore.UserInfoPrefs.getUserScore(screen));
    }
}
