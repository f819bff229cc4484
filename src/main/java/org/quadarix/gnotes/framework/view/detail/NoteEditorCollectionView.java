/*
 * RecyclerView that shows a note's editable detail rows. init must run before setData or any
 * adapter use. It installs the layout manager and a NoteDetailAdapter whose listeners each hold
 * this view. setData then hands a DetailModel to the adapter. The view also keeps focus in step
 * with scrolling and resizing: a child scrolled fully out of view loses focus, and a shrinking
 * resize scrolls the focused child back into sight.
 */
package org.quadarix.gnotes.framework.view.detail;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import org.quadarix.gnotes.framework.model.detail.DetailModel;
import org.quadarix.gnotes.util.SystemUtils;
import org.quadarix.gnotes.util.ViewUtils;

public class NoteEditorCollectionView extends RecyclerView {

    static final String TAG = NoteEditorCollectionView.class.getSimpleName();

    AppCompatActivity activity;

    /**
     * Set in init from SystemUtils.getActionBarHeight.
     */
    int screenHeight;

    NoteDetailAdapter adapter;

    DetailEditorCallback callback;

    public NoteEditorCollectionView(Context context) {
        this(context, null);
    }

    public NoteEditorCollectionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoteEditorCollectionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public final NoteDetailAdapter getEditorAdapter() {
        return adapter;
    }

    /**
     * Narrows the return type to NoteDetailAdapter; returns null until init has run.
     */
    @Override
    public NoteDetailAdapter getAdapter() {
        return adapter;
    }

    public final void init(AppCompatActivity activity, DetailEditorCallback callback) {
        this.activity = activity;
        this.callback = callback;

        screenHeight = SystemUtils.getActionBarHeight(this.activity);

        // A layout manager, seven listeners and the adapter all receive this view, so they can
        // reach the activity and callback stored just above.
        setLayoutManager(new NoteEditorLayoutManager(this, activity));

        setHasFixedSize(true);

        adapter = new NoteDetailAdapter(this.activity, this);
        // Stable ids must be set before setAdapter, because RecyclerView rejects the change once
        // the adapter has observers.
        adapter.setHasStableIds(true);
        adapter.setItemClickListener(new DetailItemClickListener(this));
        adapter.setItemActionListener(new DetailEventListener(this));
        adapter.setAttachmentData(new AttachmentActionListener(this));
        adapter.setContactsClickListener(new ContactsClickListener(this));
        adapter.setAutoLinkListener(new AutoLinkListener(this));
        adapter.setEditHistoryListener(new EditHistoryListener(this));
        adapter.setAdsClickListener(new AdsCloseClickListener(this));

        setAdapter(adapter);
    }

    /**
     * Throws NullPointerException if init has not created the adapter yet.
     */
    public final void setData(DetailModel model) {
        adapter.loadItems(model);
    }

    @Override
    public void onScrollStateChanged(int state) {
        // Acts when a drag starts and when scrolling settles. Focus is cleared only if the focused
        // view lies wholly above or below this view on screen. Example: with this view spanning
        // 200 to 1000, a focus ending at 180 loses focus; one spanning 150 to 250 keeps it.
        if (SCROLL_STATE_DRAGGING == state
                || state == SCROLL_STATE_IDLE) {
            View focus = activity.getCurrentFocus();
            if (focus != null) {
                Rect focusRect = ViewUtils.getBoundsOnScreen(focus);
                Rect viewRect = ViewUtils.getBoundsOnScreen(this);
                if (focusRect.bottom <= viewRect.top
                        || focusRect.top >= viewRect.bottom) {
                    focus.clearFocus();
                }
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        View v = getFocusedChild();
        if (v != null) {
            // the view shrank below the focused child: scroll it back into sight
            if ((h - oldh) < 0 && v.getTop() > h) {
                int scrollHeight = v.getHeight() > h ? (v.getTop() - h) : (v.getBottom() - h);
                scrollBy(0, scrollHeight);
                // Focus is requested again after the scroll so the child keeps it.
                v.requestFocus();
            }
        }
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
        // Reports to this view's own focus listener a loss for the direct child, then a gain for
        // the focused view. When they are the same view it receives false then true.
        if (this.getOnFocusChangeListener() != null) {
            this.getOnFocusChangeListener().onFocusChange(child, false);
            this.getOnFocusChangeListener().onFocusChange(focused, true);
        }
    }

    public final void focusItem(String clickableAtTags) {
        // Only forwards the tag string to the editor callback set in init; no focus changes here.
        callback.onContactsInsert(clickableAtTags);
    }
}
