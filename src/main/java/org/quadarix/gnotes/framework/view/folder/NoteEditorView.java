/*
 * Contract for a note-editor view. It exposes its activity, title, and new and modified state,
 * takes a FolderEditModel, and supports refresh, save, edit toggling and visibility.
 */
package org.quadarix.gnotes.framework.view.folder;

import android.app.Activity;

import org.quadarix.gnotes.framework.model.folder.FolderEditModel;

public interface NoteEditorView {

    Activity getEditorActivity();

    void refresh();

    void save();

    String getTitle();

    boolean isNew();

    boolean isModified();

    void setNote(FolderEditModel note);

    void setEditable(boolean editable);

    void setVisibility(int visibility);
}
