/*
 * Add button handler that opens the create-tag dialog only when the pro manager's tag limit check
 * passes for the activity.
 */
package org.quadarix.gnotes.fragment;

import android.view.View;

import org.quadarix.gnotes.password.ProDialogManager;

final class TagsEditAddListener implements View.OnClickListener {
    final TagsEditFragment fragment;

    TagsEditAddListener(TagsEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view2) {
        if (ProDialogManager.getInstance().checkTagLimit(fragment.activity)) {
            TagsEditFragment.showCreateTagDialog(fragment);
        }
    }
}
