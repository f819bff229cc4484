/*
 * Registers keyboard watchers on an activity's content view and keeps a static map from each
 * caller's listener to the layout listener created for it. Attach replaces any earlier
 * registration for that listener, and detach removes it.
 */
package org.quadarix.gnotes.keyboard;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;

import java.util.HashMap;

public final class SoftKeyboardWatcher {
  /**
   * This map is shared across all activities, and it holds each registered listener until detach
   * removes its entry.
   */
  private static HashMap<KeyboardVisibilityListener,
    OnGlobalLayoutListener> listeners = new HashMap<KeyboardVisibilityListener,
    OnGlobalLayoutListener>();

  public static void attach(Activity activity, KeyboardVisibilityListener listener) {
    final View mainView = getContentView(activity);
    // Attaching the same listener twice first unregisters the earlier layout listener from this
    // activity's view tree, so only one watcher per listener stays active.
    final OnGlobalLayoutListener originalLayoutListener = listeners.get(listener);
    if (originalLayoutListener != null) {
      mainView.getViewTreeObserver().removeGlobalOnLayoutListener(originalLayoutListener);
    }

    OnGlobalLayoutListener keyboardLayoutListener = new KeyboardLayoutListener
      (activity, mainView, listener);
    listeners.put(listener, keyboardLayoutListener);
    mainView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
  }

  public static void detach(Activity activity, KeyboardVisibilityListener listener) {
    // Removing from the map first means a detach without a matching attach does nothing.
    final OnGlobalLayoutListener keyboardLayoutListener = listeners.remove(listener);
    if (keyboardLayoutListener != null) {
      final View mainView = getContentView(activity);
      mainView.getViewTreeObserver().removeGlobalOnLayoutListener(keyboardLayoutListener);
    }
  }

  /**
   * Returns the first child of the content frame, so callers must run after the activity has set
   * its content view.
   */
  private static View getContentView(Activity activity) {
    ViewGroup mainContainer = ((ViewGroup) activity.findViewById(android.R.id.content));
    return mainContainer.getChildAt(0);
  }
}
