/*
 * Mediates a folder editor between a NoteEditorView and a FolderEditModelImpl it creates, covering
 * deletion, lock toggling, loading, saving and name checks. Steps that involve locking run
 * asynchronously through AppLock, ProDialogManager and LockKindDialog. They finish in
 * FolderVerifyCallback, FolderLockCallback, FolderPasswordListener or DeleteConfirmListener, which
 * read and write the package-private view, model and lockChecked fields directly.
 */
package org.quadarix.gnotes.framework.folder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.attachment.Folder2;
import org.quadarix.gnotes.dialog.LockKindDialog;
import org.quadarix.gnotes.framework.model.folder.FolderEditModel;
import org.quadarix.gnotes.framework.model.folder.FolderEditModelImpl;
import org.quadarix.gnotes.framework.view.folder.NoteEditorView;
import org.quadarix.gnotes.lock.AppLock;
import org.quadarix.gnotes.password.ProDialogManager;
import org.quadarix.gnotes.password.ProFeature;
import org.quadarix.gnotes.util.TextHelper;
import org.quadarix.widget.GNotesDialog;

public final class FolderEditPresenter {
  NoteEditorView view;
  FolderEditModel model;

  /**
   * Set true by FolderPasswordListener.onCancel; the next toggleLock call then only clears it and
   * returns, doing nothing else.
   */
  boolean lockChecked = false;

  public FolderEditPresenter(NoteEditorView view) {
    this.view = view;
    model = new FolderEditModelImpl();
  }

  /**
   * A null or default folder is only saved through the view. A locked folder must be unlocked
   * first, and FolderVerifyCallback then repeats the count check. Count above zero asks for
   * confirmation, and an empty folder is marked dirty, saved and refreshed at once.
   */
  public final void deleteFolder() {
    Folder2 folder = model.getFolder();
    if (folder == null || isDefaultFolder()) {
      view.save();
      return;
    }

    if (folder.locked) {
      AppLock.getInstance().requestNoteUnlockById(folder, view.getEditorActivity(),
          new FolderVerifyCallback(this, folder));
    } else if (folder.count > 0) {
      showDeleteConfirm();
    } else {
      model.markDirty();
      saveFolder();
      view.refresh();
    }
  }

  /**
   * Hides the layout's checkbox and puts the model's name into the warning text; only the positive
   * button acts, through DeleteConfirmListener.
   */
  final void showDeleteConfirm() {
    View layout = View.inflate(view.getEditorActivity(), R.layout.delete_confirm_dialog, null);
    layout.findViewById(R.id.delete_confirm_checkbox).setVisibility(View.GONE);
    ((TextView) layout.findViewById(R.id.delete_warning)).setText(
        view.getEditorActivity().getString(R.string.delete_folder_warning, model.getName()));

    GNotesDialog confirmDialog = new GNotesDialog(view.getEditorActivity());
    confirmDialog.setCancelable(true);
    confirmDialog.setCanceledOnTouchOutside(true);
    confirmDialog.setTitle(R.string.notesbooks_del_warning);
    confirmDialog.setView(layout);
    confirmDialog.setPositiveButton(R.string.delete, new DeleteConfirmListener(this, confirmDialog));
    confirmDialog.setNegativeButton(android.R.string.cancel, null);
    confirmDialog.show();
  }

  /**
   * The locked argument is read only when app lock is enabled; with it disabled, passing the
   * FOLDER_LOCK check opens LockKindDialog instead. Turning the lock off asks for an unlock, which
   * FolderLockCallback completes. Whenever requireFeature returns false, the view is made
   * non-editable.
   */
  public final void toggleLock(boolean locked) {
    if (lockChecked) {
      // Checked by program, ignore
      lockChecked = false;
      return;
    }

    Folder2 folder = model.getFolder();
    if (folder == null) {
      return;
    }
    if (AppLock.getInstance().isLockEnabled()) {
      if (locked) {
        if (ProDialogManager.getInstance()
            .requireFeature(view.getEditorActivity(), ProFeature.FOLDER_LOCK)) {
          AppLock.getInstance().markNoteUnlocked(folder.rowId);
          model.setSharedFlag(true);
        } else {
          view.setEditable(false);
        }
      } else {
        AppLock.getInstance().requestNoteUnlockById(folder, view.getEditorActivity(),
            new FolderLockCallback(this));
      }
    } else {
      if (ProDialogManager.getInstance()
          .requireFeature(view.getEditorActivity(), ProFeature.FOLDER_LOCK)) {
        LockKindDialog.show(new FolderPasswordListener(this, folder), view.getEditorActivity().getFragmentManager());
      } else {
        view.setEditable(false);
      }
    }
  }

  public final void loadFolder(long folderId) {
    if (model.loadFolder(folderId)) {
      view.setNote(model);
    } else {
      view.refresh();
    }
  }

  /**
   * A deleted model is removed and reports true without reading the view; otherwise title and view
   * flags are copied into the model and its save result is returned.
   */
  public final boolean saveFolder() {
    if (model.isDeleted()) {
      model.deleteFolder();
      return true;
    }

    model.setName(view.getTitle());
    model.setShared(view.isModified());
    model.setVisible(view.isNew());
    return model.saveFolder();
  }

  /**
   * Checks run in order, and the first failure shows its message and returns false: empty name;
   * name equal to the all-folder or other label, or already taken; invalid file-name characters;
   * more than 20 characters. A deleted model passes unchecked.
   */
  public final boolean validateName() {
    if (model.isDeleted()) {
      return true;
    }

    String name = view.getTitle();
    if (TextUtils.isEmpty(name)) {
      view.setVisibility(R.string.msg_folder_name_note_be_empty);
      return false;
    }

    String defautlFolderName = view.getEditorActivity().getString(R.string.notesbooks_all_folder);
    boolean folderExisted =
        TextUtils.equals(name, defautlFolderName) ? true
            : TextUtils.equals(name, view.getEditorActivity().getString(R.string.other)) ? true
                : model.isNameTaken(name);
    if (folderExisted) {
      view.setVisibility(R.string.book_name_already_exist);
      return false;
    }

    if (TextHelper.hasInvalidFileNameChar(name)) {
      view.setVisibility(R.string.book_name_not_legal);
      return false;
    }

    if (name.length() > 20) {
      view.setVisibility(R.string.book_name_too_long);
      return false;
    }

    return true;
  }

  public final boolean isDefaultFolder() {
    return model.isNewFolder();
  }

  public final boolean isLocked() {
    return model.isShared();
  }
}
