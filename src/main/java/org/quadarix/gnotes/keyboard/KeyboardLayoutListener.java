/*
 * Detects the soft keyboard appearing or disappearing by measuring, on every global layout pass,
 * how much of the root view is hidden from the visible window frame. It reports only changes of
 * state to the listener.
 */
package org.quadarix.gnotes.keyboard;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import org.quadarix.gnotes.util.CommonUtils;

final class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final Activity activity;
    final View view;
    final KeyboardVisibilityListener listener;
    private final Rect visibleRect;
    private final int keyboardThreshold;
    private boolean keyboardVisible;

    KeyboardLayoutListener(Activity activity, View view, KeyboardVisibilityListener listener) {
      this.activity = activity;
      this.view = view;
      this.listener = listener;
      this.visibleRect = new Rect();
      // The threshold is 100 dp converted to pixels and rounded, so it scales with screen density.
      this.keyboardThreshold = Math.round(CommonUtils.dpToPx(this.activity, 100.0F));
      this.keyboardVisible = false;
    }

    @Override
    public final void onGlobalLayout() {
      view.getWindowVisibleDisplayFrame(visibleRect);
      // The root height minus the visible frame height is the covered area. For example, a root of
      // 1920 px with 1100 px visible gives 820, which counts as the keyboard showing.
      final int heightDiff = view.getRootView().getHeight() - (visibleRect.height());
      final boolean isVisible = heightDiff > keyboardThreshold;

      // The state starts as hidden and only transitions are reported, so repeated layouts while
      // the keyboard stays open or closed send nothing.
      if (isVisible != keyboardVisible) {
        keyboardVisible = isVisible;
        listener.onKeyboardVisibilityChanged(keyboardVisible);
      }
    }
  }
