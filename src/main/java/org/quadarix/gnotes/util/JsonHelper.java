/*
 * Wraps org.json lookups so callers never handle JSONException or type conversion. Each read
 * checks for a null object and the exact Java type stored, and returns the caller's fallback
 * otherwise. The getXOrDefault and opt names are aliases that hand straight to the three readers.
 */
package org.quadarix.gnotes.util;

import org.json.JSONObject;

/**
 * Null-safe reads from a JSONObject: a null object, a missing key, a JSON null or a value of
 * another type gives the fallback.
 */
public final class JsonHelper {

    private JsonHelper() {
    }

    public static String getString(JSONObject json, String key, String fallback) {
        // isNull catches a stored JSON null, which has alone would accept.
        if (json == null || !json.has(key) || json.isNull(key)) {
            return fallback;
        }
        Object value = json.opt(key);
        // No conversion is done: a number such as 5 under the key gives the fallback, not "5",
        // unlike JSONObject.optString.
        return value instanceof String ? (String) value : fallback;
    }

    public static String getStringOrDefault(JSONObject json, String key, String fallback) {
        return getString(json, key, fallback);
    }

    public static String optString(JSONObject json, String key, String fallback) {
        return getString(json, key, fallback);
    }

    public static boolean getBoolean(JSONObject json, String key, boolean fallback) {
        Object value = json == null ? null : json.opt(key);
        // Only a stored Boolean counts; the string "true" gives the fallback. A missing key makes
        // opt return null, which fails the instanceof.
        return value instanceof Boolean ? (Boolean) value : fallback;
    }

    public static boolean optBoolean(JSONObject json, String key, boolean fallback) {
        return getBoolean(json, key, fallback);
    }

    /** Null when there is no object under the key. */
    public static JSONObject getJSONObject(JSONObject json, String key) {
        // optJSONObject gives null both for a missing key and for a value that is not an object.
        return json == null ? null : json.optJSONObject(key);
    }

    public static JSONObject optJsonObject(JSONObject json, String key) {
        return getJSONObject(json, key);
    }
}
