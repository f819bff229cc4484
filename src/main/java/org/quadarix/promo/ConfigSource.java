/*
 * Holds one parsed config in memory, with the ad states and questionnaire derived from it. It
 * mirrors the raw JSON and its fetch time in a private SharedPreferences file. The constructor
 * loads the kept copy at once, so the getters can answer right away. start then decides whether a
 * background fetch is due, and pullConfigFromServer, run by that fetch, updates the in-memory
 * state through apply before storing the body. The fields are volatile because the fetch writes
 * them while other threads read them.
 */
package org.quadarix.promo;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.quadarix.ads.state.AdState;
import org.quadarix.ads.state.AdStateHolder;
import org.quadarix.config.AppConfigParser;
import org.quadarix.config.QuestionnaireConfig;

/**
 * The app's remote configuration (ad slots, questionnaire, promos), fetched from a URL at most once
 * a day and kept on the device, so the last fetched one applies while offline.
 */
public final class ConfigSource {

    static final String TAG = ConfigSource.class.getSimpleName();

    /**
     * One day in milliseconds, 86,400,000.
     */
    private static final long REFRESH_INTERVAL = 24L * 60 * 60 * 1000;

    private final Context context;
    private final String url;
    private final SharedPreferences preferences;

    private volatile JSONObject config;
    private volatile AdStateHolder adStateHolder;
    private volatile QuestionnaireConfig questionnaireConfig;

    public ConfigSource(Context context, String url) {
        this.context = context;
        this.url = url;
        this.preferences = context.getSharedPreferences("remote_config", Context.MODE_PRIVATE);
        String cached = preferences.getString("config", null);
        if (!TextUtils.isEmpty(cached)) {
            try {
                apply(new JSONObject(cached));
            } catch (JSONException e) {
                // A kept body that no longer parses is removed, and the getters answer as if no
                // config had been kept.
                preferences.edit().remove("config").apply();
            }
        }
    }

    /** Fetches the config in the background unless the kept one is less than a day old. */
    public void start() {
        // A missing fetched_at reads as 0, so the first start always fetches. Example: a fetch 23
        // hours ago leaves the difference below REFRESH_INTERVAL, so nothing is fetched.
        long fetchedAt = preferences.getLong("fetched_at", 0);
        if (System.currentTimeMillis() - fetchedAt >= REFRESH_INTERVAL) {
            new ConfigFetchTask(this).execute();
        }
    }

    /** True when the URL answered with a config, which is then applied and kept. */
    Boolean pullConfigFromServer() throws JSONException {
        String body = HttpUtils.httpGet(url);
        if (TextUtils.isEmpty(body)) {
            return false;
        }
        // Parsing comes first: a body that is not JSON throws before anything is applied or
        // stored, so the kept config and fetched_at stay as they were.
        apply(new JSONObject(body));
        preferences.edit().putString("config", body)
                .putLong("fetched_at", System.currentTimeMillis()).apply();
        return true;
    }

    private void apply(JSONObject json) {
        // All three fields come from the same JSON, and config is set last.
        adStateHolder = AppConfigParser.parseConfig(json);
        questionnaireConfig = QuestionnaireConfig.parse(json.optJSONObject("questionnaire"));
        config = json;
    }

    Context getContext() {
        return context;
    }

    /** The promos of the config ("promos"), each an object with a "name"; empty without one. */
    JSONArray getPromos() {
        // The volatile field is read once into a local, so one call works on one config even if
        // apply runs meanwhile.
        JSONObject json = config;
        JSONArray promos = json == null ? null : json.optJSONArray("promos");
        return promos == null ? new JSONArray() : promos;
    }

    /** Null until a config was fetched once. */
    public AdStateHolder getAdStateHolder() {
        return adStateHolder;
    }

    public AdState getAdState(String tag) {
        // Reads the volatile field once, the same way getPromos does.
        AdStateHolder holder = adStateHolder;
        return holder == null ? null : holder.getState(tag);
    }

    /** The address of the recommended-apps page ("promotion_url"); null without one. */
    public String getPromotionUrl() {
        JSONObject json = config;
        // A missing key gives the null fallback rather than an empty string.
        return json == null ? null : json.optString("promotion_url", null);
    }

    /** Null when the config has no questionnaire. */
    public QuestionnaireConfig getQuestionnaireConfig() {
        return questionnaireConfig;
    }
}
