/*
 * Touch handler on a normal folder row's drag icon. When the finger goes down, it asks the
 * adapter's drag listener, if there is one, to start dragging that row's holder. It also plays
 * long-press haptic feedback, even when no listener is set.
 */
package org.quadarix.gnotes.adapter;

import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

 final class FolderTouchListener implements android.view.View.OnTouchListener {
        final NormalFolderViewHolder holder;

        FolderTouchListener(NormalFolderViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public final boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (holder.adapter.dragListener != null) {
                    holder.adapter.dragListener.onStartDrag(holder);
                }
                v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            }
            // Returning false leaves the event unconsumed, so the view's own touch handling still
            // runs.
            return false;
        }
    }
