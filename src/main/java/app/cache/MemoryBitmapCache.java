package app.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The in-memory image cache that app.task.ImageLoadTask looks in first: bitmaps by image key, up
 * to an eighth of the heap, least recently used dropped first.
 */
public class MemoryBitmapCache {
    private static final LruCache<String, Bitmap> cache =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    return bitmap.getByteCount();
                }
            };

    public static Bitmap getBitmap(String key) {
        return cache.get(key);
    }

    /**
     * A null bitmap (a failed download) stores nothing.
     */
    public static void putBitmap(String key, Bitmap bitmap) {
        if (bitmap != null) cache.put(key, bitmap);
    }
}
