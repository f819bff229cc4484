/*
 * Back control click handler that defers to the activity's onBackPressed.
 */
package org.quadarix.gnotes.fragment;

import android.view.View;

final class TagsEditBackListener implements View.OnClickListener {
    final TagsEditFragment fragment;

    TagsEditBackListener(TagsEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.activity.onBackPressed();
    }
}
