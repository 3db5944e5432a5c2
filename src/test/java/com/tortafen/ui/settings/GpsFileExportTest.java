package com.tortafen.ui.settings;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.res2.ResourceIds;
import app.util.FilePaths;
import com.tortafen.AppStart;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * Contacting customer service by email with the GPS logs: the contact screen sends the user to pick the logs, and
 * the email carries them through the manifest's FileProvider.
 */
@RunWith(RobolectricTestRunner.class)
public class GpsFileExportTest {

    static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void theEmailToCustomerServiceCarriesTheGpsLogThroughTheFileProvider() throws Exception {
        // The storage folders are cached per process, and this test's sandbox has its own: as in a new process.
        java.lang.reflect.Field storage = app.util.StoragePaths.class.getDeclaredField("cachedDirs");
        storage.setAccessible(true);
        storage.set(null, null);
        FilePaths.clearCachedPaths(org.robolectric.RuntimeEnvironment.getApplication());
        AppStart.start();
        UIContactCustomerService contact = Robolectric.buildActivity(UIContactCustomerService.class, new Intent()).setup().get();
        File logs = new File(FilePaths.getSaveRootDir(contact), "log");
        logs.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(logs, "gps.log"))) {
            out.write("$GPRMC,1".getBytes(StandardCharsets.US_ASCII));
        }

        AppStart.touch(withText(contact.getWindow().getDecorView(), "Contact by email"));
        Intent next = Shadows.shadowOf(contact).getNextStartedActivity();
        assertEquals(UISelectGpsFiles.class.getName(), next.getComponent().getClassName());

        UISelectGpsFiles pick = Robolectric.buildActivity(UISelectGpsFiles.class, next).setup().get();
        AppStart.touch(pick.findViewById(ResourceIds.btn_next));
        Intent chooser = Shadows.shadowOf(pick).getNextStartedActivity();
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, email.getAction());
        ArrayList<Uri> files = email.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, files.size());
        assertEquals(pick.getPackageName() + ".fileprovider", files.get(0).getAuthority());
        try (Cursor served = pick.getContentResolver().query(files.get(0), null, null, null, null)) {
            served.moveToFirst();
            assertEquals("gps.log", served.getString(served.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(8, served.getLong(served.getColumnIndex(OpenableColumns.SIZE)));
        }
    }
}
