package org.quadarix.gnotes.fragment;

import android.view.View;

import org.quadarix.gnotes.adapter.ItemClickListener;
import org.quadarix.gnotes.attachment.Tag2;

/**
 * Tapping a tag row opens its edit dialog; the row tag must be a Tag2.
 */
final class TagsEditItemClickListener implements ItemClickListener {
    final TagsEditFragment fragment;

    TagsEditItemClickListener(TagsEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(View view, Object tag, int position) {
        TagsEditFragment.showEditTagDialog(fragment, (Tag2) tag);
    }
}
