/*
 * Acts as a blank helper screen for the home-screen widget's camera and gallery buttons. onCreate
 * reads a button-type ordinal from the launching URI and starts the matching picker.
 * onActivityResult turns what comes back into a new note in the account's default folder, with an
 * attachment. Results from the camera, gallery, voice recorder and file browser are told apart by
 * request code. A stored result inserts a Note2 row first, so that its id can own the Attachment2
 * row and the copied file. When a database update is pending, the launch intent is handed to the
 * application and the screen closes at once.
 */
package org.quadarix.gnotes;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import org.quadarix.activities.CommonActivity;
import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.attachment.Attachment2;
import org.quadarix.gnotes.attachment.Folder2;
import org.quadarix.gnotes.attachment.Note2;
import org.quadarix.gnotes.constants.Constants.BtnActionType;
import org.quadarix.gnotes.constants.Constants.FileType;
import org.quadarix.gnotes.constants.FileConstants.AppFiles;
import org.quadarix.gnotes.data.GNotesDatabaseHelper;
import org.quadarix.gnotes.files.FileUtils;
import org.quadarix.gnotes.sync.SyncHelper;
import org.quadarix.gnotes.util.ActivityUtils;
import org.quadarix.gnotes.util.AttachmentUtils;
import org.quadarix.gnotes.util.CommonUtils;
import org.quadarix.gnotes.util.ImageUtils;
import org.quadarix.gnotes.util.ThemeHelper;

public class GNotesAppWidgetActivity extends CommonActivity {

    private String TAG = GNotesAppWidgetActivity.class.getSimpleName();

    GNotesDatabaseHelper database;
    /**
     * Holds the account's default folder id from Folder2.getDefaultFolderId and serves as the
     * folderId of the notes created here. It stays 0 when onCreate takes the database-update
     * branch.
     */
    long noteId;
    /**
     * Set after a camera photo's attachment row is stored; onDestroy reads it to start an
     * automatic sync.
     */
    boolean needsSync = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        // A full-size transparent TextView is the whole content, so the screen shows nothing of
        // its own while the camera or picker runs over it.
        TextView tv = new TextView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        tv.setLayoutParams(params);
        tv.setBackgroundColor(Color.TRANSPARENT);
        setContentView(tv);

        // While an update is pending, the launch intent is parked on the application via
        // setPendingIntent, and no picker or database work runs.
        if (needsDbUpdate) {
            app.setPendingIntent(getIntent());
            finish();
        } else {
            database = app.getDatabase();
            noteId = Folder2.getDefaultFolderId(app.getAccountId(), database);
            Uri uri = getIntent().getData();
            // Without launch data no picker starts, and the blank activity is not finished here.
            if (uri != null) {
                skipNextResume = true;
                // The URI has the form custom:<ordinal>, as built by GNotesAppWidgetProvider. For
                // custom:4 the scheme-specific part is "4", which parseInt turns into 4 and
                // valueOfOrdinal maps back to a button type. Text that is not an integer makes
                // parseInt throw NumberFormatException.
                BtnActionType actionType = BtnActionType
                        .valueOfOrdinal(Integer.parseInt(uri
                                .getSchemeSpecificPart()));
                switch (actionType) {
                case CAMERA:
                    new AttachmentPicker(this).launchCamera();
                    break;
                case PHOTO:
                    new AttachmentPicker(this).launchGallery();
                    break;
                // Recording is not started from here: a toast asks the user to re-add the
                // shortcut, and the screen closes.
                case RECORDER:
                    Toast.makeText(this, R.string.shortcuts_recorder_readd,
                            Toast.LENGTH_LONG).show();
                    this.finish();
                    break;
                default:
                    break;
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A fresh attachment and an empty note are prepared for every result, and each branch
        // fills in the remaining fields before inserting them.
        Attachment2 attach = new Attachment2();
        attach.userId = app.getAccountId();

        Note2 note = new Note2();
        note.folderId = noteId;
        note.userId = app.getAccountId();
        note.content = "";

        switch (requestCode) {
        // photo taken with the camera
        case 1004:
            AppLog.debug(TAG, "CAMERA back");
            // A cancelled camera leaves no photo, so nothing is stored.
            if (resultCode != RESULT_OK) {
                finish();
                break;
            }
            try {
                // The note is inserted first because its generated noteId names the photo
                // directory and links the attachment.
                Note2 result = Note2.insert(note, database);
                attach.noteId = result.noteId;
                File photo = new File(AppFiles.getDirByNoteIdAndType(
                        result.noteId, FileType.PHOTO),
                        CommonUtils.buildFileName(FileType.PHOTO, ".jpg"));
                // The camera wrote into the temporary photo file, and renameTo moves it into the
                // note's PHOTO directory under a generated .jpg name. If the move fails, no
                // attachment row is written and no note is opened, but the activity still finishes
                // below.
                File tmp = AppFiles.getTmpPhotoFile();
                if (tmp.renameTo(photo)) {
                    attach.fileType = FileType.PHOTO;
                    attach.localPath = photo.getAbsolutePath();
                    attach.size = photo.length();
                    attach.fileName = photo.getName();
                    attach.updateUpDownState();

                    Attachment2 attachment = Attachment2.insert(attach, database);
                    // The sync flag is raised once the attachment row has been inserted.
                    needsSync = true;
                    AttachmentUtils.copyAttachmentFile(attachment, photo.getAbsolutePath(),
                            database);
                    openNote(note.noteId);
                }
            } catch (Exception e) {
                // Any exception is logged and the flow falls through to finish(), so the user is
                // returned to the previous screen.
                AppLog.error(TAG, e.getMessage(), e);
            }
            finish();
            break;
        // photo picked from the gallery
        case 1005:
            if (data == null) {
                finish();
                break;
            }
            Uri uri1 = data.getData();
            // A result without a URI, or with an empty one, closes the screen.
            if (uri1 == null || TextUtils.isEmpty(uri1.toString())) {
                finish();
            } else {
                // Loading the picked image is handed to ImageUtils with a WidgetFileSelectListener
                // bound to this activity. This branch does not call finish() itself.
                ImageUtils.getPhotoFromUri(
                        this,
                        uri1,
                        new WidgetFileSelectListener(this));
            }
            break;
        // voice recording
        case 1009:
            if (data == null) {
                finish();
                break;
            }
            try {
                // The returned URI is resolved to a file path. An empty path shows a toast,
                // finishes and returns, which skips the finish() at the end of the branch.
                String filePath = FileUtils.getRealPathFromUri(this, data.getData());
                if (TextUtils.isEmpty(filePath)) {
                    Toast.makeText(this, R.string.toast_file_not_exist, Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
                File voice = new File(filePath);
                if (voice.exists()) {
                    Note2 result = Note2.insert(note, database);
                    attach.noteId = result.noteId;
                    attach.fileType = FileType.VOICE;
                    attach.localPath = voice.getAbsolutePath();
                    attach.size = voice.length();
                    // The duration is stored as a small JSON string under player_duration, built
                    // from the string form of getAudioDuration's result.
                    attach.description = CommonUtils.toJsonString("player_duration",
                            CommonUtils.getAudioDuration(voice.getAbsolutePath()) + "");
                    attach.updateUpDownState();

                    Attachment2 attachment = Attachment2.insert(attach, database);
                    AttachmentUtils.copyAttachmentFile(attachment, voice.getAbsolutePath(),
                            database);
                    openNote(note.noteId);
                } else {
                    // A path that resolves but points to no file creates no note: only the toast
                    // is shown before the screen finishes.
                    Toast.makeText(this, R.string.file_not_exist, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                AppLog.error(TAG, e.getMessage(), e);
            }
            finish();
            break;
        // files chosen in the file browser
        case 1011:
            if (data != null) {
                // A missing size extra counts as 0. More than five files, for example 6, are
                // handed to WidgetSaveTask. Five or fewer, for example 3, are attached inline, and
                // the activity finishes right after.
                int result_size = data.getIntExtra("file_browser_return_size", 0);
                if (result_size > 5) {
                    new WidgetSaveTask(this, this, data, note, attach).execute();
                } else {
                    boolean note_saved = attachFiles(data, note, attach);
                    if (note_saved) {
                        openNote(note.noteId);
                    }
                    finish();
                }
            } else {
                finish();
            }
            break;
        default:
            // Request codes not listed above just close the screen.
            finish();
            break;
        }
    }

    /**
     * Reloads the note by id for the current account before opening it. When no row is found
     * nothing opens, and the activity finishes either way.
     */
    final void openNote(String noteId) {
        Note2 note = Note2.findById(app.getAccountId(), noteId, app.getDatabase());
        if (note != null) {
            ActivityUtils.openNote(note, this);
        }
        finish();
    }

    /**
     * Creates one note per existing path in the file_browser_return list, each with one
     * attachment, and reports whether at least one was saved. The attach object is replaced by
     * each inserted row and filled again for the next path. Example: four paths with one missing
     * give three notes, a true result and a toast reading "1 " followed by the file_not_exist
     * text. A null or empty list returns false with no toast.
     */
    final boolean attachFiles(Intent data, Note2 note, Attachment2 attach) {
        boolean note_saved = false;
        int files_not_exists = 0;
        ArrayList<String> files = data.getStringArrayListExtra("file_browser_return");
        if (files != null && files.size() > 0) {
            for (String path : files) {
                File f = new File(path);
                if (f.exists()) {
                    Note2 result = Note2.insert(note, database);
                    attach.noteId = result.noteId;
                    attach.fileType = FileUtils.getFileType(f.getName());
                    attach.localPath = f.getAbsolutePath();
                    attach.size = f.length();
                    attach.fileName = f.getName();
                    // Duration metadata is added for video and voice files, through the same
                    // audio-duration helper.
                    if (attach.fileType == FileType.VIDEO
                            || attach.fileType == FileType.VOICE) {
                        attach.description = CommonUtils.toJsonString(
                                "player_duration",
                                CommonUtils.getAudioDuration(f.getAbsolutePath()) + "");
                    }
                    attach.updateUpDownState();

                    attach = Attachment2.insert(attach, database);
                    AttachmentUtils.copyAttachmentFile(attach, f.getAbsolutePath(),
                            database);
                    note_saved = true;
                } else {
                    files_not_exists++;
                }
            }
            if (files_not_exists > 0) {
                Toast.makeText(
                        this,
                        files_not_exists + " "
                                + getString(R.string.file_not_exist), Toast.LENGTH_SHORT)
                        .show();
            }
        }
        return note_saved;
    }

    @Override
    protected void onDestroy() {
        // The sync request is made as the screen goes away, after the results handled here have
        // been stored.
        if (needsSync) {
            SyncHelper.getInstance().syncAutomatic(2);
        }
        super.onDestroy();
    }

}
