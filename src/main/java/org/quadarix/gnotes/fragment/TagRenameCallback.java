/*
 * Edit dialog callback for an existing tag: saving a changed name renames the tag in memory and
 * through the tag manager, and delete opens the delete confirmation.
 */
package org.quadarix.gnotes.fragment;

import android.text.TextUtils;

import org.quadarix.gnotes.analytics.GoogleAnalyticsHelper;
import org.quadarix.gnotes.dialog.TagEditListener;
import org.quadarix.gnotes.attachment.Tag2;

final class TagRenameCallback implements TagEditListener {
    final TagsEditFragment fragment;
    final Tag2 tag;

    TagRenameCallback(TagsEditFragment fragment, Tag2 tag) {
        this.fragment = fragment;
        this.tag = tag;
    }

    @Override
    public final void onSave(String value) {
        // The comparison is null-safe; an unchanged name saves nothing and sends no event.
        if (!TextUtils.equals(tag.getName(), value)) {
            int status = tag.getStatus();
            // Status 2 is rewritten as 1 and every other status is kept, so 2 is stored as 1 while
            // 0 stays 0.
            if (status == 2) {
                status = 1;
            }
            tag.setStatus(status);
            tag.setName(value);
            fragment.tagManager.updateTagStatus(tag.getId(), value, status);
            fragment.loadTags();
            GoogleAnalyticsHelper
                    .sendEvent("Tag", "tags", "rename");
        }
    }

    @Override
    public final void onDelete() {
        TagsEditFragment.showDeleteTagDialog(fragment, tag);
    }
}
