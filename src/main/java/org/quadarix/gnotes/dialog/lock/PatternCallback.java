/*
 * Listener for the pattern dialog. In this dialog, onDismissed is called from onDismiss when a
 * callback is set.
 */
package org.quadarix.gnotes.dialog.lock;

public interface PatternCallback {
  void onAccepted();

  void onReset();

  void onDismissed();
}
