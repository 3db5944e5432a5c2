package com.tortafen.ui.settings;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import app.api.ServerApi;
import app.res2.ResourceIds;

import com.tortafen.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The About screen, from the settings hub: its links show their names and open the pages they name. */
@RunWith(RobolectricTestRunner.class)
public class AboutJobsTest {

    @Test
    public void aboutsLinksOpenThePrivacyAndTermsPages() {
        Activity from = AppStart.startBehindGate();
        // The licensed start's update check stores the server's terms pages.
        ServerApi.checkClientUpdate(from, 4, false);
        UISettingsTotalActivity hub = SettingsJobsTest.open(UISettingsTotalActivity.class);
        SettingsJobsTest.tap(hub.findViewById(ResourceIds.settingsAbout));
        Intent next = Shadows.shadowOf(hub).getNextStartedActivity();
        UIAboutNaviKing about = Robolectric.buildActivity(UIAboutNaviKing.class, next).setup().get();

        assertEquals(about.getString(app.res2.ResourceIds2.declare_privacy_policy),
                ((android.widget.TextView) about.findViewById(ResourceIds.privacyLink)).getText().toString());
        AppStart.touch(about.findViewById(ResourceIds.privacyLink));
        assertEquals("http://server.example/terms/privacy", Shadows.shadowOf(about).getNextStartedActivity().getStringExtra("BrowserUrl"));
        AppStart.touch(about.findViewById(ResourceIds.termsLink));
        assertEquals("http://server.example/terms/app", Shadows.shadowOf(about).getNextStartedActivity().getStringExtra("BrowserUrl"));
    }
}
