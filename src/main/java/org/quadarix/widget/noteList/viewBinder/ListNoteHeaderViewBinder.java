/*
 * Builds the list's header row. createViewHolder inflates a container, places the adapter's head
 * view layout inside its placeholder, and has the head view bind to that inflated view. All header
 * content is set up once at creation, so bindView does nothing per position. The header view comes
 * from the adapter at each holder creation.
 */
package org.quadarix.widget.noteList.viewBinder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.adapter.ItemClickListener;
import org.quadarix.gnotes.adapter.ValueCallback;
import org.quadarix.gnotes.adapter.note.NoteItem;
import org.quadarix.gnotes.adapter.viewBinder.ItemBinder;
import org.quadarix.widget.noteList.NoteListBaseAdapter;
import org.quadarix.widget.noteList.headView.HeadViewBase;

public class ListNoteHeaderViewBinder implements ItemBinder<NoteItem> {

    private NoteListBaseAdapter mAdapter;

    public ListNoteHeaderViewBinder(NoteListBaseAdapter adapter) {
        this.mAdapter = adapter;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        HeadViewBase headView = mAdapter.getHeadView();
        View view = inflater.inflate(R.layout.list_header_layout, parent, false);
        ViewGroup placeHolder = (ViewGroup) view.findViewById(R.id.ad_place_holder);
        // Inflated without a parent so that it can be added to the placeholder by hand. Clearing
        // the placeholder first leaves only this head view inside it.
        View headerView = inflater.inflate(headView.getLayoutRes(), null);
        placeHolder.removeAllViews();
        placeHolder.addView(headerView);
        headView.bindView(headerView);
        RecyclerView.ViewHolder holder = new ListNoteHeaderViewHolder(view);
        return holder;
    }

    @Override
    public void bindView(RecyclerView.ViewHolder holder, int position, NoteItem item, ItemClickListener<NoteItem> itemClickListener, ValueCallback<NoteItem> longClickListener) {

    }

    @Override
    public long getItemId(int position) {
        return -1000110;
    }
}
