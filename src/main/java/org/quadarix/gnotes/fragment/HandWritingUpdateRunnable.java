/*
 * Runnable form of the handwriting fragment's state refresh, so the refresh can be posted or
 * scheduled.
 */
package org.quadarix.gnotes.fragment;

final class HandWritingUpdateRunnable implements Runnable {
  final HandWritingFragment fragment;

  HandWritingUpdateRunnable(HandWritingFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void run() {
    HandWritingFragment.refreshState(fragment);
  }
}
