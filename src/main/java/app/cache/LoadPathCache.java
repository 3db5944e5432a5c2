package app.cache;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.convert.Converter;
import app.key.ClassKey;
import app.load.DecodeStep;
import app.load.LoadPath;

public class LoadPathCache
{
    /**
     * Stored in place of a null path, so a cached "no path" result can be told apart from a lookup
     * that found nothing.
     */
    private static final LoadPath emptyPath;
    private final androidx.collection.a_2 cache = new androidx.collection.a_2();
    // Lookup key reused between calls to avoid allocating one per lookup.
    private final AtomicReference recycledKey = new AtomicReference();

    static {
        Class<Object> dataClass = Object.class;
        Class<Object> resourceClass = Object.class;
        Class<Object> resultClass = Object.class;
        List steps = Collections.emptyList();
        Converter converter = new Converter();
        DecodeStep emptyStep = new DecodeStep(dataClass, resourceClass, resultClass, steps, converter, null);
        Class<Object> pathDataClass = Object.class;
        Class<Object> pathResourceClass = Object.class;
        Class<Object> pathResultClass = Object.class;
        List pathSteps = Collections.singletonList(emptyStep);
        // Built once with Object.class for every class and a single decode step that has no steps
        // of its own.
        emptyPath = new LoadPath(pathDataClass, pathResourceClass, pathResultClass, pathSteps, null);
    }

    private ClassKey obtainKey(Class first, Class second, Class third) {
        // getAndSet(null) hands the recycled key to one thread only; while another thread holds
        // it, a fresh key is allocated.
        ClassKey key = (ClassKey)this.recycledKey.getAndSet(null);
        if (key == null) {
            key = new ClassKey();
        }

        key.set(first, second, third);
        return key;
    }

    public LoadPath getPath(Class first, Class second, Class third) {
        ClassKey key = this.obtainKey(first, second, third);
        LoadPath path;
        synchronized(this.cache) {
            path = (LoadPath)this.cache.get(key);
        }

        // The key goes back to the slot only after the lookup, so it must never be stored in the
        // cache.
        this.recycledKey.set(key);
        return path;
    }

    public boolean isEmptyPath(LoadPath path) {
        return emptyPath.equals(path);
    }

    public void put(Class first, Class second, Class third, LoadPath path) {
        synchronized(this.cache) {
            androidx.collection.a_2 map = this.cache;
            // A fresh key per entry, because the recycled key is mutated on every lookup.
            ClassKey key = new ClassKey(first, second, third);
            LoadPath value;
            // With a null path, isEmptyPath is true for later getPath results, while an uncached
            // triple returns null.
            if (path == null) {
                value = emptyPath;
            } else {
                value = path;
            }

            map.put(key, value);
        }
    }
}
