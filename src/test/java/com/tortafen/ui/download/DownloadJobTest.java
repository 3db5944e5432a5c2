package com.tortafen.ui.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ViewFlipper;

import app.res2.ResourceIds;
import com.tortafen.AppStart;
import com.tortafen.StubServer;
import com.tortafen.ui.settings.SettingsJobsTest;
import com.tortafen.ui.settings.UISettingsTotalActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** The map-data download job: from the settings hub's download row to the server's offer on the download screen. */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobTest {

    @Test
    public void theHubsDownloadRowOpensTheDownloadScreenWithTheServersOffer() throws InterruptedException {
        StubServer.start();
        AppStart.start();
        UISettingsTotalActivity hub = Robolectric.buildActivity(UISettingsTotalActivity.class, new Intent()).setup().get();
        SettingsJobsTest.tap(hub.findViewById(ResourceIds.settingsDownload));
        Intent next = Shadows.shadowOf(hub).getNextStartedActivity();
        assertEquals(UIDBDownloadActivity.class.getName(), next.getComponent().getClassName());

        UIDBDownloadActivity download = Robolectric.buildActivity(UIDBDownloadActivity.class, next).setup().get();
        ViewFlipper pages = download.findViewById(ResourceIds.view_flipper);
        for (int i = 0; i < 200 && pages.getDisplayedChild() == UIDBDownloadActivity.DownloadPage.PROGRESS_BAR.getCode(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // The server offers no newer version than the app's own, so the screen tells the user the data is up to date.
        assertEquals(UIDBDownloadActivity.DownloadPage.LATEST_VERSION.getCode(), pages.getDisplayedChild());
        assertTrue(AppStart.texts(pages).contains(download.getString(com.tortafen.naviking3d.R.string.download_latest_version)));
        // Its button then only closes the screen.
        download.findViewById(ResourceIds.bottom_button).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(download.isFinishing());
    }
}
