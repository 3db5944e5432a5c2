/*
 * Adds key-plus-value helpers to a JSON stringer; each call must fall between object() and
 * endObject(), and any JSONException is printed, not thrown.
 */
package app.util;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * The JSON writer.
 */
public class JsonWriter extends JSONStringer {
    public void putInt(String ket, int value) {
        try {
            super.key(ket);
            super.value(value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public void putString(String key, String value) {
        try {
            super.key(key);
            super.value(value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
