/*
 * A list adapter with three layouts. A header goes at position 0 when the base class reports one.
 * Every other row uses either the title-and-content binder or the title-only binder, chosen by the
 * showContent flag from the last cursor setData call. The binder registered for that type creates
 * and binds the row.
 */
package org.quadarix.widget.noteList;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.quadarix.gnotes.adapter.note.NoteItem;
import org.quadarix.gnotes.adapter.viewBinder.ItemBinder;
import org.quadarix.widget.noteList.viewBinder.ListNoteContentViewBinder;
import org.quadarix.widget.noteList.viewBinder.ListNoteHeaderViewBinder;
import org.quadarix.widget.noteList.viewBinder.ListNoteTitleViewBinder;

public class NoteListAdapter extends NoteListBaseAdapter {

  public class ViewType {
    public final static int HEADER = 0;
    public final static int TEXT_TITLE_NOTE = 1;
    public final static int TEXT_TITLE = 2;
  }

  private SparseArray<ItemBinder<NoteItem>> mBinders = new SparseArray<ItemBinder<NoteItem>>();

  @SuppressWarnings("unchecked")
  public NoteListAdapter(Context context, NoteListCollectionView view) {
    super(context);
    mBinders.put(ViewType.HEADER, new ListNoteHeaderViewBinder(this));
    mBinders.put(ViewType.TEXT_TITLE_NOTE, new ListNoteContentViewBinder(this, view));
    mBinders.put(ViewType.TEXT_TITLE, new ListNoteTitleViewBinder(this));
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
  }

  @Override
  public int getItemViewType(int position) {
    if (hasHeader() && position == 0) {
      return ViewType.HEADER;
    } else {
      // One flag switches the layout of every row at once; setData always sends a notify, so rows
      // rebind with the new type.
      if (mShowContent) {
        return ViewType.TEXT_TITLE_NOTE;
      } else {
        return ViewType.TEXT_TITLE;
      }
    }
  }
}
