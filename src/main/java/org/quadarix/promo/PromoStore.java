package org.quadarix.promo;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps each promo's state as last saved (show=false once dismissed or failed), by promo name.
 */
final class PromoStore {
    private final SharedPreferences preferences;

    PromoStore(Context context) {
        preferences = context.getSharedPreferences("promo", Context.MODE_PRIVATE);
    }

    void save(JSONObject config) {
        preferences.edit().putString(config.optString("name"), config.toString()).apply();
    }

    JSONObject load(String name) {
        String text = preferences.getString(name, null);
        try {
            return text == null ? null : new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }
}
