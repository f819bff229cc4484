/*
 * Shows one ordinary folder row in FolderAdapter: a state icon, the title, an emptied count and a
 * drag handle. The views are looked up once in the constructor, and bind refills them each time
 * the holder is reused.
 */
package org.quadarix.gnotes.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.adapter.item.ItemState;
import org.quadarix.gnotes.lock.AppLock;
import org.quadarix.widget.IconTextView;

final class NormalFolderViewHolder extends RecyclerView.ViewHolder {
    final FolderAdapter adapter;
    private IconTextView iconView;
    private TextView nameView;
    private TextView countView;
    private IconTextView dragIcon;

    public NormalFolderViewHolder(FolderAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        iconView = (IconTextView) itemView.findViewById(R.id.icon_left);
        nameView = (TextView) itemView.findViewById(R.id.text_name);
        countView = (TextView) itemView.findViewById(R.id.folder_count);
        dragIcon = (IconTextView) itemView.findViewById(R.id.drag_icon);
    }

    /**
     * A pinned folder gets a locked or an unlocked icon, depending on whether AppLock reports the
     * folder's time value as unlocked. An unpinned folder gets the plain folder icon.
     */
    public final void bind(ItemState rsc) {
        if (rsc.isPinned()) {
            if (AppLock.getInstance().isNoteUnlocked(rsc.getTime())) {
                iconView.setText(R.string.ic_svg_folder_unlocked);
            } else {
                iconView.setText(R.string.ic_svg_folder_locked);
            }
        } else {
            iconView.setText(R.string.ic_svg_folder_normal);
        }
        nameView.setText(rsc.getTitle());
        // The count text is cleared so a recycled row shows no count.
        countView.setText("");
        // A new touch listener replaces the old one on every bind, so a drag always reports this
        // holder.
        dragIcon.setOnTouchListener(new FolderTouchListener(this));
    }
}
