/*
 * Loads a bitmap for one ImageView key, trying a memory cache, then a shared disk cache, then a
 * download, and passes it through the subclass's transform before display. onPreExecute tries only
 * the caches, on the UI thread. On a hit it shows the bitmap and cancels, so any background result
 * is not shown. Otherwise doInBackground repeats the lookup with downloading enabled and fills
 * both caches. onPostExecute then shows the result unless the task was cancelled. The view is held
 * weakly and tagged with the key, so a view re-tagged for another key is left unchanged.
 */
package app.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.File;
import java.lang.ref.WeakReference;

import app.cache.DiskImageCache;
import app.cache.MemoryBitmapCache;
import app.util.FileUtils;

// NOTE : THIS CLASS BUILD CACHES IN MEMORY, AND storage, PLEASE BE AWARE OF THIS BEFORE EDIT.
public abstract class ImageLoadTask extends AsyncTask {
    protected Context context;
    protected String imageKey;

    private final WeakReference viewRef;
    final boolean enabled = true;
    /**
     * Static, so all instances share one disk cache, created by the first constructor call using
     * that subclass's getCachePath.
     */
    static DiskImageCache sCache;

    public ImageLoadTask(Context context, ImageView imageView, String imageKey) {
        imageView.setTag(imageKey);
        this.viewRef = new WeakReference(imageView);
        this.context = context;
        this.imageKey = imageKey;
        // initCache runs inside this superclass constructor, so a subclass's getCachePath is
        // called before that subclass's own fields are initialized.
        initCache(context);
    }

    private void showBitmap(Bitmap bitmap) {
        if (viewRef == null) return;
        ImageView view = (ImageView) viewRef.get();
        if (view == null) return;
        try {
            // Only show the bitmap if the view still belongs to this key
            final boolean willLoad = ((String) view.getTag()).equals(imageKey);
            if (bitmap != null && willLoad) {
                view.setImageBitmap(bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadCachedIntoView() {
        try {
            final Bitmap bitmap = loadCachedBitmap(imageKey);
            if (bitmap != null) {
                Bitmap out = transform(bitmap);
                showBitmap(out);
                // Cancelling after a cache hit keeps the later background result from overwriting
                // the view.
                cancel(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }


    protected Bitmap loadBitmap(String... args) {
        try {
            Bitmap bitmap = fetchBitmap(imageKey);
            return transform(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        return null;
    }

    Bitmap fetchBitmap(String key) {
        return resolveBitmap(key, true);
    }

    /**
     * Only the memory lookup uses key; the disk and download steps use imageKey, which is what
     * every caller here passes as key.
     */
    Bitmap resolveBitmap(String key, boolean loadFromWeb) {

        Bitmap bitmap = MemoryBitmapCache.getBitmap(key);
        if (bitmap != null) return bitmap;

        if (sCache.contains(imageKey)) {
            bitmap = sCache.getBitmap(context, imageKey);
            if (bitmap != null)
                return bitmap;
        }

        if (loadFromWeb) {
            bitmap = FileUtils.RemoteBitmapFetcher.downloadBitmap(imageKey);
            // The untransformed bitmap is cached, so transform is applied again on every load,
            // including cache hits.
            MemoryBitmapCache.putBitmap(imageKey, bitmap);
            sCache.putBitmap(imageKey, bitmap);
        }

        return bitmap;
    }


    Bitmap loadCachedBitmap(String key) {
        return resolveBitmap(key, false);
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return loadBitmap();
    }

    protected abstract String getCachePath(Context context);

    protected abstract Bitmap transform(Bitmap bitmap);

    void initCache(Context context) {
        if (sCache == null) {
            File cacheDir = new File(getCachePath(this.context));
            // The size is set before open: 1024 * 1024 * 80 = 83,886,080 bytes.
            DiskImageCache.setMaxSize(1024 * 1024 * 80);
            sCache = DiskImageCache.open(context, cacheDir);
        }
    }

    protected void onBitmapLoaded(Bitmap bitmap) {
        boolean willLoad = isCancelled();
        // A cancelled task passes null, and showBitmap ignores null, so the view keeps its current
        // image.
        bitmap = willLoad ? null : bitmap;
        showBitmap(bitmap);

    }

    @Override
    protected void onPostExecute(Object oo) {
        Bitmap bitmap = (Bitmap) oo;
        onBitmapLoaded(bitmap);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        loadCachedIntoView();
    }
}
