/*
 * Dialog button handler that opens the promo's button1_url. It uses the intent action from the
 * config's action_view entry, or the standard view action when that entry is absent.
 */
package org.quadarix.promo;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

final class ActionClickListener implements DialogInterface.OnClickListener {
    final PromoManager manager;
    final JSONObject config;
    final Activity activity;

    ActionClickListener(PromoManager p, JSONObject c, Activity a) {
        this.manager = p;
        this.config = c;
        this.activity = a;
    }

    @Override
    public final void onClick(DialogInterface arg0, int arg1) {
        try {
            // Used when the config has no action_view key.
            String actionView = "android.intent.action.VIEW";
            if (config.has("action_view")) {
                actionView = config.getString("action_view");
            }
            Intent intent = new Intent(actionView, Uri.parse(config
                    .getString("button1_url")));
            // If button1_url is missing, the JSONException is swallowed. If no app handles the
            // intent, ActivityNotFoundException is swallowed. Either way the click does nothing.
            activity.startActivity(intent);
        } catch (JSONException e) {
        } catch (ActivityNotFoundException e) {
        }
    }

}
