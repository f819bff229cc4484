/*
 * Connects the date-time picker to DetailPresenter.setReminder: a chosen time is passed through,
 * and a reset passes 0, which setReminder logs as a delete.
 */
package org.quadarix.gnotes.framework.drawing;

import org.quadarix.gnotes.dialog.DateSelectedListener;

final class ReminderCallback implements DateSelectedListener {
  final DetailPresenter presenter;

  ReminderCallback(DetailPresenter detailPresenter) {
    presenter = detailPresenter;
  }

  @Override
  public final void onDateChanged(long when) {
    presenter.setReminder(when);
  }

  @Override
  public final void onReset() {
    presenter.setReminder(0);
  }
}
