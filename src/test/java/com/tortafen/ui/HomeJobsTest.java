package com.tortafen.ui;

import static com.tortafen.ui.login.SignInTest.await;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;

import app.res2.ResourceIds;

import com.tortafen.AppStart;
import com.tortafen.ui.info.UIBrowser;
import com.tortafen.ui.info.UIInfoHomeOrCompany;
import com.tortafen.ui.login.SignInTest;
import com.tortafen.ui.login.UILoginMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** The home screen's jobs behind the licence gate: the claimed coupon's link and a member's home button. */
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

    @Test
    public void aMembersHomeButtonReachesTheSavedHome() {
        Activity from = AppStart.startBehindGate();
        SignInTest.signIn(Robolectric.buildActivity(UILoginMain.class).setup().get(), SignInTest.newPhone(), "abcd1234");
        app.util.SettingsStore.setHomeLocation(from, 1, "台北市中正區", "臺北車站", "台北市", 121517000, 25047000, 0);
        UIHome home = Robolectric.buildActivity(UIHome.class, new Intent(from, UIHome.class)).setup().get();
        while (Shadows.shadowOf(home).getNextStartedActivity() != null) { }
        home.findViewById(ResourceIds.ID_HOME_BUTTON).performClick();

        Intent entry = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(UIInfoHomeOrCompany.class.getName(), entry.getComponent().getClassName());
        Activity place = Robolectric.buildActivity(UIInfoHomeOrCompany.class, entry).setup().get();
        assertEquals(place.getString(app.res2.ResourceIds2.homeTitle), place.getActionBar().getTitle().toString());

        // The launcher shortcut's form of the same button.
        app.shortcut.ShortcutAction.setShortcutAction(1);
        UIHome again = Robolectric.buildActivity(UIHome.class, new Intent(from, UIHome.class)).setup().get();
        boolean reached = false;
        for (Intent i; (i = Shadows.shadowOf(again).getNextStartedActivity()) != null; ) {
            reached |= i.getComponent() != null && UIInfoHomeOrCompany.class.getName().equals(i.getComponent().getClassName());
        }
        assertEquals(true, reached);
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
