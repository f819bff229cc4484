/*
 * Watches a checklist row's text field after NoteEditHolder.startFocusCheck sends the first
 * message. Each handled message either counts one focused tick or, on lost focus, resets the count
 * and calls restoreSelection with the field's current selection, then schedules the next message.
 * Only the first restore passes true, so the keyboard is requested at most once per handler.
 */
package org.quadarix.gnotes.adapter.holder.item;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

// Polls every 50 ms until the editor has kept focus for 6 ticks in a row,
// re-focusing it and restoring its selection whenever focus was lost.
final class DetailFocusHandler extends Handler {
    /**
     * Weak, so a pending message does not keep the holder alive; once it is cleared, handling
     * stops and no further message is sent.
     */
    private final WeakReference<NoteEditHolder> holderRef;
    private boolean firstRun = true;
    private int focusTicks = 0;

    public DetailFocusHandler(NoteEditHolder holder) {
        this.holderRef = new WeakReference<NoteEditHolder>(holder);
    }

    @Override
    public final void handleMessage(Message msg) {
        NoteEditHolder viewHolder = holderRef.get();
        if (viewHolder != null) {
            boolean keepHandling = true;

            if (viewHolder.editText.hasFocus()) {
                focusTicks++;
                // Six focused ticks 50 ms apart is about 300 ms of steady focus before polling
                // ends.
                if (focusTicks == 6) {
                    keepHandling = false;
                    removeMessages(msg.what);
                }
            } else {
                focusTicks = 0;
                int selectStart = viewHolder.editText.getSelectionStart();
                int selectEnd = viewHolder.editText.getSelectionEnd();
                viewHolder.restoreSelection(selectStart, selectEnd, firstRun);
                firstRun = false;
            }
            if (keepHandling) {
                sendEmptyMessageDelayed(0, 50);
            }
        }
    }
}
