package com.tortafen.ui;

import static com.tortafen.ui.login.SignInTest.await;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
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
        HomeOfficeJobTest.infoFromSearch(from, new Intent().putExtra("EntryType", 1), "TPE001").findViewById(ResourceIds.btnRight).performClick();
        HomeOfficeJobTest.infoFromSearch(from, new Intent().putExtra("EntryType", 3), "TPE002").findViewById(ResourceIds.btnRight).performClick();
        UIHome guest = openHome(from);
        guest.findViewById(ResourceIds.ID_HOME_BUTTON).performClick();
        assertEquals(UIInfoHomeOrCompany.class.getName(), Shadows.shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

        SignInTest.signIn(Robolectric.buildActivity(UILoginMain.class).setup().get(), SignInTest.newPhone(), "abcd1234");
        UIHome member = openHome(from);
        member.findViewById(ResourceIds.ID_COMPANY_BUTTON).performClick();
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
        notice.getDialog().findViewById(ResourceIds.detailsButton).performClick();

        UITmFeatureActivity feature = Robolectric.buildActivity(UITmFeatureActivity.class,
                Shadows.shadowOf(home).getNextStartedActivity()).setup().get();
        android.widget.RadioGroup pages = feature.findViewById(ResourceIds.radio_group_indicator);
        assertEquals(app.base.OrientationIcons.INSTANCE.getIcons(feature).length, pages.getChildCount());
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
        terms.findViewById(ResourceIds.txt_terms).performClick();
        assertEquals("http://server.example/terms/app", Shadows.shadowOf(terms).getNextStartedActivity().getStringExtra("BrowserUrl"));
        terms.findViewById(ResourceIds.txt_privacy).performClick();
        assertEquals("http://server.example/terms/privacy", Shadows.shadowOf(terms).getNextStartedActivity().getStringExtra("BrowserUrl"));

        terms.findViewById(ResourceIds.txt_decline).performClick();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertEquals(java.util.Arrays.asList("Cancel", "Exit"), AppStart.texts(exit.getWindow().getDecorView()));
        exit.findViewById(ResourceIds.txt_dialog_cancel).performClick();
        assertEquals(false, exit.isShowing() || terms.isFinishing());
        terms.findViewById(ResourceIds.txt_decline).performClick();
        ShadowDialog.getLatestDialog().findViewById(ResourceIds.txt_dialog_exit).performClick();
        assertEquals(true, terms.isFinishing());
    }
}
