package app.digest;

import app.collection.ValueMap;

import java.security.MessageDigest;

/**
 * Equality and hash depend only on the key-value pairs that were explicitly stored.
 */
public final class Options implements ImageRequestOptions {
    private final androidx.collection.a_2 values = new ValueMap();

    private static void updateDigest(OptionKey key, Object value, MessageDigest mdg) {
        key.update(value, mdg);
    }

    @Override
    public void updateDigest(MessageDigest mdg) {
        // Only stored pairs feed the digest, in map order. A key set to its default value digests
        // differently from an unset key.
        for (int i = 0; i < this.values.size(); i++) {
            updateDigest((OptionKey) this.values.h(i), this.values.l(i), mdg);
        }
    }

    public Object getValue(OptionKey key) {
        // The containsKey check means a key stored with null returns null, not its default.
        return this.values.containsKey(key) ? this.values.get(key) : key.defaultValue();
    }

    public void putAll(Options options) {
        this.values.i(options.values);
    }

    /**
     * Replaces any earlier value for the key and returns this for chaining.
     */
    public Options setValue(OptionKey key, Object value) {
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
