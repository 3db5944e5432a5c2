package app.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bumptech.glide.disklrucache.DiskLruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The disk cache of downloaded images that app.task.ImageLoadTask looks in before it fetches one:
 * a PNG file per image key in the folder it is opened on, dropped least recently used first once
 * the size set with setMaxSize is reached. Glide's DiskLruCache keeps the files.
 */
public class DiskImageCache {
    private static long maxSize;

    private final DiskLruCache cache;

    private DiskImageCache(DiskLruCache cache) {
        this.cache = cache;
    }

    /**
     * The size, in bytes, for caches opened after this call.
     */
    public static void setMaxSize(long size) {
        maxSize = size;
    }

    public static DiskImageCache open(Context context, File cacheDir) {
        try {
            return new DiskImageCache(DiskLruCache.open(cacheDir, 1, 1, maxSize));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public boolean contains(String key) {
        try {
            return cache.get(fileKey(key)) != null;
        } catch (IOException e) {
            return false;
        }
    }

    public Bitmap getBitmap(Context context, String key) {
        try {
            DiskLruCache.Value value = cache.get(fileKey(key));
            return value == null ? null : BitmapFactory.decodeFile(value.getFile(0).getPath());
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * A null bitmap (a failed download) stores nothing.
     */
    public void putBitmap(String key, Bitmap bitmap) {
        if (bitmap == null) return;
        DiskLruCache.Editor editor = null;
        try {
            // null while another thread writes the same key; that write stands.
            editor = cache.edit(fileKey(key));
            if (editor == null) return;
            try (OutputStream out = new FileOutputStream(editor.getFile(0))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            editor.commit();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (editor != null) editor.abortUnlessCommitted();
        }
    }

    /**
     * DiskLruCache takes keys of [a-z0-9_-] only, and image keys are URLs: their SHA-256 in hex.
     */
    private static String fileKey(String key) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
            return String.format("%064x", new BigInteger(1, hash));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
