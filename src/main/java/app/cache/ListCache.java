package app.cache;

import app.key.ClassKey;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class ListCache
{
    private final androidx.collection.a_2 cache = new androidx.collection.a_2();
    // Lookup key reused between calls to avoid allocating one per lookup.
    private final AtomicReference recycledKey = new AtomicReference();

    public List getList(Class first, Class second, Class third) {
        // Takes the recycled key exclusively; concurrent callers that find the slot empty allocate
        // their own key.
        ClassKey key = (ClassKey)this.recycledKey.getAndSet(null);
        if (key == null) {
            key = new ClassKey(first, second, third);
        } else {
            key.set(first, second, third);
        }

        List list;
        synchronized(this.cache) {
            list = (List)this.cache.get(key);
        }

        // Returned for reuse only after the lookup is done.
        this.recycledKey.set(key);
        return list;
    }

    public void putList(Class first, Class second, Class third, List list) {
        synchronized(this.cache) {
            // A new key is stored so later recycling cannot change a key already inside the cache.
            this.cache.put(new ClassKey(first, second, third), list);
        }
    }
}
