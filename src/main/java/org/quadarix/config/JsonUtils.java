/*
 * Provides null-tolerant readers for org.json values. Each helper checks for the key or index
 * first, catches JSONException, logs it under the class name and returns a fallback. Callers
 * therefore never see an exception for a missing or wrongly typed value. The object or array
 * passed in must itself be non-null.
 */
package org.quadarix.config;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    private static final String TAG = JsonUtils.class.getSimpleName();

    /**
     * def doubles as the result and is overwritten only after getInt succeeds, so a present but
     * unconvertible value still returns the caller's default.
     */
    public static int getIntOrDefault(final JSONObject jsonObject,
            final String name, int def) {
        try {
            if (jsonObject.has(name)) {
                def = jsonObject.getInt(name);
            }
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return def;
    }

    public static boolean getBooleanOrDefault(final JSONObject jsonObject,
            final String name, boolean def) {
        try {
            if (jsonObject.has(name)) {
                def = jsonObject.getBoolean(name);
            }
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return def;
    }

    /**
     * Unlike the other scalar readers, this one takes no default parameter; an absent or
     * unreadable value gives 0.
     */
    public static long getLongOrZero(final JSONObject jsonObject,
            final String name) {
        try {
            if (jsonObject.has(name)) {
                return jsonObject.getLong(name);
            }
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return 0l; // default value
    }

    /**
     * There are three outcomes: an absent key returns def, an explicit JSON null returns null even
     * when def is non-null, and anything else returns getString's result.
     */
    public static String getStringOrDefault(final JSONObject jsonObject,
            final String name, String def) {
        try {
            if (jsonObject.has(name)) {
                if (jsonObject.isNull(name)) {
                    def = null;
                } else {
                    def = jsonObject.getString(name);
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return def;
    }

    public static JSONArray optJsonArray(final JSONObject jsonObject,
            final String name) {
        JSONArray jsonArray = null;
        // An empty or null name short-circuits to null before the object is touched. A key holding
        // a non-array value also ends as null, after logging.
        if (!TextUtils.isEmpty(name) && jsonObject.has(name)) {
            try {
                jsonArray = jsonObject.getJSONArray(name);
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage(), e);

            }
        }
        return jsonArray;
    }

    public static JSONObject getJsonObjectAt(final JSONArray jsonArray,
            final int index) {
        JSONObject jsonObject = null;
        // An out-of-range index returns null without calling the array, so null means "skip this
        // entry" both for bad indexes and for non-object elements.
        if (index >= 0 && index < jsonArray.length()) {
            try {
                jsonObject = jsonArray.getJSONObject(index);
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
        return jsonObject;
    }

    public static String getStringAt(final JSONArray jsonArray,
            final int index) {
        String jsonString = null;
        if (index >= 0 && index < jsonArray.length()) {
            try {
                jsonString = jsonArray.getString(index);
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
        return jsonString;
    }
}
