/*
 * Handles the preference toolbar's navigation click by setting result code 8 on the activity and
 * finishing it, so the calling screen receives that code.
 */
package org.quadarix.gnotes.actionbar;

import android.app.Activity;
import android.view.View;

final class PreferenceNavListener implements View.OnClickListener {
    final PreferenceBar owner;
    final Activity activity;
    PreferenceNavListener(PreferenceBar owner, Activity activity) {
        this.owner = owner;
        this.activity = activity;
    }
    
    @Override
    public void onClick(View view) {
        this.activity.setResult(8);
        this.activity.finish();
    }
}
