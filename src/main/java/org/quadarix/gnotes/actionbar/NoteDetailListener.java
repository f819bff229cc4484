/*
 * Receives NoteDetailBar's clicks and edit-mode changes, and tells it whether the note is
 * editable.
 */
package org.quadarix.gnotes.actionbar;

import android.view.MenuItem;

public interface NoteDetailListener {
    void onNavigationClick();

    void onEditExit();

    void onEditEnter();

    boolean isEditable();

    void onTitleClick();

    void onRecordClick();

    void onCameraClick();

    void onAttachTypeSelected(AttachType type);

    boolean onMenuItemSelected(MenuItem item);
}
