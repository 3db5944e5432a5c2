package com.tortafen.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import app.res2.ResourceIds;
import app.res2.ResourceIds2;
import app.util.NavigationHelper;
import app.util.SettingsStore;

import com.tortafen.AppStart;
import com.tortafen.StubServer;
import com.tortafen.ui.settings.UISettingsTotalActivity;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Signing in: a new member registers the phone number with the texted code, then signs in with it. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Test
    public void aNewMemberRegistersWithTheTextedCodeAndSignsIn() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppStart.permissions());
        AppStart.start();
        StubServer.start();
        Activity login = Robolectric.buildActivity(UILoginMain.class).setup().get();
        assertEquals(UISettingsTotalActivity.class.getName(), signIn(login, newPhone(), "abcd1234").getComponent().getClassName());
        assertFalse(SettingsStore.UserInfoPrefs.getPassword(login).isEmpty());
        assertTrue(NavigationHelper.isLoggedIn(login));
    }

    @Test
    public void aWrongPasswordIsRefusedAndNoMemberIsKept() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppStart.permissions());
        AppStart.start();
        StubServer.start();
        Activity login = Robolectric.buildActivity(UILoginMain.class).setup().get();
        type(login, ResourceIds.phoneInput, newPhone());
        type(login, ResourceIds.passwordInput, "abcd1234");
        AppStart.touch(button(login, "Log in"));
        await(() -> "Wrong account or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(NavigationHelper.isLoggedIn(login));
        assertEquals("", SettingsStore.UserInfoPrefs.getPassword(login));
    }

    @Test
    public void afterThreeWrongCodesTheCodeScreenSaysTooManyFailures() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppStart.permissions());
        AppStart.start();
        StubServer.start();
        Activity ask = Robolectric.buildActivity(UILoginAskVerifyCodeV2.class).setup().get();
        // the phone number's field takes the screen's width
        assertTrue(ask.findViewById(ResourceIds.edit_phone_number).getWidth() > ask.getWindow().getDecorView().getWidth() / 2);
        type(ask, ResourceIds.edit_phone_number, newPhone());
        AppStart.touch(button(ask, "Send code"));
        Activity confirm = Robolectric.buildActivity(UILoginConfirmVerifyCode.class, next(ask)).setup().get();
        for (int i = 0; i < 4; i++) {
            int toasts = ShadowToast.shownToastCount();
            type(confirm, ResourceIds.edit_captcha, "999" + i);
            AppStart.touch(confirm.findViewById(ResourceIds.btn_next));
            await(() -> ShadowToast.shownToastCount() > toasts);
            assertEquals(i < 3 ? "Wrong verification code" : confirm.getString(ResourceIds2.message_verify_too_many_failures),
                    ShadowToast.getTextOfLatestToast());
        }
        assertNull(Shadows.shadowOf(confirm).getNextStartedActivity());
    }

    @Test
    public void aMemberWhoForgotThePasswordSetsANewOneWithTheTextedCodeAndSignsInWithIt() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppStart.permissions());
        AppStart.start();
        StubServer.start();
        Activity login = Robolectric.buildActivity(UILoginMain.class).setup().get();
        String phone = newPhone();
        signIn(login, phone, "abcd1234");

        AppStart.touch(button(login, "Forgot password?"));
        Activity forget = Robolectric.buildActivity(UILoginForgetPassword.class, next(login)).setup().get();
        type(forget, ResourceIds.phoneInput, phone);
        AppStart.touch(button(forget, "Send code"));
        Activity confirm = Robolectric.buildActivity(UILoginConfirmForgetPassword.class, next(forget)).setup().get();
        type(confirm, ResourceIds.edit_captcha, "1234");
        AppStart.touch(confirm.findViewById(ResourceIds.btn_next));
        Activity reset = Robolectric.buildActivity(UILoginResetPassword.class, next(confirm)).setup().get();
        type(reset, res.R.id.et_new_password, "wxyz5678");
        type(reset, res.R.id.et_confirm_password, "wxyz5678");
        AppStart.touch(reset.findViewById(res.R.id.btn_reset_password));
        assertEquals(UILoginMain.class.getName(), next(reset).getComponent().getClassName());

        type(login, ResourceIds.passwordInput, "wxyz5678");
        AppStart.touch(button(login, "Log in"));
        assertEquals(UISettingsTotalActivity.class.getName(), next(login).getComponent().getClassName());
        assertEquals("wxyz5678", SettingsStore.UserInfoPrefs.getLocalKingMember(login).getPassword());
    }

    @Test
    public void aRegisteredNumberAskingToRegisterAgainIsSentBackToSignIn() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppStart.permissions());
        AppStart.start();
        StubServer.start();
        String phone = newPhone();
        signIn(Robolectric.buildActivity(UILoginMain.class).setup().get(), phone, "abcd1234");

        Activity ask = Robolectric.buildActivity(UILoginAskVerifyCodeV2.class).setup().get();
        type(ask, ResourceIds.edit_phone_number, phone);
        AppStart.touch(button(ask, "Send code"));
        Intent back = next(ask);
        assertEquals(UILoginMain.class.getName(), back.getComponent().getClassName());
        assertEquals(phone, back.getStringExtra("phoneNumber"));
    }

    public static String newPhone() {
        return "0912" + (100000 + (int) (Math.random() * 800000));
    }

    /**
     * On the sign-in screen: registers the phone number (the code the server texts, then the profile with the email
     * phone@example.com) and signs in
     * with it; the screen it opens once the user data is in.
     */
    public static Intent signIn(Activity login, String phone, String password) {
        AppStart.touch(button(login, "Register as a member"));
        Activity ask = Robolectric.buildActivity(UILoginAskVerifyCodeV2.class, next(login)).setup().get();
        type(ask, ResourceIds.edit_phone_number, phone);
        AppStart.touch(button(ask, "Send code"));
        Activity confirm = Robolectric.buildActivity(UILoginConfirmVerifyCode.class, next(ask)).setup().get();
        type(confirm, ResourceIds.edit_captcha, "1234");
        AppStart.touch(confirm.findViewById(ResourceIds.btn_next));
        Activity register = Robolectric.buildActivity(UILoginRegisterNewAccount.class, next(confirm)).setup().get();
        type(register, ResourceIds.edit_register_name, "Lin");
        type(register, ResourceIds.edit_password, password);
        type(register, ResourceIds.edit_confirm_password, password);
        type(register, ResourceIds.edit_register_email, phone + "@example.com");
        AppStart.touch(register.findViewById(ResourceIds.btn_register));
        next(register);

        type(login, ResourceIds.phoneInput, phone);
        type(login, ResourceIds.passwordInput, password);
        AppStart.touch(button(login, "Log in"));
        Intent after = next(login);
        assertFalse(SettingsStore.UserInfoPrefs.getUserUid(login).isEmpty());
        return after;
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The button of the layout that shows this word (the layout's onClick buttons have no id). */
    public static Button button(Activity activity, String text) {
        return button(activity.getWindow().getDecorView(), text);
    }

    private static Button button(View view, String text) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(text)) return (Button) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                Button found = button(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The screen the app opens next, once the server call answered (Robolectric records them app-wide). */
    public static Intent next(Activity activity) {
        Intent[] started = new Intent[1];
        await(() -> (started[0] = Shadows.shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Runs the main looper until the background work has answered. */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out; last toast: " + ShadowToast.getTextOfLatestToast(), System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
