// Stand-in for Google Analytics' Tracker (play-services-analytics, not served here): a no-op; hits go nowhere.
package com.google.android.gms.analytics;

import java.util.Map;

public final class Tracker {
    Tracker() {
    }

    public void send(Map<String, String> hit) {
    }
}
