/*
 * Draws a folder row in the drawer from a tree node whose data is a Folder2. The folder's row id
 * and lock state pick the left icon, and its count fills the right text. The node's checked flag
 * picks the selected or normal theme colors, and taps go to the item listener through
 * FolderItemClickListener.
 */
package org.quadarix.gnotes.adapter.viewBinder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.adapter.ItemClickListener;
import org.quadarix.gnotes.adapter.ValueCallback;
import org.quadarix.gnotes.adapter.holder.SimpleItemHolder;
import org.quadarix.gnotes.adapter.item.TreeNode;
import org.quadarix.gnotes.attachment.Folder2;
import org.quadarix.gnotes.lock.AppLock;
import org.quadarix.gnotes.ui.DrawerItemLayout;
import org.quadarix.gnotes.util.ThemeHelper;

public final class FolderItemBinder implements ItemBinder {

  public FolderItemBinder() {
  }

  @Override
  public void bindView(RecyclerView.ViewHolder holder, int pos, Object item,
      ItemClickListener listener, ValueCallback callback) {
    TreeNode node = (TreeNode) item;
    SimpleItemHolder simpleItemHolder = (SimpleItemHolder) holder;
    simpleItemHolder.itemView.setOnClickListener(
        new FolderItemClickListener(this, listener, node, pos));

    // The node data must be a Folder2, or this cast throws ClassCastException.
    Folder2 folder = (Folder2) node.getData();
    TextView folderIconText = simpleItemHolder.iconLeft;

    // Row ids 0, -1 and -2 map straight to the folder_all, folder_other and tag icons; any other
    // id is handled as a regular folder and checked for a lock.
    if (folder.rowId == 0L) {
      folderIconText.setText(R.string.ic_svg_folder_all);
    } else if (folder.rowId == -1L) {
      folderIconText.setText(R.string.ic_svg_folder_other);
    } else if (folder.rowId == -2L) {
      folderIconText.setText(R.string.ic_svg_tag);
    } else {
      // A locked folder shows the unlocked icon only while AppLock reports its row id as unlocked,
      // and the locked icon otherwise.
      if (folder.locked) {
        AppLock.getInstance();
        if (AppLock.isNoteUnlocked(folder.rowId)) {
          folderIconText.setText(R.string.ic_svg_folder_unlocked);
        } else {
          folderIconText.setText(R.string.ic_svg_folder_locked);
        }
      } else {
        folderIconText.setText(R.string.ic_svg_folder_normal);
      }
    }

    simpleItemHolder.nameText.setText(node.getTitle());
    // A count of 0 leaves the right side blank, while a count of 12 becomes "12" through string
    // concatenation.
    simpleItemHolder.rightText.setText(folder.count == 0 ? "" : "" + folder.count);

    // Each bind sets both the background and the text colors, so a recycled holder always shows
    // the current checked state.
    if (node.isChecked()) {
      Context context = simpleItemHolder.itemView.getContext();
      simpleItemHolder.itemView.setBackgroundColor(ThemeHelper.getItemSelectedColor(context));
      simpleItemHolder.iconLeft.setTextColor(ThemeHelper.getColorHighlight(simpleItemHolder.iconLeft.getContext()));
      simpleItemHolder.nameText.setTextColor(ThemeHelper.getColorHighlight(simpleItemHolder.iconLeft.getContext()));
    } else {
      Context context = simpleItemHolder.itemView.getContext();
      simpleItemHolder.itemView.setBackgroundResource(ThemeHelper.getItemForeground(context));
      simpleItemHolder.iconLeft.setTextColor(ThemeHelper.getIconColorListFolder(simpleItemHolder.iconLeft.getContext()));
      simpleItemHolder.nameText.setTextColor(ThemeHelper.getTextColorPrimary(simpleItemHolder.iconLeft.getContext()));
    }
  }

  @Override
  public long getItemId(int pos) {
    return 0;
  }

  @Override
  public RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
    View view = inflater.inflate(DrawerItemLayout.getLayout(), parent, false);
    return new SimpleItemHolder(view);
  }
}
