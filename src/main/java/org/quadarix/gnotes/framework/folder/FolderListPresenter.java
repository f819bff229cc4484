/*
 * Thin presenter over a FolderListModelImpl: loadFolders reloads the model and hands it to the
 * NoteLoadListener, while release, isLoaded and reset forward to markLoaded, isLoaded and
 * saveOrder.
 */
package org.quadarix.gnotes.framework.folder;

import org.quadarix.gnotes.framework.model.folder.FolderListModel;
import org.quadarix.gnotes.framework.model.folder.FolderListModelImpl;
import org.quadarix.gnotes.framework.view.folder.NoteLoadListener;

public final class FolderListPresenter {
  private NoteLoadListener view;
  private FolderListModel model;

  public FolderListPresenter(NoteLoadListener view) {
    this.view = view;
    model = new FolderListModelImpl();
  }

  public final void loadFolders() {
    model.reload();
    view.onNoteLoaded(model);
  }

  public final void release() {
    model.markLoaded();
  }

  public final boolean isLoaded() {
    return model.isLoaded();
  }

  public final void reset() {
    model.saveOrder();
  }
}
