package app.cache;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DiskImageCacheTest {
    @Test
    public void anImageStoredUnderItsUrlIsReadBackAfterTheCacheIsOpenedAgain() {
        Context context = RuntimeEnvironment.getApplication();
        File dir = new File(context.getCacheDir(), "images");
        String url = "http://127.0.0.1/photo/1.jpg?size=2";
        Bitmap bitmap = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);

        DiskImageCache.setMaxSize(1024 * 1024);
        DiskImageCache.open(context, dir).putBitmap(url, bitmap);
        DiskImageCache reopened = DiskImageCache.open(context, dir);

        String other = "http://127.0.0.1/photo/2.jpg";
        assertTrue(reopened.contains(url));
        assertNotNull(reopened.getBitmap(context, url));
        assertFalse(reopened.contains(other));
        assertNull(reopened.getBitmap(context, other));
    }
}
