package com.tortafen.ui;

import static com.tortafen.ui.login.SignInTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;

import app.res2.ResourceIds;
import app.settings.RouteGuide;

import com.tortafen.AppStart;
import com.tortafen.ui.info.HomeOfficeJobTest;
import com.tortafen.ui.info.UIBrowser;
import com.tortafen.ui.info.UIInfoHomeOrCompany;
import com.tortafen.ui.login.SignInTest;
import com.tortafen.ui.login.UILoginMain;
import com.tortafen.ui.navi.RouteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** The home screen's jobs behind the licence gate: the claimed coupon's link, the home and office buttons, the promotion notice and the terms. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    @Test
    public void theClaimedCouponsLinkOpensItsPage() {
        Activity from = AppStart.startBehindGate();
        UIHome home = Robolectric.buildActivity(UIHome.class, new Intent(from, UIHome.class).putExtra("loginFromWhere", 10)).setup().get();
        AppStart.touch(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE));
        await(() -> Shadows.shadowOf(home).peekNextStartedActivity() != null);

        Intent page = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(UIBrowser.class.getName(), page.getComponent().getClassName());
        assertEquals("http://server.example/discount", page.getStringExtra("BrowserUrl"));
    }

    /**
     * Home and Office with a saved home and office: a guest's go through the place's entry screen; a member's plan the
     * route to the saved place, as the launcher shortcut does.
     */
    @Test
    public void aMembersHomeAndOfficePlanTheRouteToTheSavedPlaceAndAGuestsOpenItsEntry() {
        Activity from = AppStart.startBehindGate();
        AppStart.touch(HomeOfficeJobTest.infoFromSearch(from, new Intent().putExtra("EntryType", 1), "TPE001").findViewById(ResourceIds.btnRight));
        AppStart.touch(HomeOfficeJobTest.infoFromSearch(from, new Intent().putExtra("EntryType", 3), "TPE002").findViewById(ResourceIds.btnRight));
        UIHome guest = openHome(from);
        AppStart.touch(guest.findViewById(ResourceIds.ID_HOME_BUTTON));
        assertEquals(UIInfoHomeOrCompany.class.getName(), Shadows.shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

        SignInTest.signIn(Robolectric.buildActivity(UILoginMain.class).setup().get(), SignInTest.newPhone(), "abcd1234");
        UIHome member = openHome(from);
        AppStart.touch(member.findViewById(ResourceIds.ID_COMPANY_BUTTON));
        assertEquals(RouteActivity.class.getName(), SignInTest.next(member).getComponent().getClassName());
        assertEquals("中正紀念堂", HomeOfficeJobTest.routeEnd().rname);
        RouteGuide.cancelRoute();

        // The launcher shortcut's form of the home button.
        app.shortcut.ShortcutAction.setShortcutAction(1);
        UIHome again = Robolectric.buildActivity(UIHome.class, new Intent(from, UIHome.class)).setup().get();
        await(() -> {
            Intent started = Shadows.shadowOf(again).getNextStartedActivity();
            return started != null && started.getComponent() != null && RouteActivity.class.getName().equals(started.getComponent().getClassName());
        });
        assertEquals("臺北車站", HomeOfficeJobTest.routeEnd().rname);
        RouteGuide.cancelRoute();
    }

    /** The home screen, past what its start opens. */
    private static UIHome openHome(Activity from) {
        UIHome home = Robolectric.buildActivity(UIHome.class, new Intent(from, UIHome.class)).setup().get();
        while (Shadows.shadowOf(home).getNextStartedActivity() != null) { }
        return home;
    }

    /** The promotion notice's details button opens the feature pages, one icon a page. */
    @Test
    public void thePromotionNoticeOpensTheFeaturePages() {
        Activity from = AppStart.startBehindGate();
        UIHome home = Robolectric.buildActivity(UIHome.class, new Intent(from, UIHome.class)).setup().get();
        PromoDialogFragment notice = PromoDialogFragment.Factory.create(null);
        notice.show(home.getSupportFragmentManager(), "UIHome");
        home.getSupportFragmentManager().executePendingTransactions();
        while (Shadows.shadowOf(home).getNextStartedActivity() != null) { }
        AppStart.touch(notice.getDialog().findViewById(ResourceIds.detailsButton));

        UITmFeatureActivity feature = Robolectric.buildActivity(UITmFeatureActivity.class,
                Shadows.shadowOf(home).getNextStartedActivity()).setup().get();
        android.widget.RadioGroup pages = feature.findViewById(ResourceIds.radio_group_indicator);
        assertEquals(app.base.OrientationIcons.INSTANCE.getIcons(feature).length, pages.getChildCount());
    }

    /** A signed-in member's claim on the feature pages doesn't send them to sign-in again. */
    @Test
    public void aSignedInMemberClaimsThePromotionWithoutSigningInAgain() {
        Activity from = AppStart.startBehindGate();
        SignInTest.signIn(Robolectric.buildActivity(UILoginMain.class).setup().get(), SignInTest.newPhone(), "abcd1234");
        UITmFeatureActivity feature = Robolectric.buildActivity(UITmFeatureActivity.class, new Intent(from, UITmFeatureActivity.class)).setup().get();
        feature.findViewById(ResourceIds.btn_action).performClick();
        assertNull(Shadows.shadowOf(feature).getNextStartedActivity());
        // The claim's answer follows its progress dialog.
        await(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        assertTrue(AppStart.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString().contains("成功領取優惠"));
    }

    /** The terms screen a first licensed start opens: its terms and privacy links open their pages; decline asks to exit. */
    @Test
    public void theTermsScreenOpensItsPagesAndDeclineAsksToExit() {
        Activity from = AppStart.startBehindGate();
        UIDeclareActivity terms = Robolectric.buildActivity(UIDeclareActivity.class, UIDeclareActivity.createIntent(from)).setup().get();
        assertEquals(java.util.Arrays.asList("Agree", "Decline", terms.getString(app.res2.ResourceIds2.declare_privacy_policy),
                terms.getString(app.res2.ResourceIds2.declare_terms)), AppStart.texts(terms.getWindow().getDecorView()));
        // The screen's update check stores the server's terms pages.
        await(() -> app.util.SettingsStore.getDeclarePrivacyPolicyUrl(terms).startsWith("http"));
        AppStart.touch(terms.findViewById(ResourceIds.txt_terms));
        assertEquals("http://server.example/terms/app", Shadows.shadowOf(terms).getNextStartedActivity().getStringExtra("BrowserUrl"));
        AppStart.touch(terms.findViewById(ResourceIds.txt_privacy));
        assertEquals("http://server.example/terms/privacy", Shadows.shadowOf(terms).getNextStartedActivity().getStringExtra("BrowserUrl"));

        AppStart.touch(terms.findViewById(ResourceIds.txt_decline));
        Dialog exit = ShadowDialog.getLatestDialog();
        assertEquals(java.util.Arrays.asList("Cancel", "Exit"), AppStart.texts(exit.getWindow().getDecorView()));
        AppStart.touch(exit.findViewById(ResourceIds.txt_dialog_cancel));
        assertEquals(false, exit.isShowing() || terms.isFinishing());
        AppStart.touch(terms.findViewById(ResourceIds.txt_decline));
        AppStart.touch(ShadowDialog.getLatestDialog().findViewById(ResourceIds.txt_dialog_exit));
        assertEquals(true, terms.isFinishing());
    }
}
