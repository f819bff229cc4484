/*
 * Bridges the detail screen's toolbar to its editors. Undo, redo, paragraph, text insertion and
 * focus go to the editor adapter of the collection view, looked up again on each call, each as a
 * ToolbarAction with an optional text argument. Contact insertion instead starts a contacts picker
 * whose answer returns to the activity's onActivityResult, and the read-only state is read from
 * the activity's noteEditor.
 */
package org.quadarix.gnotes;

import android.content.Intent;
import android.provider.ContactsContract;
import android.widget.Toast;

import org.quadarix.gnotes.helper.ToolbarAction;
import org.quadarix.gnotes.helper.ToolbarListener;
import org.quadarix.gnotes.permission.Permission;
import org.quadarix.gnotes.permission.PermissionHelper;

/**
 * Forwards toolbar actions to whichever editor the note collection view currently shows, so each
 * call acts on the visible note rather than a fixed one.
 */
final class DetailToolbarCallback implements ToolbarListener {
    final GNotesDetailActivity activity;

    DetailToolbarCallback(GNotesDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onUndo() {
        this.activity.noteCollectionView.getEditorAdapter().dispatchEditorEvent(ToolbarAction.UNDO, null);
    }

    @Override
    public void onRedo() {
        this.activity.noteCollectionView.getEditorAdapter().dispatchEditorEvent(ToolbarAction.REDO, null);
    }

    @Override
    public void onInsertContact() {
        // Without the contacts permission nothing happens here; the permission helper decides
        // whether a request is shown.
        if (PermissionHelper.checkPermissions(this.activity, Permission.READ_CONTACTS)) {
            // Called before the picker starts, since leaving for it pauses this activity.
            GNotesDetailActivity.disableSaveOnPause(this.activity);
            // Any activity able to pick from the contacts provider can answer; the result comes
            // back under request code 1017.
            Intent intent = new Intent("android.intent.action.PICK", ContactsContract.Contacts.CONTENT_URI);

            try {
                // If no contacts app is installed, starting the activity throws, and the user gets
                // a toast instead of a crash.
                this.activity.startActivityForResult(intent, 1017);
            } catch (Exception e) {
                // Duration 0 is Toast.LENGTH_SHORT.
                Toast.makeText(this.activity, R.string.contact_not_found, 0).show();
            }
        }
    }

    @Override
    public void onHideKeyboard() {
        // Only focus is requested from the editor adapter here; no keyboard call is made in this
        // method.
        this.activity.noteCollectionView.getEditorAdapter().requestEditorFocus();
    }

    @Override
    public boolean isReadOnly() {
        // Read-only is taken from noteEditor, not from the current editor of the collection view.
        return this.activity.noteEditor.isDirty();
    }

    @Override
    public void insertText(String text) {
        // Text is inserted through the ADD_TIME action, so the editor handles it as that action
        // with this text as its argument.
        this.activity.noteCollectionView.getEditorAdapter().dispatchEditorEvent(ToolbarAction.ADD_TIME, text);
    }

    @Override
    public void onParagraph() {
        // The paragraph action takes no argument, so null is passed, as with undo and redo.
        this.activity.noteCollectionView.getEditorAdapter().dispatchEditorEvent(ToolbarAction.ADD_PARAGRAPH, null);
    }
}
