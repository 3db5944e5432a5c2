/*
 * Background thread that, once started, uploads and deletes the cached TMC files of one cache type
 * through TmcCacheUtils.uploadCachedFiles, using the context given at construction.
 */
package app.settings;

import android.content.Context;

public class TmcCacheUploadThread extends Thread {

    Context context;
    TmcCacheUtils.CacheType cacheType;

    public TmcCacheUploadThread(Context c, TmcCacheUtils.CacheType cacheType) {
        super("TmcCacheUploadThread");
        context = c;
        this.cacheType = cacheType;
    }

    synchronized void uploadCache() {
        TmcCacheUtils.uploadCachedFiles(context, cacheType);
    }

    @Override
    public void run() {
        super.run();
        this.uploadCache();
    }
}
