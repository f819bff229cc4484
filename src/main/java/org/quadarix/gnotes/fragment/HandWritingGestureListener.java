/*
 * Hands each gesture finished on the handwriting view to the fragment's handwriting controller,
 * which appends it.
 */
package org.quadarix.gnotes.fragment;

import android.gesture.Gesture;

import org.quadarix.widget.HandWritingView;

final class HandWritingGestureListener implements HandWritingView.OnGesturePerformedListener {
  final HandWritingFragment fragment;

  HandWritingGestureListener(HandWritingFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onGesturePerformed(HandWritingView view, Gesture gesture) {
    fragment.handWritingController.appendGesture(gesture);
  }
}
