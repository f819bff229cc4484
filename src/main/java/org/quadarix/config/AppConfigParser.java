/*
 * Turns a JSON configuration object into an AdStateHolder. Top-level numbers and flags go straight
 * onto the holder, the "keywords" array becomes a set of non-empty strings, and each object in
 * "ad_configs" becomes an AdState keyed by its "name". Every read goes through JsonUtils, so a
 * missing or malformed key yields the stated fallback instead of an exception. Array entries that
 * cannot be read are skipped. Callers must pass a non-null object, because the helpers call
 * methods on it directly.
 */
package org.quadarix.config;

import android.text.TextUtils;

import com.google.android.gms.ads.AdSize;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.quadarix.ads.state.AdState;
import org.quadarix.ads.state.AdStateHolder;
import org.json.JSONArray;
import org.json.JSONObject;

public final class AppConfigParser {

    /**
     * When a key is absent or unreadable, the values are version 0, "free_days" 3,
     * "key_expired_time" 0 and "free_trial" true.
     */
    public static AdStateHolder parseConfig(final JSONObject jsonInfo) {
        AdStateHolder holder = new AdStateHolder();
        holder.setVersion(JsonUtils.getIntOrDefault(jsonInfo, "version", 0));
        holder.setMaxItems(JsonUtils.getIntOrDefault(jsonInfo, "free_days", 3));
        holder.setLastUpdate(JsonUtils.getLongOrZero(jsonInfo, "key_expired_time"));
        holder.setReady(JsonUtils.getBooleanOrDefault(jsonInfo, "free_trial", true));

        // The set drops duplicate keywords and leaves out empty strings and entries getStringAt
        // returns as null. A missing array gives an empty set, never null.
        Set<String> names = new HashSet<String>();
        JSONArray jsonWords = JsonUtils.optJsonArray(jsonInfo, "keywords");
        if (jsonWords != null && jsonWords.length() != 0) {
            int size = jsonWords.length();
            for (int i = 0; i < size; i++) {
                String item = JsonUtils.getStringAt(jsonWords, i);
                if (!TextUtils.isEmpty(item)) {
                    names.add(item);
                }
            }
        }
        holder.setNames(names);
        holder.setStates(parseAdConfigs(jsonInfo));
        return holder;
    }

    /**
     * A later entry with the same "name" replaces an earlier one, because HashMap.put overwrites.
     * Elements that are not objects come back null from getJsonObjectAt and are skipped.
     */
    private static Map<String, AdState> parseAdConfigs(final JSONObject jsonInfo) {
        Map<String, AdState> configs = new HashMap<String, AdState>();
        JSONArray jsonArray = JsonUtils.optJsonArray(jsonInfo, "ad_configs");
        if (jsonArray != null && jsonArray.length() != 0) {
            int size = jsonArray.length();
            for (int i = 0; i < size; i++) {
                JSONObject jsonObject = JsonUtils.getJsonObjectAt(jsonArray, i);
                if (jsonObject == null) {
                    continue;
                }
                AdState star = new AdState();
                String unitId = JsonUtils.getStringOrDefault(jsonObject, "name", null);
                // An entry without a non-empty "name" is discarded, since the name is the map key.
                // An explicit JSON null name also lands here, because getStringOrDefault returns
                // null for it.
                if (TextUtils.isEmpty(unitId)) {
                    star = null;
                } else {
                    star.setAdUnitId(unitId);
                    star.setRetryCount(JsonUtils.getIntOrDefault(jsonObject, "version", 1));
                    star.setEnabled(JsonUtils.getBooleanOrDefault(jsonObject, "enable", true));
                    star.setLoaded(JsonUtils.getBooleanOrDefault(jsonObject, "close", false));
                    star.setTimestamp(JsonUtils.getLongOrZero(jsonObject, "period"));
                    star.setCount(JsonUtils.getIntOrDefault(jsonObject, "project", 0));
                    star.setTitle(JsonUtils.getStringOrDefault(jsonObject, "unitID", null));
                    AdSize adSize = null;
                    // A size is built only when both keys exist; otherwise the state gets a null
                    // size. The -1 and -2 fallbacks apply only if a key exists but cannot be read
                    // as an int.
                    if (jsonObject.has("width") && jsonObject.has("height")) {
                        int width = JsonUtils.getIntOrDefault(jsonObject, "width", -1);
                        int height = JsonUtils.getIntOrDefault(jsonObject, "height", -2);
                        adSize = new AdSize(width, height);
                    }
                    star.setInterstitial(adSize);
                    star.setKeys(parseBlockChannels(jsonObject));
                    star.setTags(parseAllowChannels(jsonObject));
                }
                if (star != null) {
                    configs.put(star.getAdUnitId(), star);
                }
            }
        }
        return configs;
    }

    /**
     * A missing "blockChannel" gives an empty set rather than null; non-empty strings are
     * collected without duplicates.
     */
    private static Set<String> parseBlockChannels(final JSONObject jsonAd) {
        Set<String> strings = new HashSet<String>();
        JSONArray jsonChannels = JsonUtils.optJsonArray(jsonAd, "blockChannel");
        if (jsonChannels != null) {
            int size = jsonChannels.length();
            for (int i = 0; i < size; i++) {
                String item = JsonUtils.getStringAt(jsonChannels, i);
                if (!TextUtils.isEmpty(item)) {
                    strings.add(item);
                }
            }
        }
        return strings;
    }

    /**
     * Works the same way as parseBlockChannels, but reads "allowChannel".
     */
    private static Set<String> parseAllowChannels(final JSONObject jsonAd) {
        Set<String> strings = new HashSet<String>();
        JSONArray jsonChannels = JsonUtils.optJsonArray(jsonAd, "allowChannel");
        if (jsonChannels != null) {
            int size = jsonChannels.length();
            for (int i = 0; i < size; i++) {
                String item = JsonUtils.getStringAt(jsonChannels, i);
                if (!TextUtils.isEmpty(item)) {
                    strings.add(item);
                }
            }
        }
        return strings;
    }
}
