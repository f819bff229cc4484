package org.quadarix.widget.checklist;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.ArrayList;

import org.quadarix.widget.AutoLinkEditText;

public class WatcherEditText2 extends AutoLinkEditText {
    /**
     * Mirrors the watchers registered with the superclass so they can be detached and re-attached
     * around setText; null until the first add.
     */
    private ArrayList<TextWatcher> textWatchers = null;
    private BackKeyListener backKeyListener= null;
    private boolean touched = true;

    public WatcherEditText2(Context context) {
        super(context);
    }

    public WatcherEditText2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WatcherEditText2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public final void setBackKeyListener(BackKeyListener backKeyListener){
        this.backKeyListener = backKeyListener;
    }

    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        if (textWatchers == null) {
            textWatchers = new ArrayList<TextWatcher>();
        }
        this.textWatchers.add(watcher);
        super.addTextChangedListener(watcher);
    }

    @Override
    public void removeTextChangedListener(TextWatcher watcher) {
        if (textWatchers != null) {
            // Only the first matching entry is dropped, so a watcher added twice stays tracked
            // once until removed again.
            int i = textWatchers.indexOf(watcher);
            if (i >= 0) {
                textWatchers.remove(i);
            }
        }
        super.removeTextChangedListener(watcher);
    }

    public final void clearTextWatchers() {
        if (textWatchers != null) {
            // Removes through super so the list is not modified while it is being iterated.
            for (TextWatcher t : textWatchers) {
                super.removeTextChangedListener(t);
            }
            textWatchers.clear();
            textWatchers = null;
        }
    }

    public final int getTextWatcherCount() {
        return textWatchers != null ? textWatchers.size() : 0;
    }

    // Watchers are detached while the text is replaced so they are not notified, then re-attached.
    @Override
    public void setText(CharSequence text, BufferType type) {
        ArrayList<TextWatcher> cache = null;
        int watcherCount = getTextWatcherCount();
        if (watcherCount > 0) {
            // The copy is needed because clearTextWatchers nulls the list; re-adding from the copy
            // rebuilds both the list and the superclass registrations.
            cache = new ArrayList<TextWatcher>(textWatchers);
            clearTextWatchers();
        }
        super.setText(text, type);
        if (cache != null) {
            for (TextWatcher t : cache) {
                this.addTextChangedListener(t);
            }
        }
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // A collapsed selection, or no listener, is treated as cleared.
        if (selStart == selEnd || selectionListener == null) {
            onSelectionCleared();
        } else {
            selectionListener.onTextSelected();
        }
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Only the key-up of Back is offered to the listener, and it is consumed only when the
            // listener returns true; otherwise normal IME handling runs.
            if ( event.getAction() == KeyEvent.ACTION_UP) {
                if (backKeyListener != null && backKeyListener.onBackPressed()) {
                    return true;
                }
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Each finished touch clears any selection state.
        if (event.getAction() == MotionEvent.ACTION_UP) {
           touched = true;
           onSelectionCleared();
        }
        return super.onTouchEvent(event);
    }
}
