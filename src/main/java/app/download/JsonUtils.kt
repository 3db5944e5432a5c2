/*
 * Reads a long from JSON, falling back when the key is missing or null.
 */
package app.download

import org.json.JSONObject

fun JSONObject.getLongOrDefault(key: String, defaultValue: Long): Long {
    return if (isNull(key)) defaultValue else getLong(key)
}
