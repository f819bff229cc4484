/*
 * Told when the lock has been reset after the account check passes.
 */
package org.quadarix.gnotes.dialog.lock;

public interface ResetCallback {
  void onConfirmed();
}
