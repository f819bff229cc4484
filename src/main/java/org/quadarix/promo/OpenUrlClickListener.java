/*
 * Dialog button handler that opens, with the standard view action, the URL stored in the promo
 * config under the key given at construction.
 */
package org.quadarix.promo;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

final class OpenUrlClickListener implements DialogInterface.OnClickListener {
    final PromoManager manager;
    final JSONObject config;
    final String key;
    final Activity activity;

    OpenUrlClickListener(PromoManager p, JSONObject c, String k, Activity a) {
        this.manager = p;
        this.config = c;
        this.key = k;
        this.activity = a;
    }

    @Override
    public final void onClick(DialogInterface arg0, int arg1) {
        try {
            // The entry is chosen by key, so the same class serves any button whose URL sits under
            // its own key. A missing key or no app for the intent makes the click do nothing.
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(config
                    .getString(key)));
            activity.startActivity(intent);
        } catch (JSONException e1) {
        } catch (ActivityNotFoundException e2) {
        }

    }

}
