/*
 * Caches lists under a key made of three classes and guards the map with its own lock.
 */
package app.cache;

import androidx.collection.ArrayMap;
import com.bumptech.glide.util.MultiClassKey;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class ListCache
{
    private final ArrayMap cache = new ArrayMap();
    // Lookup key reused between calls to avoid allocating one per lookup.
    private final AtomicReference recycledKey = new AtomicReference();

    public List getList(Class first, Class second, Class third) {
        // getAndSet(null) hands the spare key to one caller at a time; a concurrent caller finds
        // null and builds its own key.
        MultiClassKey key = (MultiClassKey)this.recycledKey.getAndSet(null);
        if (key == null) {
            key = new MultiClassKey(first, second, third);
        } else {
            key.set(first, second, third);
        }

        List list;
        synchronized(this.cache) {
            list = (List)this.cache.get(key);
        }

        this.recycledKey.set(key);
        return list;
    }

    public void putList(Class first, Class second, Class third, List list) {
        synchronized(this.cache) {
            // A fresh key is stored here because the recycled key is mutated by later lookups.
            this.cache.put(new MultiClassKey(first, second, third), list);
        }
    }
}
