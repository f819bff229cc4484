/*
 * Handles the note detail screen's toolbar and menu events and sends them to the activity's
 * editor, helpers and views. Most actions log an analytics event. The back or navigation action
 * runs a chain of handlers, and each one can consume the press before the activity finishes. Edit
 * mode entry and exit switch the toolbar shadow between visible and gone.
 */
package org.quadarix.gnotes;

import android.content.Context;
import android.view.MenuItem;

import org.quadarix.gnotes.actionbar.AttachType;
import org.quadarix.gnotes.actionbar.NoteDetailListener;
import org.quadarix.gnotes.analytics.GoogleAnalyticsHelper;
import org.quadarix.gnotes.constants.Constants;
import org.quadarix.gnotes.helper.StorageChecker;
import org.quadarix.gnotes.password.ProDialogManager;
import org.quadarix.gnotes.password.ProFeature;
import org.quadarix.gnotes.permission.Permission;
import org.quadarix.gnotes.permission.PermissionHelper;
import org.quadarix.gnotes.send.SendDialogFragment;
import org.quadarix.gnotes.util.CommonUtils;
import org.quadarix.gnotes.util.SystemUtils;
import org.quadarix.widget.MoveBackDialog;

final class DetailMenuCallback implements NoteDetailListener {
    final GNotesDetailActivity activity;

    DetailMenuCallback(GNotesDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCameraClick() {
        this.activity.openCamera();
        GoogleAnalyticsHelper.sendEvent("note", "attachment", "take_photo");
    }

    @Override
    public void onRecordClick() {
        this.activity.recordHelper.stopIfRunning();
    }

    /**
     * Returns false only for item ids not listed here, so the caller can handle those items
     * itself.
     */
    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            default:
                ret = false;
                break;
            case R.id.delete:
                this.activity.noteEditor.onDoneClicked();
                GoogleAnalyticsHelper.sendEvent("note", "menu", "delete");
                break;
            case R.id.reminder:
                this.activity.noteCollectionView.getEditorAdapter().requestEditorFocus();
                // The reminder picker opens only if the Pro check allows REMINDER. If the app has
                // been moved to SD card storage, the move-back dialog shows instead. The analytics
                // event below is sent whatever the outcome.
                if (ProDialogManager.getInstance().requireFeature(this.activity, ProFeature.REMINDER)) {
                    if (CommonUtils.isMovedToSdCard((Context) this.activity)) {
                        new MoveBackDialog(this.activity).show();
                    } else {
                        this.activity.noteEditor.pickDateTime();
                    }
                }

                GoogleAnalyticsHelper.sendEvent("note", "reminder", "tap_menu");
                break;
            case R.id.detail:
                this.activity.noteEditor.showInfoDialog();
                GoogleAnalyticsHelper.sendEvent("note", "menu", "detail");
                break;
            case R.id.tag:
                this.activity.noteEditor.attachNoteId();
                GoogleAnalyticsHelper.sendEvent("Tag", "detail", "menu");
                break;
            case R.id.checklist:
                GNotesDetailActivity.toggleNoteKind(this.activity);
                break;
            case R.id.send:
                SendDialogFragment fragment = SendDialogFragment.newInstance();
                fragment.show(this.activity.getSupportFragmentManager(), "Send Notes");
                break;
            case R.id.find:
                this.activity.noteCollectionView.getEditorAdapter().requestEditorFocus();
                // The editor's dirty flag is passed on, so the browse reset knows about unsaved
                // edits.
                this.activity.contentHelper.resetToBrowse(this.activity.noteEditor.isDirty());
                GoogleAnalyticsHelper.sendEvent("note", "menu", "find");
        }

        return ret;
    }

    @Override
    public void onAttachTypeSelected(AttachType type) {
        switch (type) {
            case ATTACH:
                this.activity.attachHelper.showAttachDialog();
                break;
            case PHOTO:
                this.activity.noteCollectionView.getEditorAdapter().requestEditorFocus();
                this.activity.openGallery();
                GoogleAnalyticsHelper.sendEvent("note", "attachment", "photo");
                break;
            case GRAFFITI:
                this.activity.noteCollectionView.getEditorAdapter().requestEditorFocus();
                // Graffiti and handwriting open the same paint screen with the same -1000L
                // argument, and differ only in file type.
                this.activity.noteEditor.openPaint(-1000L, Constants.FileType.PAINT);
                GoogleAnalyticsHelper.sendEvent("note", "attachment", "graffiti");
                break;
            case RECORDER:
                // Recording starts only when the audio permission check passes. Otherwise nothing
                // is logged or started.
                if (PermissionHelper.checkPermissions(this.activity, Permission.RECORD_AUDIO)) {
                    this.activity.startRecording();
                    GoogleAnalyticsHelper.sendEvent("note", "attachment", "record");
                }
                break;
            case HANDWRITE:
                this.activity.noteCollectionView.getEditorAdapter().requestEditorFocus();
                this.activity.noteEditor.openPaint(-1000L, Constants.FileType.HAND_WRITE);
                GoogleAnalyticsHelper.sendEvent("note", "attachment", "handwrite");
                break;
            default:
                break;
        }

    }

    @Override
    public void onNavigationClick() {
        // Each step can consume the press: the content helper first, then stopping an active
        // recording, then leaving edit mode. The activity finishes only if none of them does. The
        // storage check runs before recording and edit mode are handled.
        if (!this.activity.contentHelper.handleBackPress()) {
            new StorageChecker();
            StorageChecker.checkStorageForSave(this.activity);
            if (!this.activity.recordHelper.stopIfRunning())
                if (!this.activity.noteCollectionView.getEditorAdapter().clearEditMode()) {
                    this.activity.finish();
                    // The slide-out-right transition is used only when the note was opened from
                    // the list on a screen that is not large. Otherwise the default transition
                    // plays.
                    if (this.activity.noteEditor.isFromList() && !SystemUtils.isLargeScreen(this.activity)) {
                        this.activity.overridePendingTransition(0, R.anim.slide_out_right);
                    }
                }
        }

    }

    @Override
    public void onEditExit() {
        // 0 is View.VISIBLE. Leaving edit mode shows the shadow and hides the toolbar controller.
        this.activity.toolbarShadow.setVisibility(0);
        this.activity.toolbarController.hide();
    }

    @Override
    public void onEditEnter() {
        // 8 is View.GONE.
        this.activity.toolbarShadow.setVisibility(8);
    }

    @Override
    public boolean isEditable() {
        // This returns true only while a recording is active.
        return this.activity.recordHelper.isRecordingActive();
    }

    @Override
    public void onTitleClick() {
        this.activity.noteEditor.showMoveToFolder();
    }
}
