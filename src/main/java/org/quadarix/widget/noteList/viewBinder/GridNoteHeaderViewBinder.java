/*
 * Builds the single header row of the note grid by inflating a shared header frame and placing the
 * adapter's current head view inside its placeholder. The head view is inflated and bound once per
 * view holder, so later binds do nothing and the row has no selection state.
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

public class GridNoteHeaderViewBinder extends GridNoteViewBinderBase implements ItemBinder<NoteItem> {
    public GridNoteHeaderViewBinder(NoteListBaseAdapter adapter) {
        super(adapter);
    }

    /**
     * The id is a fixed constant for any position, so the header keeps the same stable id wherever
     * it sits.
     */
    @Override
    public long getItemId(int position) {
        return -1000111L;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        HeadViewBase headViewBase = mAdapter.getHeadView();

        View headView = inflater.inflate(R.layout.grid_header_layout, parent, false);
        ViewGroup placeHolder = (ViewGroup) headView.findViewById(R.id.ad_place_holder);
        // Inflated with no parent, so its root layout_ attributes are not applied and addView
        // below gives it the placeholder's default layout params.
        View headRootView = inflater.inflate(headViewBase.getLayoutRes(), null);
        placeHolder.removeAllViews();
        placeHolder.addView(headRootView);
        headViewBase.bindView(headRootView);

        return new GridNoteHeaderViewHolder(headView);
    }

    @Override
    public void bindView(RecyclerView.ViewHolder holder,
                         int position,
                         NoteItem item,
                         ItemClickListener<NoteItem> itemClickListener,
                         ValueCallback<NoteItem> itemLongClickListener) {

    }

    @Override
    protected void setSelectionView(GridNoteViewHolder holder, String sid) {

    }
}
