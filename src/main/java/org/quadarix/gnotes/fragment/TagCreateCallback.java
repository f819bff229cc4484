/*
 * Tag dialog callback for creating a tag. Saving creates the tag under the current account,
 * reloads the tag list and logs an analytics event. The delete callback does nothing.
 */
package org.quadarix.gnotes.fragment;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.analytics.GoogleAnalyticsHelper;
import org.quadarix.gnotes.dialog.TagEditListener;

final class TagCreateCallback implements TagEditListener {
    final TagsEditFragment fragment;

    TagCreateCallback(TagsEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onSave(String s) {
        // The name is passed on as given; no empty-name or duplicate check happens here.
        fragment.tagManager
                .createTag(s, GNotesApplication.getInstance().getAccountId());
        fragment.loadTags();
        GoogleAnalyticsHelper.sendEvent("Tag",
                "tags", "create");
    }

    @Override
    public final void onDelete() {
    }
}
