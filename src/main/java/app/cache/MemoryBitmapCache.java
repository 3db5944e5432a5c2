package app.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Images loaded in this process, keyed by their address; it holds up to an eighth of the heap and
 * drops the least recently used first.
 */
public abstract class MemoryBitmapCache {
    private static final LruCache<String, Bitmap> cache =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };

    public static Bitmap getBitmap(String key) {
        return cache.get(key);
    }

    /**
     * A null key or bitmap is not stored.
     */
    public static void putBitmap(String key, Bitmap bitmap) {
        if (key == null || bitmap == null) return;
        cache.put(key, bitmap);
    }
}
