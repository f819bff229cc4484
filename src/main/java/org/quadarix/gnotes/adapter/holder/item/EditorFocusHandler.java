/*
 * Watches the main note editor after EditorHolder.startFocusCheck sends the first message. Every
 * 50 ms it counts a tick while the editor is focused. When focus is gone it zeroes the count and
 * calls restoreSelection with the editor's own selection. The first such restore passes true to
 * request the keyboard, and later ones only refocus.
 */
package org.quadarix.gnotes.adapter.holder.item;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

// Polls every 50 ms until the editor has kept focus for 6 ticks in a row,
// re-focusing it and restoring its selection whenever focus was lost.
final class EditorFocusHandler extends Handler {
    /**
     * Weak, so the queued message cannot keep a discarded holder alive; when it is cleared the
     * chain of messages simply ends.
     */
    private final WeakReference<EditorHolder> holderRef;
    private boolean firstRun = true;
    private int focusTicks = 0;

    public EditorFocusHandler(EditorHolder holder) {
        this.holderRef = new WeakReference<EditorHolder>(holder);
    }

    @Override
    public final void handleMessage(Message msg) {
        EditorHolder viewHolder = holderRef.get();
        if (viewHolder != null) {
            boolean keepHandling = true;

            if (viewHolder.editor.hasFocus()) {
                focusTicks++;
                // Stops after 6 consecutive focused ticks, about 300 ms; any unfocused tick
                // restarts the count from 0.
                if (focusTicks == 6) {
                    keepHandling = false;
                    removeMessages(msg.what);
                }
            } else {
                focusTicks = 0;
                int selectStart = viewHolder.editor.getSelectionStart();
                int selectEnd = viewHolder.editor.getSelectionEnd();
                viewHolder.restoreSelection(selectStart, selectEnd, firstRun);
                firstRun = false;
            }
            if (keepHandling) {
                sendEmptyMessageDelayed(0, 50);
            }
        }
    }
}
