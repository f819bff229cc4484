/*
 * Keeps each promo as its full JSON text in a private SharedPreferences file, keyed by the promo's
 * name. save overwrites an entry and load parses it back.
 */
package org.quadarix.promo;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Promo configs kept on the device by name, so a promo the user turned off stays off.
 */
final class PromoStore {

    private final SharedPreferences preferences;

    PromoStore(Context context) {
        preferences = context.getSharedPreferences("promos", Context.MODE_PRIVATE);
    }

    void save(JSONObject config) {
        // apply updates the in-memory preferences at once and writes to disk later, so a load
        // right after save sees the new value.
        preferences.edit().putString(config.optString("name"), config.toString()).apply();
    }

    /** Null when no promo of that name is kept. */
    JSONObject load(String name) {
        String json = preferences.getString(name, null);
        if (json == null) {
            return null;
        }
        try {
            // A stored value that does not parse reads as no promo at all.
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }
}
