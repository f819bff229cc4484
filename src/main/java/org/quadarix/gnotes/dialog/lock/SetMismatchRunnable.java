/*
 * Posted by the presenter when the two setup passcodes differ: it drops the first entry and shows
 * set_not_match.
 */
package org.quadarix.gnotes.dialog.lock;

final class SetMismatchRunnable implements Runnable {
  final PasscodePresenter presenter;

  SetMismatchRunnable(PasscodePresenter presenter) {
    this.presenter = presenter;
  }

  @Override
  public final void run() {
    synchronized (this) {
      presenter.firstEntry = "";
      presenter.setState(PasscodeState.set_not_match);
    }
  }
}
