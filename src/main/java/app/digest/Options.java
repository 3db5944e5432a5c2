/*
 * Glide Key holding Option-to-value pairs. setValue and putAll fill an array map, getValue falls
 * back to each Option's default, equals and hashCode compare the maps, and updateDiskCacheKey lets
 * every stored Option write its own value into the cache-key digest.
 */
package app.digest;

import com.bumptech.glide.util.CachedHashCodeArrayMap;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;

import java.security.MessageDigest;

public final class Options implements Key {
    private final ArrayMap values = new CachedHashCodeArrayMap();

    private static void updateDigest(Option key, Object value, MessageDigest mdg) {
        key.update(value, mdg);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest mdg) {
        // Walks the map by index so each stored pair is digested once, using the Option's own
        // update logic.
        for (int i = 0; i < this.values.size(); i++) {
            updateDigest((Option) this.values.keyAt(i), this.values.valueAt(i), mdg);
        }
    }

    public Object getValue(Option key) {
        // An absent key gives the Option's default; a key stored with null returns null, not the
        // default.
        return this.values.containsKey(key) ? this.values.get(key) : key.getDefaultValue();
    }

    public void putAll(Options options) {
        this.values.putAll((SimpleArrayMap) options.values);
    }

    public Options setValue(Option key, Object value) {
        this.values.put(key, value);
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Options) {
            Options load = (Options) o;
            return this.values.equals(load.values);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return this.values.hashCode();
    }

    @Override
    public String toString() {
        return "Options{values=" + this.values + '}';
    }
}
