/*
 * Posted by the presenter once a 4-character new passcode is entered in the change flow; it moves
 * to change_confirm.
 */
package org.quadarix.gnotes.dialog.lock;

final class ConfirmChangeRunnable implements Runnable {
  final PasscodePresenter presenter;

  ConfirmChangeRunnable(PasscodePresenter presenter) {
    this.presenter = presenter;
  }

  @Override
  public final void run() {
    synchronized (this) {
      presenter.setState(PasscodeState.change_confirm);
    }
  }
}
