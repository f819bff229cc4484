package org.quadarix.promo;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.quadarix.ads.state.AdState;
import org.quadarix.ads.state.AdStateHolder;
import org.quadarix.config.AppConfigParser;
import org.quadarix.config.QuestionnaireConfig;

/**
 * The remote config (ads, questionnaire, promos): one JSON object pulled from the config URL in
 * the background and kept, so the last one fetched is in force from start-up until the next pull
 * succeeds. The system property "gnotes.config.url" points the pull at another URL.
 */
public final class ConfigSource {
    static final String TAG = ConfigSource.class.getSimpleName();

    public static final String URL_PROPERTY = "gnotes.config.url";

    final Context context;
    private final String url;
    private final SharedPreferences preferences;

    private JSONObject config;
    private AdStateHolder adStateHolder;
    private QuestionnaireConfig questionnaireConfig;

    public ConfigSource(Context context, String url) {
        this.context = context;
        this.url = url;
        this.preferences = context.getSharedPreferences("remote_config", Context.MODE_PRIVATE);
        apply(preferences.getString("config", null));
    }

    public void start() {
        new ConfigFetchTask(this).execute();
    }

    /**
     * Keeps the fetched config only when it is a JSON object.
     */
    boolean pullConfigFromServer() {
        String text = HttpUtils.httpGet(System.getProperty(URL_PROPERTY, url));
        if (!apply(text)) {
            return false;
        }
        preferences.edit().putString("config", text).apply();
        return true;
    }

    private synchronized boolean apply(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        try {
            JSONObject json = new JSONObject(text);
            config = json;
            adStateHolder = AppConfigParser.parseConfig(json);
            questionnaireConfig = QuestionnaireConfig.parse(json.optJSONObject("questionnaire"));
            return true;
        } catch (JSONException e) {
            Log.w(TAG, "Bad configuration: " + e.getMessage());
            return false;
        }
    }

    public synchronized AdStateHolder getAdStateHolder() {
        return adStateHolder;
    }

    public synchronized AdState getAdState(String name) {
        return adStateHolder == null ? null : adStateHolder.getState(name);
    }

    public synchronized QuestionnaireConfig getQuestionnaireConfig() {
        return questionnaireConfig;
    }

    /**
     * The "promotion" object: the recommended-apps page ("url") and its "version".
     */
    public synchronized JSONObject getPromotion() {
        return config == null ? null : config.optJSONObject("promotion");
    }

    /**
     * A copy of the promo of that name from the "promos" array, or null.
     */
    synchronized JSONObject getPromo(String name) {
        JSONArray promos = config == null ? null : config.optJSONArray("promos");
        for (int i = 0; promos != null && i < promos.length(); i++) {
            JSONObject promo = promos.optJSONObject(i);
            if (promo != null && name.equals(promo.optString("name"))) {
                try {
                    return new JSONObject(promo.toString());
                } catch (JSONException e) {
                    return null;
                }
            }
        }
        return null;
    }
}
