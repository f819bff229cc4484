/*
 * Delete callback for DetailPresenter: whether the delete reports success or just finishes, it
 * sets the current note's status to 2 and closes the detail screen.
 */
package org.quadarix.gnotes.framework.drawing;

final class DetailDeleteCallback implements org.quadarix.gnotes.helper.DeleteCallback {
  final DetailPresenter presenter;

  DetailDeleteCallback(DetailPresenter detailPresenter) {
    presenter = detailPresenter;
  }

  @Override
  public final void onDeleteSucceeded() {
    presenter.model.createNoteInfo().status = 2;
    presenter.view.finish();
  }

  @Override
  public final void onDeleteFinished() {
    presenter.model.createNoteInfo().status = 2;
    presenter.view.finish();
  }
}
