/*
 * Backs the pager with a list of attachments: each position creates an ImageFragment carrying only
 * the attachment id, and setItems swaps the list and notifies the pager. getItemPosition looks the
 * page object up in the list and returns POSITION_NONE when it is absent, which makes the pager
 * recreate that page.
 */
package org.quadarix.gnotes.imagebrowser;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import org.quadarix.gnotes.attachment.Attachment2;

final class ImagePagerAdapter extends ImagePagerBase {
    final ExpandImageActivity activity;
    private List<Attachment2> items = new ArrayList<Attachment2>();

    @Override
    public final Fragment getItem(int position) {
        Attachment2 note = getItemAt(position);
        // Out-of-range positions give null instead of a fragment.
        return (note == null) ? null : ImageFragment.newInstance(note.attachmentId);
    }

    public ImagePagerAdapter(ExpandImageActivity activity, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.activity = activity;
    }

    public final void setItems(List<Attachment2> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public final int getItemPosition(Object object) {
        int index = items.indexOf(object);

        if (index < 0)
            return POSITION_NONE;

        return index;
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    public final Attachment2 getItemAt(int index) {
        // Bounds-checked, so the listeners get null rather than an exception for a stale index.
        if (index < 0 || index >= items.size()) {
            return null;
        }
        return items.get(index);
    }

    public final Attachment2 findItemById(long id) {
        Attachment2 attachment = null;
        for (Attachment2 item : items) {
            if (item.attachmentId == id) {
                attachment = item;
                break;
            }
        }
        return attachment;
    }
}
