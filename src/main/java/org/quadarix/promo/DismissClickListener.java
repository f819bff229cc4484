/*
 * Dialog button handler that sets the promo config's show flag to false, saves the config through
 * the manager's store, and closes the dialog.
 */
package org.quadarix.promo;

import android.content.DialogInterface;

import org.json.JSONException;
import org.json.JSONObject;

final class DismissClickListener implements DialogInterface.OnClickListener {
    final PromoManager manager;
    final JSONObject config;

    DismissClickListener(PromoManager p, JSONObject c) {
        this.manager = p;
        this.config = c;
    }

    @Override
    public final void onClick(DialogInterface arg0, int arg1) {
        try {
            config.put("show", false);
            manager.store.save(config);
        } catch (JSONException e) {
        }
        // Outside the try block, so the dialog closes even when updating the config throws
        // JSONException.
        arg0.dismiss();
    }

}
