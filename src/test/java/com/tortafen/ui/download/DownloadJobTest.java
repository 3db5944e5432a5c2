package com.tortafen.ui.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import app.res2.ResourceIds;
import app.res2.ResourceIds2;
import app.util.FilePaths;
import app.util.MapVersion;
import com.tortafen.AppStart;
import com.tortafen.StubServer;
import com.tortafen.ui.settings.SettingsJobsTest;
import com.tortafen.ui.settings.UISettingsTotalActivity;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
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
        AppStart.touch(download.findViewById(ResourceIds.bottom_button));
        ShadowLooper.idleMainLooper();
        assertTrue(download.isFinishing());
    }

    /** From the start behind the gate, the hub's download row opens the download screen with the server's answer. */
    private static UIDBDownloadActivity openDownloadScreen() throws InterruptedException {
        AppStart.startBehindGate();
        // The storage paths are kept in statics, so an earlier test's map may stand here.
        new java.io.File(FilePaths.getMapFolder(RuntimeEnvironment.getApplication()), "Release Note.txt").delete();
        UISettingsTotalActivity hub = Robolectric.buildActivity(UISettingsTotalActivity.class, new Intent()).setup().get();
        SettingsJobsTest.tap(hub.findViewById(ResourceIds.settingsDownload));
        UIDBDownloadActivity download = Robolectric.buildActivity(UIDBDownloadActivity.class,
                Shadows.shadowOf(hub).getNextStartedActivity()).setup().get();
        ViewFlipper pages = download.findViewById(ResourceIds.view_flipper);
        until(() -> pages.getDisplayedChild() != UIDBDownloadActivity.DownloadPage.PROGRESS_BAR.getCode());
        assertEquals(UIDBDownloadActivity.DownloadPage.DOWNLOAD.getCode(), pages.getDisplayedChild());
        // The offered map data is listed (the server's intro as its title).
        assertTrue(AppStart.texts(pages).contains("Map data update."));
        return download;
    }

    private static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    private static boolean buttonSays(UIDBDownloadActivity download, int text) {
        return ((Button) download.findViewById(ResourceIds.bottom_button)).getText().toString().equals(download.getString(text));
    }

    /** Whether the page shows the map version as the current one. */
    private static boolean showsMapVersion(UIDBDownloadActivity download, String version) {
        return ((TextView) download.findViewById(ResourceIds.tv_current_map_version)).getText().toString()
                .equals(download.getString(ResourceIds2.current_map_version, version));
    }

    @Test
    public void aNewerMapFromTheServerIsDownloadedAndReplacesTheMap() throws Exception {
        StubServer.restart("--map-version", "20250101");
        try {
            UIDBDownloadActivity download = openDownloadScreen();
            // An interrupted run (the process killed mid-download) left part of the zip behind.
            java.io.File zips = new java.io.File(FilePaths.PathResolver.getMapContainerPath(download));
            zips.mkdirs();
            java.nio.file.Files.write(new java.io.File(zips, "map_20250101.zip").toPath(), new byte[] {'P', 'K', 3, 4});
            AppStart.touch(download.findViewById(ResourceIds.bottom_button));
            // Setup is done once the map folder holds the new version, which the page then shows.
            until(() -> buttonSays(download, ResourceIds2.setup_done) && showsMapVersion(download, "20250101"));
            assertTrue(buttonSays(download, ResourceIds2.setup_done));
            assertEquals("20250101", MapVersion.getMapVersion(download));
            assertTrue(showsMapVersion(download, "20250101"));
            // The map's row ends on the whole download, its bar hidden (it kept the copy's last step with a spinning bar).
            View row = ((ListView) download.findViewById(ResourceIds.list_view)).getChildAt(0);
            assertEquals(View.GONE, row.findViewById(com.tortafen.naviking3d.R.id.item_progress).getVisibility());
            assertEquals(download.getString(ResourceIds2.downloading) + ":100.0%",
                    ((TextView) row.findViewById(com.tortafen.naviking3d.R.id.item_detail)).getText().toString());
        } finally {
            StubServer.restart();
        }
    }

    /**
     * Cancel during the download, then Start: the row shows no negative percentage, the cancelled run's zip and state
     * are gone (a later Start took a partial zip as complete and failed to unzip it), and the new run installs the map.
     */
    @Test
    public void aCancelledDownloadLeavesNoZipAndStartInstallsAfresh() throws InterruptedException {
        StubServer.restart("--map-version", "20250101");
        // The download's tasks run when the test lets them, as on a slow network.
        PausedExecutorService tasks = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        try {
            UIDBDownloadActivity download = openDownloadScreen();
            View button = download.findViewById(ResourceIds.bottom_button);
            AppStart.touch(button);
            tasks.runNext();
            assertTrue(buttonSays(download, ResourceIds2.cancel_download));
            AppStart.touch(button);
            assertTrue(buttonSays(download, ResourceIds2.start_download));
            assertFalse(AppStart.texts(download.findViewById(ResourceIds.list_view)).toString().contains(":-"));
            java.io.File zips = new java.io.File(FilePaths.PathResolver.getMapContainerPath(download));
            until(() -> !zips.exists());
            assertFalse(zips.exists());

            ShadowPausedAsyncTask.overrideExecutor(null);
            AppStart.touch(button);
            until(() -> buttonSays(download, ResourceIds2.setup_done) && showsMapVersion(download, "20250101"));
            assertTrue(showsMapVersion(download, "20250101"));
        } finally {
            ShadowPausedAsyncTask.overrideExecutor(null);
            StubServer.restart();
        }
    }

    @Test
    public void aMissingMapFileShowsTheFailureAndARetryDownloadsIt() throws InterruptedException {
        StubServer.restart("--map-version", "20250101");
        try {
            UIDBDownloadActivity download = openDownloadScreen();
            // The server no longer offers that version, so its file is gone.
            StubServer.restart();
            AppStart.touch(download.findViewById(ResourceIds.bottom_button));
            // The download stops with its failure in the map's row: "Cancel download" gives way to "Continue download",
            // which retries.
            String failed = download.getString(com.tortafen.naviking3d.R.string.download_failed);
            ViewFlipper pages = download.findViewById(ResourceIds.view_flipper);
            until(() -> buttonSays(download, ResourceIds2.continue_download)
                    && AppStart.texts(pages).stream().anyMatch(text -> text.startsWith(failed)));
            assertTrue(buttonSays(download, ResourceIds2.continue_download));
            assertTrue(AppStart.texts(pages).stream().anyMatch(text -> text.startsWith(failed)));

            StubServer.restart("--map-version", "20250101");
            AppStart.touch(download.findViewById(ResourceIds.bottom_button));
            until(() -> buttonSays(download, ResourceIds2.setup_done) && showsMapVersion(download, "20250101"));
            assertTrue(buttonSays(download, ResourceIds2.setup_done));
            assertTrue(showsMapVersion(download, "20250101"));
        } finally {
            StubServer.restart();
        }
    }
}

