/*
 * Turns note detail editor events into actions on the owning GNotesDetailActivity: opening or
 * saving attachments, confirming and delaying attachment removal, showing the auto-link button,
 * updating undo/redo navigation and reporting the note id. Each method works directly on the
 * activity's fields and helpers, so those must be set up before the editor fires a callback.
 */
package org.quadarix.gnotes;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.text.style.URLSpan;
import android.view.View;

import org.quadarix.gnotes.attachment.Attachment2;
import org.quadarix.gnotes.dialog.DeleteConfirmDialog;
import org.quadarix.gnotes.framework.view.detail.DetailEditorCallback;
import org.quadarix.gnotes.permission.Permission;
import org.quadarix.gnotes.permission.PermissionHelper;
import org.quadarix.gnotes.prefs.AppPreferences;

/**
 * Callbacks from the note detail view, forwarded to {@link GNotesDetailActivity}.
 */
final class DetailViewCallbacks implements DetailEditorCallback {
    final GNotesDetailActivity activity;
    
    DetailViewCallbacks(GNotesDetailActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onAttachmentView(Attachment2 attachment, View v) {
        GNotesDetailActivity.openAttachment(this.activity, attachment, v);
    }

    @Override
    public void onAttachmentClick(Attachment2 attachment) {
        // The file browser gets action code 17 and the attachment's local path, and its result
        // returns to the activity under request code 1019.
        Intent intent = new Intent(activity, FileBrowserActivity.class);
        intent.putExtra("file_action_type", 17);
        intent.putExtra("file_save_as_srcpath", attachment.localPath);
        activity.startActivityForResult(intent, 1019);
    }
    
    @Override
    public void onAttachmentDelete(final Attachment2 attachment) {
        // With the delete warning on, removal waits for the confirm dialog; otherwise it goes
        // straight to the delayed removal.
        if (AppPreferences.getInstance().isDeleteWarning()) {
            String message = activity.getString(R.string.delete_attach_warning_title);
            DeleteConfirmDialog.show(activity, message, 
                    new DeleteAttachmentClickListener(this, attachment));
        } else {
            deferAttachAction(attachment);
        }
    }
    
    void deferAttachAction(final Attachment2 attachment) {
        // A Handler made without a Looper uses the calling thread's looper, so this must run on a
        // looper thread, and the removal runs 500 ms later.
        Handler handler = new Handler();
        handler.postDelayed(new RemoveAttachmentRunnable(this, attachment), 500);
    }

    @Override
    public void onEditorCleared() {
        this.activity.stopVoicePlayer();
        this.activity.noteCollectionView.getEditorAdapter().requestEditorFocus();
    }

    @Override
    public void onContactsItemSelected(String phoneNumber, Rect r) {
        if (!PermissionHelper.checkPermissions(this.activity, Permission.READ_CONTACTS)) return;
        GNotesDetailActivity.openSpan(this.activity, phoneNumber, r);
    }

    @Override
    public void onAutoLinkShow(int type, URLSpan link) {
        // Types 1, 2 and 3 set the tel, web and mail icon and show the button. Any other type
        // changes neither, yet the click listener below is still replaced.
        switch(type) {
        case 1:
            this.activity.autoLinkIcon.setText(R.string.ic_svg_tel);
            this.activity.autoLinkButton.setVisibility(View.VISIBLE);
            break;
        case 2:
            this.activity.autoLinkIcon.setText(R.string.ic_svg_web);
            this.activity.autoLinkButton.setVisibility(View.VISIBLE);
            break;
        case 3:
            this.activity.autoLinkIcon.setText(R.string.ic_svg_mail);
            this.activity.autoLinkButton.setVisibility(View.VISIBLE);
            break;
        }
        this.activity.autoLinkButton.setOnClickListener(new UrlSpanClickListener(this, link));
    }

    @Override
    public void onAutoLinkHide() {
        this.activity.autoLinkButton.setVisibility(View.GONE);
    }

    @Override
    public void onHistoryChanged(int canUndo, int canRedo) {
        // The second argument adds both counts plus one; for example, canUndo 2 and canRedo 1 pass
        // 2 and 4.
        this.activity.toolbarController.updateNavigation(canUndo, canUndo + canRedo + 1);
    }

    @Override
    public void onContactsInsert(String contacts) {
        this.activity.noteEditor.setTitle(contacts);
    }

    @Override
    public void onSaveRequested() {
        // runOnUiThread keeps the toolbar reset on the UI thread, whatever thread requests the
        // save.
        this.activity.runOnUiThread(new ResetToolbarRunnable(this));
    }

    @Override
    public long getNoteId() {
        return this.activity.noteEditor.getNoteId();
    }
}
