package org.quadarix.gnotes.actionbar;

import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Finishes the activity when the done icon is tapped, without reading the tag text or calling the
 * callback.
 */
final class TagInputNavListener implements View.OnClickListener {
    final TagInputBar owner;
    final AppCompatActivity activity;
    TagInputNavListener(TagInputBar owner, AppCompatActivity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
