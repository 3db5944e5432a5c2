package app.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Images kept as PNG files in one folder, one file per key (named by the key's MD5). When the
 * folder grows past the size limit, the oldest files are deleted first.
 */
public class DiskImageCache {
    private static long maxSize = 1024 * 1024 * 10;

    private final File dir;

    private DiskImageCache(File dir) {
        this.dir = dir;
    }

    public static void setMaxSize(long size) {
        maxSize = size;
    }

    public static DiskImageCache open(Context context, File dir) {
        dir.mkdirs();
        return new DiskImageCache(dir);
    }

    public boolean contains(String key) {
        return fileFor(key).exists();
    }

    public Bitmap getBitmap(Context context, String key) {
        File file = fileFor(key);
        if (!file.exists()) return null;
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    /**
     * A null key or bitmap is not stored.
     */
    public synchronized void putBitmap(String key, Bitmap bitmap) {
        if (key == null || bitmap == null) return;
        try (OutputStream out = new FileOutputStream(fileFor(key))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        trim();
    }

    private void trim() {
        File[] files = dir.listFiles();
        if (files == null) return;
        long total = 0;
        for (File f : files) total += f.length();
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        for (File f : files) {
            if (total <= maxSize) break;
            total -= f.length();
            f.delete();
        }
    }

    private File fileFor(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            return new File(dir, String.format("%032x", new BigInteger(1, digest)));
        } catch (NoSuchAlgorithmException e) {
            return new File(dir, Integer.toHexString(key.hashCode()));
        }
    }
}
