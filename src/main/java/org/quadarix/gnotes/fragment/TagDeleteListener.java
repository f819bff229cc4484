package org.quadarix.gnotes.fragment;

import android.view.View;

import org.quadarix.gnotes.analytics.GoogleAnalyticsHelper;
import org.quadarix.gnotes.model.Tag;
import org.quadarix.widget.GNotesDialog;

/**
 * Confirms deletion of one tag, then reloads the list and closes the dialog.
 */
final class TagDeleteListener implements View.OnClickListener {
    final TagsEditFragment fragment;
    final Tag tag;
    final GNotesDialog dialog;

    TagDeleteListener(TagsEditFragment fragment, Tag tag, GNotesDialog dialog) {
        this.fragment = fragment;
        this.tag = tag;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        fragment.tagManager.deleteTag(tag);
        fragment.loadTags();
        dialog.dismiss();
        GoogleAnalyticsHelper.sendEvent("Tag",
                "tags", "delete");
    }
}
