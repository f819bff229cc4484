/*
 * Callbacks a folder list raises when a folder is created, a folder is chosen, all notes are
 * chosen or the special folder is chosen.
 */
package org.quadarix.gnotes.fragment;

public interface FolderListCallback {

  void onFolderCreate();

  void onFolderSelected(long id);

  void onAllNotesSelected();

  void onSpecialFolderSelected();
}
