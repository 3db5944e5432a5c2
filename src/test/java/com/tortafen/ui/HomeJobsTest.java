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
}
