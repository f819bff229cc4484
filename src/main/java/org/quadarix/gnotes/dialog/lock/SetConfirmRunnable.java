/*
 * Posted by the presenter once a 4-character first passcode is entered in setup; it moves to
 * set_confirm.
 */
package org.quadarix.gnotes.dialog.lock;

final class SetConfirmRunnable implements Runnable {
  final PasscodePresenter presenter;

  SetConfirmRunnable(PasscodePresenter presenter) {
    this.presenter = presenter;
  }

  @Override
  public final void run() {
    synchronized (this) {
      presenter.setState(PasscodeState.set_confirm);
    }
  }
}
