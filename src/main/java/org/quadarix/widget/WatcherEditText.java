/*
 * An edit field that keeps its own list of text watchers, so setText can replace the text without
 * notifying them. It records a linear undo/redo history of full-text snapshots, continues " - "
 * bullets in paragraph mode, and offers the Back key-up to a listener before the IME sees it.
 * History starts when the field gains focus, or when setText runs on a focused field. After that,
 * every change that differs from the current snapshot drops the redo states and appends a new one.
 * Undo and redo swap in a stored snapshot with recording switched off, and every history change
 * reports undo and redo counts to the history listener.
 */
package org.quadarix.widget;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.ArrayList;

public class WatcherEditText extends AutoLinkEditText {

    public interface OnBackKeyListener {
        boolean onBackKeyClick(WatcherEditText editText);
    }

    /**
     * Mirrors the watchers registered with the superclass so they can be detached and re-attached
     * around setText; null until the first add.
     */
    private ArrayList<TextWatcher> textWatchers = null;
    /**
     * Consulted only on Back key-up in onKeyPreIme; when null, Back goes to normal handling.
     */
    private OnBackKeyListener backKeyListener= null;
    private OnEditHistoryChangedListener historyListener;
    /** Text after each recorded edit; historyIndex is the state on screen. */
    private ArrayList<String> history;
    /**
     * Index in history of the snapshot now on screen; 0 means there is nothing to undo, and size -
     * 1 means there is nothing to redo.
     */
    private int historyIndex;
    /**
     * When false, onTextChanged adds nothing to history; restoreHistory clears it only for the
     * length of its own replace.
     */
    private boolean recordedInHistory = true;
    /**
     * When true, typing a newline adds " - " after it (see onTextChanged).
     */
    private boolean paragraphState = false;
    private boolean touched = true;

    public WatcherEditText(Context context) {
        super(context);
    }

    public WatcherEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WatcherEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public final void setOnBackKeyListener(OnBackKeyListener backKeyListener){
        this.backKeyListener = backKeyListener;
    }

    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        if (textWatchers == null) {
            textWatchers = new ArrayList<TextWatcher>();
        }
        // Tracked first and then registered with the superclass, so the list and the real
        // registrations stay in step.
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
            // After nulling, getTextWatcherCount reports 0 and the next add starts a fresh list.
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
        // With no tracked watchers the text is set directly and nothing is re-added.
        int watcherCount = getTextWatcherCount();
        if (watcherCount > 0) {
            // The copy is needed because clearTextWatchers nulls the list; re-adding from the copy
            // rebuilds both the list and the superclass registrations.
            cache = new ArrayList<TextWatcher>(textWatchers);
            clearTextWatchers();
        }
        // This still runs onTextChanged, which may append to the old history; that history is
        // thrown away on the next line.
        super.setText(text, type);
        // Text set from outside starts a new history.
        history = null;
        if (hasFocus()) {
            // An unfocused field keeps history null until onFocusChanged starts it from the text
            // shown at that moment.
            startHistory();
        }
        if (cache != null) {
            for (TextWatcher t : cache) {
                // Goes through the override, so each watcher is tracked again as well as
                // registered.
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
                if (backKeyListener != null && backKeyListener.onBackKeyClick(this)) {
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

    public final void setOnEditHistoryChangedListener(OnEditHistoryChangedListener listener) {
        this.historyListener = listener;
    }

    public final void setRecordedInHistory(boolean recorded) {
        this.recordedInHistory = recorded;
    }

    public final boolean getParagraphState() {
        return paragraphState;
    }

    public final void setParagraphState(boolean state) {
        this.paragraphState = state;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // In paragraph mode a new line starts with the same " - " the paragraph button put first.
        if (paragraphState && lengthAfter == 1 && lengthBefore == 0 && text.charAt(start) == '\n'
                && getEditableText() != null) {
            getEditableText().insert(start + 1, " - ");
            // Returning skips recording the newline on its own; the insert above re-enters
            // onTextChanged with lengthAfter 3, and that call records the text with both the
            // newline and the dash as one step.
            return;
        }
        if (recordedInHistory && history != null) {
            String state = text.toString();
            // Equal text is not a new step, so a change that leaves the text as it was adds
            // nothing.
            if (!state.equals(history.get(historyIndex))) {
                // Drops redo states before appending. Example: history [a, ab, abc] at index 1
                // after one undo; typing gives "abx", "abc" is removed, and the result is [a, ab,
                // abx] at index 2 with nothing to redo.
                while (history.size() > historyIndex + 1) {
                    history.remove(history.size() - 1);
                }
                history.add(state);
                historyIndex++;
                notifyHistoryChanged();
            }
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Editing starts from the text shown when the field takes focus.
        if (focused && history == null) {
            startHistory();
        }
    }

    private void startHistory() {
        // The first snapshot is the starting text, so undo can never go below it.
        history = new ArrayList<String>();
        history.add(getText().toString());
        historyIndex = 0;
        notifyHistoryChanged();
    }

    public final void undoAction() {
        // At index 0 or with no history, undo does nothing.
        if (history != null && historyIndex > 0) {
            restoreHistory(historyIndex - 1);
        }
    }

    public final void redoAction() {
        // Redo is possible only while states exist after the current index.
        if (history != null && historyIndex < history.size() - 1) {
            restoreHistory(historyIndex + 1);
        }
    }

    private void restoreHistory(int index) {
        // Set before replacing, so the index already points at the restored state.
        historyIndex = index;
        String state = history.get(index);
        boolean recorded = recordedInHistory;
        // Recording is switched off during the replace; otherwise onTextChanged would record the
        // restored text as a new edit and cut off the redo states. The previous flag is put back
        // afterwards rather than forced on.
        recordedInHistory = false;
        getText().replace(0, getText().length(), state);
        recordedInHistory = recorded;
        // The cursor moves to the end of the restored text, since the replace covered the whole
        // content.
        setSelection(state.length());
        notifyHistoryChanged();
    }

    private void notifyHistoryChanged() {
        if (historyListener != null) {
            // Example: three snapshots at index 1 report undo 1 and redo 1; at index 0 they report
            // undo 0 and redo 2.
            historyListener.onHistoryChanged(historyIndex, history.size() - 1 - historyIndex);
        }
    }
}
