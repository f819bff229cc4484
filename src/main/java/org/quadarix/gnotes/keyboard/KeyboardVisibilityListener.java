/*
 * Callback told each time the soft keyboard is judged to appear or disappear.
 */
package org.quadarix.gnotes.keyboard;

public interface KeyboardVisibilityListener {
  void onKeyboardVisibilityChanged(boolean keyboardVisible);
}
