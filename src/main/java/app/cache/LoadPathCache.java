/*
 * Caches LoadPath values under three-class keys, with access to the map guarded by its own lock.
 * When null is put, a shared empty sentinel path is stored instead, so that getPath can tell a
 * recorded miss (the sentinel) from a key never put (null). isEmptyPath tests for that sentinel.
 */
package app.cache;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import androidx.collection.ArrayMap;
import com.bumptech.glide.load.engine.DecodePath;
import com.bumptech.glide.load.engine.LoadPath;
import com.bumptech.glide.load.resource.transcode.UnitTranscoder;
import com.bumptech.glide.util.MultiClassKey;

public class LoadPathCache
{
    private static final LoadPath emptyPath;
    private final ArrayMap cache = new ArrayMap();
    // Lookup key reused between calls to avoid allocating one per lookup.
    private final AtomicReference recycledKey = new AtomicReference();

    static {
        // The sentinel is a LoadPath over Object holding one DecodePath with an empty list and a
        // UnitTranscoder. It is built once, when the class loads.
        Class<Object> dataClass = Object.class;
        Class<Object> resourceClass = Object.class;
        Class<Object> resultClass = Object.class;
        List steps = Collections.emptyList();
        UnitTranscoder converter = new UnitTranscoder();
        DecodePath emptyStep = new DecodePath(dataClass, resourceClass, resultClass, steps, converter, null);
        Class<Object> pathDataClass = Object.class;
        Class<Object> pathResourceClass = Object.class;
        Class<Object> pathResultClass = Object.class;
        List pathSteps = Collections.singletonList(emptyStep);
        emptyPath = new LoadPath(pathDataClass, pathResourceClass, pathResultClass, pathSteps, null);
    }

    private MultiClassKey obtainKey(Class first, Class second, Class third) {
        // Taking the spare key with getAndSet(null) keeps two threads from mutating it at once.
        // set runs in both branches, so a newly created empty key also receives the classes.
        MultiClassKey key = (MultiClassKey)this.recycledKey.getAndSet(null);
        if (key == null) {
            key = new MultiClassKey();
        }

        key.set(first, second, third);
        return key;
    }

    public LoadPath getPath(Class first, Class second, Class third) {
        MultiClassKey key = this.obtainKey(first, second, third);
        LoadPath path;
        synchronized(this.cache) {
            path = (LoadPath)this.cache.get(key);
        }

        // The key goes back for reuse only after the synchronized lookup has finished with it.
        this.recycledKey.set(key);
        return path;
    }

    public boolean isEmptyPath(LoadPath path) {
        // Calling equals on the sentinel means a null argument returns false rather than throwing.
        return emptyPath.equals(path);
    }

    public void put(Class first, Class second, Class third, LoadPath path) {
        synchronized(this.cache) {
            ArrayMap map = this.cache;
            MultiClassKey key = new MultiClassKey(first, second, third);
            LoadPath value;
            // Null is replaced by the sentinel, so getPath returns null only for keys that were
            // never put.
            if (path == null) {
                value = emptyPath;
            } else {
                value = path;
            }

            map.put(key, value);
        }
    }
}
