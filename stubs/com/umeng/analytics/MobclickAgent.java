// Stand-in for the analytics agent the code named com.k.a.f; by its three calls (resume, pause, event with a map)
// Umeng's MobclickAgent (not served here). A no-op; nothing is sent.
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public final class MobclickAgent {
    private MobclickAgent() {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
    }
}
