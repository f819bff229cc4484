/*
 * Shows a long Snackbar offering undo for the notes in PendingDeletes and reports the outcome to
 * an UndoListener. show does nothing when nothing is pending; otherwise it fills the Snackbar with
 * an inflated layout and wires up UndoClickListener and UndoCallback. Clicking undo clears the
 * pending set and calls onUndo. Any dismissal that still finds keys pending starts ClearUndoTask,
 * which deletes them through undoStore and then calls onDismiss. handleTouch closes the bar early
 * on a touch outside the undo button.
 */
package org.quadarix.gnotes.undo;

import android.app.Activity;
import android.graphics.Rect;
import android.support.design.widget.Snackbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.service.NoteManager;

public final class UndoBarController {

    private Snackbar snackbar;
    private Activity activity;
    private View anchorView;

    private TextView messageView;

    private TextView actionButton;

    /**
     * Package-private so the click listener and the clear task can call it; it may be null, and
     * those callers check for that.
     */
    UndoListener listener;
    /**
     * ClearUndoTask deletes the pending notes through this instance.
     */
    NoteManager undoStore;

    public UndoBarController(View view, Activity activity) {
        this.activity = activity;
        undoStore = new NoteManager();
        anchorView = view;
    }

    public final void setListener(UndoListener listener) {
        this.listener = listener;
    }


    /**
     * Always returns false, so the event is never consumed and still reaches other handlers.
     */
    public final boolean handleTouch(MotionEvent event) {
        final int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            if (snackbar != null && snackbar.isShown()) {
                // dismiss unless the touch is on the undo button
                Rect bounds = new Rect();
                int[] location = new int[2];
                // Screen coordinates match getRawX and getRawY below, which are also
                // screen-relative.
                actionButton.getLocationOnScreen(location);
                bounds.set(location[0], location[1],
                        actionButton.getMeasuredWidth() + location[0],
                        actionButton.getMeasuredHeight() + location[1]);
                if (!bounds.contains((int) event.getRawX(), (int) event
                        .getRawY())) {

                    snackbar.dismiss();
                }
            }
        }
        return false;
    }

    public final void show() {
        if (PendingDeletes.isNoPending()) {
            return;
        }

        // The text is empty because the inflated layout below supplies the visible message.
        snackbar = Snackbar.make(anchorView, "", Snackbar.LENGTH_LONG);

        final Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        // Zero padding lets the inflated content fill the Snackbar's own layout.
        layout.setPadding(0, 0, 0, 0);

        final View content = activity.getLayoutInflater().inflate(R.layout.undo_bar_layout, null);
        layout.addView(content);

        messageView = (TextView) layout.findViewById(R.id.title);
        actionButton = (TextView) layout.findViewById(R.id.action_button);
        actionButton.setVisibility(View.VISIBLE);
        // The listener keeps this Snackbar, so it dismisses the bar that was shown even if show
        // runs again.
        actionButton.setOnClickListener(new UndoClickListener(this, snackbar));

        snackbar.setCallback(new UndoCallback(this));

        messageView.setText(activity.getString(R.string.undo_describe));
        snackbar.show();
    }

    public final void dismiss() {
        if (snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
        }
    }

}
