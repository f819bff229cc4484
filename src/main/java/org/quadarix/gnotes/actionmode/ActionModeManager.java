/*
 * Holds the state shared by the list and sort action modes: the activity, the listener that
 * receives user actions, the running ActionMode, the bar view and the callbacks. The callbacks set
 * actionMode on create and clear it on destroy, so isActionModeActive reports whether a mode is
 * showing. setListener must be called before any mode starts, because the callbacks call the
 * listener without a null check.
 */
package org.quadarix.gnotes.actionmode;

import android.graphics.Rect;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.quadarix.gnotes.util.ViewUtils;

public final class ActionModeManager {

    AppCompatActivity activity;
    ActionModeListener listener;
    /**
     * Non-null only between a callback's onCreateActionMode and onDestroyActionMode; its nullness
     * is the active flag.
     */
    ActionMode actionMode;
    SortActionModeCallback sortCallback;
    ImageView closeButton;

    private ListActionModeCallback listCallback;
    ViewGroup actionModeBar;

    public ActionModeManager(AppCompatActivity activity) {
        this.activity = activity;
    }

    public final void setListener(ActionModeListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing while any mode is active, so a second list mode is never stacked on top.
     */
    public final void startListActionMode() {
        if (!isActionModeActive()) {
            this.listCallback = new ListActionModeCallback(this);
            activity.startSupportActionMode(listCallback);
        }
    }

    /**
     * Unlike startListActionMode, this has no active check and replaces sortCallback on every
     * call.
     */
    public final void startSortActionMode() {
        this.sortCallback = new SortActionModeCallback(this);
        activity.startSupportActionMode(sortCallback);
    }

    public final void finishActionMode() {
        if (isActionModeActive()) {
            actionMode.finish();
        }
    }

    public final void updateSelectionCount(int selectNumber) {
        if (listCallback != null) {
            listCallback.updateTitle(selectNumber);
        }
    }

    public final boolean isActionModeActive() {
        return actionMode != null;
    }

    /**
     * Handle touch event outside the sort action mode bar.
     * 
     * @return true if the touch fell outside the sort bar and the action
     *         mode was finished.
     */
    public final boolean handleTouchOutside(MotionEvent event) {
        // sortCallback is set by startSortActionMode and cleared when the sort mode is destroyed,
        // so outside sort mode this returns false.
        if (sortCallback != null) {
            Rect rect = ViewUtils.getMeasuredBoundsOnScreen(sortCallback.getView());
            // Raw coordinates are relative to the screen, matching the screen bounds of the sort
            // view.
            if (!rect.contains((int) event.getRawX(), (int) event.getRawY())) {
                finishActionMode();
                return true;
            }
        }
        return false;
    }
}
