/*
 * A grid adapter that picks one of three binders per position. The header goes at position 0 when
 * the base class reports one. A note whose first attachment is a photo, paint or hand-writing gets
 * the picture layout, and every other note gets the text layout. The matching binder creates and
 * binds each view, and afterwards every non-header cell is forced to a fixed height.
 * measureItemSpanCount derives the column count from the width and raises that height to the
 * computed column width.
 */
package org.quadarix.widget.noteList;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.adapter.note.NoteItem;
import org.quadarix.gnotes.adapter.viewBinder.ItemBinder;
import org.quadarix.gnotes.attachment.Attachment2;
import org.quadarix.widget.noteList.viewBinder.GridNoteHeaderViewBinder;
import org.quadarix.widget.noteList.viewBinder.GridNotePictureViewBinder;
import org.quadarix.widget.noteList.viewBinder.GridNoteTextViewBinder;

public class NoteGridAdapter extends NoteListBaseAdapter {

  public class ViewType {
    public final static int TEXT = 0;
    public final static int PICTURE = 1;
    public final static int HEADER = 2;
  }

  /**
   * Keyed by the ViewType constants; onCreateViewHolder relies on every type from getItemViewType
   * having an entry here.
   */
  private SparseArray<ItemBinder<NoteItem>> mBinders = new SparseArray<ItemBinder<NoteItem>>();
  /**
   * Pixel sizes read from dimension resources in the constructor; afterwards columnHeight only
   * ever grows, in measureItemSpanCount.
   */
  private int defaultColumnWidth = 0;
  private int columnHeight = 0;
  private int columnSpace = 0;

  @SuppressWarnings("unchecked")
  public NoteGridAdapter(Context context) {
    super(context);
    mBinders.put(ViewType.TEXT, new GridNoteTextViewBinder(this));
    mBinders.put(ViewType.PICTURE, new GridNotePictureViewBinder(this));
    mBinders.put(ViewType.HEADER, new GridNoteHeaderViewBinder(this));
    defaultColumnWidth = context.getResources().getDimensionPixelSize(R.dimen.gridview_wide_width);
    columnHeight = context.getResources().getDimensionPixelSize(R.dimen.gridview_wide_height);
    columnSpace = context.getResources().getDimensionPixelSize(R.dimen.grid_space);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    ItemBinder<NoteItem> binder = mBinders.get(viewType);
    return binder.createViewHolder(LayoutInflater.from(parent.getContext()), parent);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    int viewType = getItemViewType(position);
    ItemBinder<NoteItem> binder = mBinders.get(viewType);
    if (binder != null) {
      binder.bindView(holder, position, getItem(position), mItemClickListener,
          mItemLongClickListener);
    }
    // Runs even when no binder was found, and replaces any layout params the binder set on the
    // item view.
    setItemColumnHeight(holder.itemView, viewType);
  }

  private void setItemColumnHeight(View v, int type) {
    // The header spans the full width and wraps its content; every other cell gets the fixed
    // columnHeight.
    if (type == ViewType.HEADER) {
      RecyclerView.LayoutParams lp =
          new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
              RecyclerView.LayoutParams.WRAP_CONTENT);
      v.setLayoutParams(lp);
    } else {
      RecyclerView.LayoutParams lp =
          new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
              columnHeight);
      v.setLayoutParams(lp);
    }
  }

  @Override
  public int getItemViewType(int position) {
    if (hasHeader() && position == 0) {
      return ViewType.HEADER;
    } else {
      NoteItem data = getItem(position);
      // Null covers the positions getItem cannot resolve, such as a closed cursor, and they fall
      // back to the text layout.
      if (data == null) {
        return ViewType.TEXT;
      } else if (data.attachments.isEmpty()) {
        return ViewType.TEXT;
      } else {
        // Only the first attachment decides the layout.
        Attachment2 attachment = data.attachments.get(0);
        switch (attachment.fileType) {
        case PHOTO:
        case PAINT:
        case HAND_WRITE:
          return ViewType.PICTURE;

        default:
          return ViewType.TEXT;
        }
      }
    }
  }

  @Override
  public int measureItemSpanCount(int w) {
    // There are never fewer than two columns. Example: with w 1000, defaultColumnWidth 300 and
    // columnSpace 10 the count is 3, and each column is (1000 - 4*10)/3 = 320 px. columnHeight
    // becomes 320 only if it was smaller, so a later narrower width keeps the taller cells.
    int count = Math.max(2, w / defaultColumnWidth);
    columnHeight = Math.max(calculateColumnHeight(w, count), columnHeight);
    return count;
  }

  private int calculateColumnHeight(int w, int spanCount) {
    // Removes spanCount + 1 gaps, one on each side and one between each pair of columns, then
    // splits the rest evenly; integer division drops the remainder.
    int odd = w - (spanCount + 1) * columnSpace;
    return odd / spanCount;
  }
}
