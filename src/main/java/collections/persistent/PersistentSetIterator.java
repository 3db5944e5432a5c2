/*
 * Iterates a persistent ordered set by following a chain stored in a map. Starting from a given
 * key, each call looks the key up, returns it, and moves on to the next key held in its Links
 * node. A key missing from the map is reported as a changed hash code, and removal is rejected.
 */
package collections.persistent;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

import androidx.compose.runtime.external.kotlinx.collections.immutable.implementations.persistentOrderedSet.Links;
import kotlin.jvm.internal.markers.KMappedMarker;

/**
 * Walks keys as a chain. Each map value is a Links holding the next key. Iteration ends
 * after elements.size() steps, not at a null key.
 */
public class PersistentSetIterator implements Iterator, KMappedMarker {
    /**
     * Count of keys returned so far, from 0 up to elements.size().
     */
    private int position;
    /**
     * Key that the next call to next() returns.
     */
    private Object nextKey;
    private final Map elements;

    public PersistentSetIterator(Object nextKey, Map elements) {
        this.nextKey = nextKey;
        this.elements = elements;
    }

    private final void assertHasNext() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
    }

    @Override
    public boolean hasNext() {
        // Example: with three entries, this is true at positions 0, 1 and 2 and false after the
        // third next().
        return position < elements.size();
    }

    @Override
    public Object next() {
        assertHasNext();
        Object key = this.nextKey;
        position++;
        Object node = elements.get(key);
        // The lookup fails when the key now hashes differently from when it was stored, so the
        // chain cannot continue.
        if (node == null) {
            throw new ConcurrentModificationException("Hash code of an element (" + key + ") has changed after it was added to the persistent set.");
        }
        this.nextKey = ((Links) node).getNext();
        return key;
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
