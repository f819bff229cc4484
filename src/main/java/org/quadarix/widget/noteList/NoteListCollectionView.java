/*
 * A RecyclerView for notes that switches between a grid and a single-column list, with an optional
 * full-width header at adapter position 0 and a separate empty view. On each measure it asks the
 * adapter for a column count based on the measured width. It pushes that count into both the
 * cached grid layout manager and the spacing decoration, so span sizes and offsets agree.
 * changeLayerStyle swaps the layout manager, decoration and adapter, then reapplies the stored
 * click, long-click and selection callbacks to the current adapter. Every adapter change or data
 * push runs the empty observer, which hides the empty view at once but shows it only after a 60 ms
 * delay.
 */
package org.quadarix.widget.noteList;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.adapter.ItemClickListener;
import org.quadarix.gnotes.adapter.ValueCallback;
import org.quadarix.gnotes.adapter.note.NoteItem;
import org.quadarix.gnotes.util.ViewUtils;
import org.quadarix.widget.noteList.headView.HeadViewBase;

public class NoteListCollectionView extends RecyclerView {

    NoteListCollectionView.CollectionGridLayoutManager mGridLayoutManager;
    private static final int DEFAULT_SPAN_COUNT = 2;
    private LayerStyle mCurrentLayerStyle = LayerStyle.GRID;
    private GridSpacingItemDecoration mItemDecoration;
    /**
     * The last posted show-empty runnable, kept so that a later visibility change can cancel it
     * before it fires.
     */
    private ShowEmptyViewAction showEmptyViewAction;

    View mEmptyView;
    private ItemClickListener<NoteItem> mItemClickListener;
    private ValueCallback<NoteItem> mItemLongClickListener;
    private IMultiSelectable.Callback mSelectableCallback;

    public NoteListCollectionView(Context context) {
        super(context);
        init();
    }

    public NoteListCollectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NoteListCollectionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Starts in grid mode with the same cached layout manager and decoration that changeLayerStyle
     * reuses when switching back to GRID. Item change animations are turned off.
     */
    private void init() {
        setLayoutManager(getGridLayoutManager());
        addItemDecoration(getItemDecoration());
        setHasFixedSize(true);
        setAdapter(new NoteGridAdapter(getContext()));
        setItemAnimator(null);
    }

    public void release() {
        getAdapter().release();
    }

    /**
     * Every adapter-specific call in this class goes through this cast, so the adapter must be a
     * NoteListBaseAdapter; any other adapter type fails with ClassCastException.
     */
    @Override
    public NoteListBaseAdapter getAdapter() {
        return (NoteListBaseAdapter) super.getAdapter();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(emptyObserver);
        }
        // Evaluates the empty state right away for the new adapter instead of waiting for its
        // first change notification.
        emptyObserver.onChanged();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        // The adapter derives columns from the measured pixel width. A result of zero or less
        // keeps the previous count, which starts at 2. The cached grid manager and decoration are
        // updated even while list mode is active.
        int spanCount = getAdapter().measureItemSpanCount(getMeasuredWidth());
        if (spanCount > 0){
            getGridLayoutManager().setSpanCount(spanCount);
            getItemDecoration().spanCount = spanCount;
        }
    }

    public void setEmptyView(View emptyView) {
        mEmptyView = emptyView;
    }

    public void setItemClickListener(ItemClickListener<NoteItem> itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    public void setItemLongClickListener(ValueCallback<NoteItem> itemLongClickListener) {
        this.mItemLongClickListener = itemLongClickListener;
    }

    public void setSelectableCallback(IMultiSelectable.Callback callback) {
        mSelectableCallback = callback;
    }

    private CollectionGridLayoutManager getGridLayoutManager() {
        if (mGridLayoutManager == null) {
            mGridLayoutManager = new CollectionGridLayoutManager(getContext(), DEFAULT_SPAN_COUNT);
            // Built once and reused for every switch back to grid. With a header, position 0 spans
            // the whole row: with 3 columns the header takes 3 spans and each note takes 1.
            // Without a header every item takes 1.
            mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (getAdapter().hasHeader()) {
                        return position == 0 ? mGridLayoutManager.getSpanCount() : 1;
                    }
                    return 1;
                }
            });
        }
        return mGridLayoutManager;
    }

    private GridSpacingItemDecoration getItemDecoration(){
        if (mItemDecoration == null){
            // Spacing comes from the grid_space dimension in pixels, with edge spacing on. The
            // span count starts at the default and is overwritten in onMeasure.
            mItemDecoration = new GridSpacingItemDecoration(DEFAULT_SPAN_COUNT,
                    getContext().getResources().getDimensionPixelSize(R.dimen.grid_space), true);
        }
        return mItemDecoration;
    }

    /*--------------------header view------------------------------*/
    public void setHeadView(HeadViewBase headView) {
        getAdapter().setHeadView(headView);
    }

    /*----------------------- layout change -------------------------*/
    public void changeLayerStyle(LayerStyle style) {
        // Only a real style change rebuilds the layout, decoration and adapter. Any style other
        // than GRID is treated as LIST.
        if (style == LayerStyle.GRID) {
            if (mCurrentLayerStyle != style) {
                setLayoutManager(getGridLayoutManager());
                addItemDecoration(getItemDecoration());
                setHasFixedSize(true);
                // A new adapter instance is created on each switch, and nothing here passes the
                // previous adapter's data to it. Callers must push data again through
                // notifyDataChanged.
                setAdapter(new NoteGridAdapter(getContext()));
                mCurrentLayerStyle = LayerStyle.GRID;
            }
        } else {
            if (mCurrentLayerStyle != style) {
                // List mode drops the grid spacing decoration; switching back re-adds the same
                // instance.
                setLayoutManager(new LinearLayoutManager(getContext()));
                setAdapter(new NoteListAdapter(getContext(), this));
                mCurrentLayerStyle = LayerStyle.LIST;
                if (mItemDecoration != null) {
                    removeItemDecoration(mItemDecoration);
                }
            }
        }
        // Applied on every call, even when the style is unchanged, so the current adapter always
        // carries the latest listeners and selection callback. Any of these may be null if never
        // set.
        getAdapter().setOnItemClickListener(mItemClickListener);
        getAdapter().setOnItemLongClickListener(mItemLongClickListener);
        getAdapter().registerCallback(mSelectableCallback);
    }

    public void notifyDataChanged(Cursor cursor, int orderType, boolean isBackup, boolean backupExcutedCheck) {
        getAdapter().setData(cursor, orderType, isBackup, backupExcutedCheck);
        // The empty state is recomputed directly after the data swap rather than relying on the
        // adapter to raise a change notification.
        emptyObserver.onChanged();
    }

    public void notifyDataChanged(List<NoteItem> noteItems) {
        getAdapter().setData(noteItems);
        emptyObserver.onChanged();
    }

    /**
     * Only whole-data onChanged is handled. Range notifications such as inserts or removals fall
     * to AdapterDataObserver's empty defaults and leave the empty view as it was. Nothing happens
     * until an empty view has been set.
     */
    private final AdapterDataObserver emptyObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            final Adapter<?> adapter = getAdapter();
            if (adapter != null && mEmptyView != null) {
                if (adapter.getItemCount() == 0) {
                    setEmptyViewVisibility(VISIBLE);
                } else {
                    setEmptyViewVisibility(GONE);
                }
            }
        }
    };

    /**
     * Any pending delayed show is cancelled first. Hiding is immediate, while showing waits 60 ms.
     * If the data goes empty and then gains items within 60 ms, the queued show is removed and the
     * empty view never appears.
     */
    final void setEmptyViewVisibility(int visibility) {
        if (showEmptyViewAction != null) {
            removeCallbacks(showEmptyViewAction);
        }
        if (visibility == GONE) {
            ViewUtils.setVisibility(mEmptyView, GONE);
        } else {
            showEmptyViewAction = new ShowEmptyViewAction(mEmptyView, visibility);
            postDelayed(showEmptyViewAction, 60);
        }
    }

    public enum LayerStyle {GRID, LIST}

    class CollectionGridLayoutManager extends GridLayoutManager {

        public CollectionGridLayoutManager(Context context, int spanCount) {
            super(context, spanCount);
        }

        /**
         * If the first measure pass throws any exception, measuring is tried once more; an
         * exception from the second attempt reaches the caller.
         */
        @Override
        public void onMeasure(Recycler recycler, State state, int widthSpec, int heightSpec) {
            try {
                super.onMeasure(recycler, state, widthSpec, heightSpec);
            } catch (Exception e) {
                super.onMeasure(recycler, state, widthSpec, heightSpec);
            }
        }
    }

    class GridSpacingItemDecoration extends ItemDecoration {

        /**
         * The column count used for offsets; it is package-visible so onMeasure can keep it equal
         * to the layout manager's span count.
         */
        int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            int position = parent.getChildAdapterPosition(view); // item position

            // The full-width header gets side and top spacing but no bottom offset, and it is left
            // out of the column math below.
            if (position == 0 && getAdapter().hasHeader()) {
                outRect.left = spacing;
                outRect.right = spacing;
                outRect.top = spacing;
                return;
            }

            // A header shifts note positions by one: with a header and 2 columns, position 1 is
            // column 0 and position 2 is column 1.
            int column = (getAdapter().hasHeader() ? position - 1 : position) % spanCount; // item column

            if (includeEdge) {
                // Outer edges get the full spacing. With spacing 12 and 2 columns, column 0 gets
                // left 12 and right 6, and column 1 gets left 6 and right 12, leaving 12 px
                // between columns. Integer division rounds uneven splits down.
                outRect.left = spacing - column * spacing / spanCount;
                outRect.right = (column + 1) * spacing / spanCount;

                if (getAdapter().hasHeader()) {
                    // Only the first row of notes gets top spacing; later rows sit below the
                    // bottom spacing of the row above.
                    if (position - 1 < spanCount) {
                        outRect.top = spacing;
                    }
                } else if (position < spanCount) {
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges the outer sides get nothing: with spacing 12 and 2 columns, column
                // 0 gets left 0 and right 6, and column 1 gets left 6 and right 0. No bottom
                // spacing is set in this mode.
                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;
                if (getAdapter().hasHeader()) {
                    if (position - 1 < spanCount) {
                        outRect.top = spacing;
                    }
                } else if (position < spanCount) {
                    outRect.top = spacing;
                }
            }
        }
    }

    /**
     * Captures the view and visibility at post time, so a later setEmptyView call does not
     * redirect a show that is already queued.
     */
    class ShowEmptyViewAction implements Runnable {
        private View emptyView;
        private int visibility = GONE;

        ShowEmptyViewAction(View emptyView, int visibility) {
            this.emptyView = emptyView;
            this.visibility = visibility;
        }

        @Override
        public void run() {
            ViewUtils.setVisibility(emptyView, visibility);
        }
    }
}
