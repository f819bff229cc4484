/*
 * Posted by the presenter after the two new passcodes in the change flow differ: it drops the
 * first entry and shows change_not_match.
 */
package org.quadarix.gnotes.dialog.lock;

final class ClearMismatchRunnable implements Runnable {
  final PasscodePresenter presenter;

  ClearMismatchRunnable(PasscodePresenter presenter) {
    this.presenter = presenter;
  }

  @Override
  public final void run() {
    synchronized (this) {
      presenter.firstEntry = "";
      presenter.setState(PasscodeState.change_not_match);
    }
  }
}
