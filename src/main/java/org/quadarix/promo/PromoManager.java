/*
 * Works in three steps that must come in order: init creates the store and a main-thread Handler,
 * prepare copies the config's promos into the store, and start registers for activity callbacks.
 * From then on, each resumed activity posts an ActivityPromoRunner with its simple class name, and
 * tryShowPromo builds the dialog. Whether a promo may show is decided by its stored show flag and
 * by the in-memory shown set, which lives only as long as this object.
 */
package org.quadarix.promo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the promos of the remote config on the screens they name (a screen's class name, or that
 * name with _1 to _3): a dialog with the promo's title and message, or its page once loaded; each
 * promo at most once a run, and never again once dismissed.
 */
public final class PromoManager implements Application.ActivityLifecycleCallbacks {

    final ConfigSource source;
    /**
     * Null until init is called, so prepare and tryShowPromo need init to have run first.
     */
    PromoStore store;
    /**
     * Posting through the main looper runs the promo only after the resume callback has returned.
     */
    private Handler handler;
    /**
     * Names shown since this object was created; it is never cleared, which gives the once-a-run
     * rule.
     */
    private final Set<String> shown = new HashSet<String>();

    public PromoManager(ConfigSource source) {
        this.source = source;
    }

    public void init() {
        store = new PromoStore(source.getContext());
        handler = new Handler(Looper.getMainLooper());
    }

    /** Takes the promos of the kept config into the store, keeping show=false where it was set. */
    public void prepare() {
        JSONArray promos = source.getPromos();
        for (int i = 0; i < promos.length(); i++) {
            JSONObject config = promos.optJSONObject(i);
            // Promos without a name are skipped, since the name is their key in the store.
            if (config == null || TextUtils.isEmpty(config.optString("name"))) {
                continue;
            }
            JSONObject kept = store.load(config.optString("name"));
            try {
                // A missing show key counts as true, so only an explicit false is carried over;
                // every other field comes from the new config.
                if (kept != null && !kept.optBoolean("show", true)) {
                    config.put("show", false);
                }
            } catch (JSONException e) {
                // If put fails, the promo is not saved and any earlier stored copy stays.
                continue;
            }
            store.save(config);
        }
    }

    /** From now on each screen coming to the front is offered its promo. */
    public void start() {
        ((Application) source.getContext().getApplicationContext())
                .registerActivityLifecycleCallbacks(this);
    }

    /** False when there is no such promo to show now. */
    boolean tryShowPromo(String name, Activity activity) {
        JSONObject config = store.load(name);
        // A finishing activity is skipped so no dialog is attached to a screen that is closing.
        if (config == null || !config.optBoolean("show", true) || shown.contains(name)
                || activity.isFinishing()) {
            return false;
        }
        // The name is marked before the dialog is built, so a later resume in this run skips it
        // even if the page never shows.
        shown.add(name);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(config.optString("title"))
                .setMessage(config.optString("message"));
        if (config.has("button1_url")) {
            // The first button needs button1_url; without a button1 label it falls back to the
            // platform OK text.
            builder.setPositiveButton(config.optString("button1", activity.getString(android.R.string.ok)),
                    new ActionClickListener(this, config, activity));
        }
        if (config.has("button2_url")) {
            builder.setNeutralButton(config.optString("button2"),
                    new OpenUrlClickListener(this, config, "button2_url", activity));
        }
        // Cancel is always offered, whatever else the config holds.
        builder.setNegativeButton(android.R.string.cancel, new DismissClickListener(this, config));
        if (config.has("page_url")) {
            WebView page = new WebView(activity);
            // The dialog is only created, not shown here; it is handed to PromoWebViewClient along
            // with the config.
            AlertDialog dialog = builder.setView(page).create();
            page.setWebViewClient(new PromoWebViewClient(this, dialog, config));
            page.loadUrl(config.optString("page_url"));
        } else {
            builder.show();
        }
        return true;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // getSimpleName drops the package, so promo configs name screens by bare class name.
        handler.post(new ActivityPromoRunner(this,
                new String[]{activity.getClass().getSimpleName()}, activity));
    }

    /**
     * Only resume matters; the other callbacks are required by the interface and do nothing.
     */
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
