/*
 * Delete-confirmation click handler: removes the bound tag, reloads the tag list, dismisses the
 * dialog, then logs an analytics event.
 */
package org.quadarix.gnotes.fragment;

import android.view.View;

import org.quadarix.gnotes.analytics.GoogleAnalyticsHelper;
import org.quadarix.gnotes.attachment.Tag2;
import org.quadarix.widget.GNotesDialog;

final class TagDeleteListener implements View.OnClickListener {
    final TagsEditFragment fragment;
    final Tag2 tag;
    final GNotesDialog dialog;

    TagDeleteListener(TagsEditFragment fragment, Tag2 tag, GNotesDialog dialog) {
        this.fragment = fragment;
        this.tag = tag;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        fragment.tagManager.removeTag(tag);
        // The reload runs before the dismissal, so the list is already current when the dialog
        // closes.
        fragment.loadTags();
        dialog.dismiss();
        GoogleAnalyticsHelper.sendEvent("Tag",
                "tags", "delete");
    }
}
