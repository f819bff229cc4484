// Stand-in for Google Analytics' HitBuilders (play-services-analytics, not served here): build the hit's
// parameter map that Tracker.send takes.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public final class HitBuilders {
    private HitBuilders() {
    }

    public static final class EventBuilder {
        private final Map<String, String> hit = new HashMap<String, String>();

        public EventBuilder() {
            hit.put("&t", "event");
        }

        public EventBuilder setCategory(String category) {
            hit.put("&ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            hit.put("&ea", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            hit.put("&el", label);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(hit);
        }
    }

    public static final class ScreenViewBuilder {
        private final Map<String, String> hit = new HashMap<String, String>();

        public ScreenViewBuilder() {
            hit.put("&t", "screenview");
        }

        /**
         * Google Analytics' ScreenViewBuilder has no such setter: there the screen name is set
         * with Tracker.setScreenName, under the same "&cd" key.
         */
        public ScreenViewBuilder setScreenName(String screenName) {
            hit.put("&cd", screenName);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(hit);
        }
    }
}
