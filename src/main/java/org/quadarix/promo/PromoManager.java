package org.quadarix.promo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;

import org.json.JSONObject;
import org.quadarix.gnotes.R;
import org.quadarix.gnotes.analytics.PromoWrapper;

import java.util.HashSet;
import java.util.Set;

/**
 * Shows the promos of the remote config over the screens they name: a promo named after an
 * activity class (or "Class_1" to "Class_3") shows when that activity resumes, at most once a run
 * and never again once dismissed for good. A promo with a "url" shows that page, others show
 * "title" and "message"; "button1_text"/"button1_url" (with "action_view") and
 * "button2_text"/"button2_url" add buttons.
 */
public final class PromoManager {
    final ConfigSource configSource;
    PromoStore store;
    private Handler handler;
    private final Set<String> shown = new HashSet<String>();

    public PromoManager(ConfigSource configSource) {
        this.configSource = configSource;
    }

    public void init() {
        store = new PromoStore(configSource.context);
    }

    public void prepare() {
        handler = new Handler(Looper.getMainLooper());
    }

    public void start() {
        ((Application) configSource.context.getApplicationContext())
                .registerActivityLifecycleCallbacks(new ResumeCallbacks());
    }

    boolean tryShowPromo(String name, Activity activity) {
        JSONObject config = configSource.getPromo(name);
        if (config == null || shown.contains(name) || activity.isFinishing()) {
            return false;
        }
        JSONObject saved = store.load(name);
        if (!config.optBoolean("show", true) || (saved != null && !saved.optBoolean("show", true))) {
            return false;
        }
        shown.add(name);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (config.has("title")) {
            builder.setTitle(config.optString("title"));
        }
        if (config.has("button1_url")) {
            builder.setPositiveButton(config.optString("button1_text", activity.getString(android.R.string.ok)),
                    new ActionClickListener(this, config, activity));
        }
        if (config.has("button2_url")) {
            builder.setNeutralButton(config.optString("button2_text"),
                    new OpenUrlClickListener(this, config, "button2_url", activity));
        }
        builder.setNegativeButton(R.string.promo_dismiss, new DismissClickListener(this, config));

        String url = config.optString("url");
        if (TextUtils.isEmpty(url)) {
            builder.setMessage(config.optString("message"));
            builder.show();
        } else {
            WebView webView = new WebView(activity);
            builder.setView(webView);
            AlertDialog dialog = builder.create();
            webView.setWebViewClient(new PromoWebViewClient(this, dialog, config));
            webView.loadUrl(url);
        }
        PromoWrapper.logPromoEvent(activity, "show", name);
        return true;
    }

    private final class ResumeCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            handler.post(new ActivityPromoRunner(PromoManager.this,
                    new String[]{activity.getClass().getSimpleName()}, activity));
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
