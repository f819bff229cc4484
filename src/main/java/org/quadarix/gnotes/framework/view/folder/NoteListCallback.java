/*
 * Callback fired when a note-list identifier is opened or removed, also exposing the host
 * activity.
 */
package org.quadarix.gnotes.framework.view.folder;

import android.app.Activity;

import org.quadarix.gnotes.framework.model.list.NoteListIdentifier;

public interface NoteListCallback {

    void onIdentifierOpened(NoteListIdentifier identifier);

    void onIdentifierRemoved(NoteListIdentifier identifier);

    Activity getHostActivity();
}
