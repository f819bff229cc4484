/*
 * Holds the questionnaire switch and page address read once from a JSON object; instances cannot
 * change after parsing.
 */
package org.quadarix.config;

import org.json.JSONObject;

/**
 * The questionnaire entry of the remote config: whether the list shows its card, and the page it
 * opens.
 */
public final class QuestionnaireConfig {

    private final boolean enabled;
    private final String url;

    private QuestionnaireConfig(boolean enabled, String url) {
        this.enabled = enabled;
        this.url = url;
    }

    /** Null for a missing entry. */
    public static QuestionnaireConfig parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        // A missing "enable" gives false and a missing "url" gives null, so an enabled entry can
        // still have no page.
        return new QuestionnaireConfig(JsonUtils.getBooleanOrDefault(json, "enable", false),
                JsonUtils.getStringOrDefault(json, "url", null));
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getUrl() {
        return url;
    }
}
