/*
 * Adds files to a note as attachments and starts their download or upload. Each existing file
 * becomes a database row and is then handed to AttachmentCopyTask, unless its path already
 * contains the note id. Lists of more than five paths go through BatchInsertTask, which calls back
 * into insertAttachmentBatch and showInsertResult. Transfers check network state and existing
 * jobs, then start through AttachmentFileSyncManager, either directly or from a dialog listener.
 */
package org.quadarix.gnotes.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.R;
import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.attachment.Attachment2;
import org.quadarix.gnotes.attachment.Note2;
import org.quadarix.gnotes.constants.Constants;
import org.quadarix.gnotes.data.GNotesDatabaseHelper;
import org.quadarix.gnotes.files.FileUtils;
import org.quadarix.gnotes.helper.NetworkSyncMonitor;
import org.quadarix.gnotes.sync.attachment.FileUpDownJobExecutor;
import org.quadarix.gnotes.sync.attachment.IUpDownJob;
import org.quadarix.gnotes.sync.attachment.JobListener;
import org.quadarix.gnotes.sync.attachment.JobStatus;
import org.quadarix.gnotes.sync.manager.AttachmentFileSyncManager;
import org.quadarix.widget.GNotesDialog;

public class AttachmentUtils {

    private static final String TAG = AttachmentUtils.class.getSimpleName();
    /**
     * Application instance read once when the class loads; it supplies the database and account id
     * to every insert and load.
     */
    private static GNotesApplication application = GNotesApplication.getInstance();

    /**
     * Insert one attachment
     */
    public static Attachment2 insertAttachment(File file, Note2 note) {
        AppLog.error(TAG, "*********** InsertAttachment ***********");
        Attachment2 attachment = null;
        if (file != null && file.exists()) {
            if (TextUtils.isEmpty(note.noteId)) {
                note = Note2.insert(note, application.getDatabase());
            }
            attachment = new Attachment2();
            attachment.noteId = note.noteId;
            attachment.userId = application.getAccountId();
            attachment.fileType = FileUtils.getFileType(file.getName());

            attachment.localPath = file.getAbsolutePath();
            attachment.size = file.length();
            attachment.fileName = file.getName();
            // Video and voice attachments carry their playback duration as a JSON description
            // under the "player_duration" key.
            if (attachment.fileType == Constants.FileType.VIDEO
                    || attachment.fileType == Constants.FileType.VOICE) {
                long duration = CommonUtils.getAudioDuration(file
                        .getAbsolutePath());
                String description = CommonUtils.toJsonString(
                        "player_duration", "" + duration);
                attachment.description = description;

            }
            attachment.createdTime = System.currentTimeMillis();
            attachment.modifiedTime = System.currentTimeMillis();
            attachment.updateUpDownState();
            attachment = Attachment2.insert(attachment, application.getDatabase());

            AttachmentUtils.copyAttachmentFile(attachment, file.getAbsolutePath(),
                    application.getDatabase());
            // Also added to the passed note's list, so the caller sees it without reloading.
            note.attachments.add(attachment);
        }

        return attachment;
    }

    @SuppressWarnings("unchecked")
    public static void insertAttachments(Activity activity, Note2 note,
                                         ArrayList<String> pathList) {
        AppLog.error(TAG, "*********** InsertAttachment ***********");
        // More than five paths are inserted in BatchInsertTask behind a wait dialog; up to five
        // run on the calling thread, with the toast shown at once. pathList must not be null.
        if (pathList.size() > 5) {
            new BatchInsertTask(activity, note, pathList).execute();
        } else {
            int missingCount = insertAttachmentBatch(note, pathList);
            showInsertResult(activity, missingCount);
        }
    }

    /**
     * Returns the number of paths with no file: three paths with one missing gives 1, and null or
     * empty gives 0.
     */
    static int insertAttachmentBatch(Note2 note, ArrayList<String> pathList) {
        AppLog.error(TAG, "*********** InsertAttachmentBatch ***********");
        int missingCount = 0;
        if (pathList != null && pathList.size() > 0) {
            for (String path : pathList) {
                File file = new File(path);
                if (file.exists()) {
                    insertAttachment(file, note);
                } else {
                    missingCount++;
                }
            }
        }
        return missingCount;
    }

    @SuppressWarnings("ConstantConditions")
    static void showInsertResult(Context context, int missingCount) {
        // Any missing file takes precedence over success: two missing gives a toast of "2 "
        // followed by the not-exist text, even if other files were added.
        if (missingCount > 0) {
            Toast.makeText(
                    context,
                    missingCount + " " + context.getString(R.string.file_not_exist),
                    Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, R.string.add_attach_file_success,
                    Toast.LENGTH_SHORT).show();
        }
    }

    public static void loadAttachments(Note2 note) {
        note.attachments = Attachment2.listActiveByNote(note.noteId, application.getAccountId(),
                application.getDatabase());

        // Sorted newest first by modifiedTime.
        Collections.sort(note.attachments, new AttachmentDateComparator());
    }

    /**
     * Uses the stored size unless it is 24 bytes or less and a local file exists, in which case
     * the file's current length is returned.
     */
    public static long getAttachmentSize(Attachment2 attachment) {
        long size = attachment.size;
        if (size <= 24 && !TextUtils.isEmpty(attachment.localPath)) {
            File file = new File(attachment.localPath);
            if (file.exists()) {
                size = file.length();

            }
        }

        return size;
    }

    /**
     * True only for state values 1 and 2.
     */
    public static boolean isTransferStatus(int state) {
        return (state == 1 || state == 2);
    }

    /**
     * Order of checks: sync must be allowed, else a toast. An existing job for the sid only toasts
     * while pending or running, and otherwise does nothing. With no job, being off Wi-Fi with
     * upDownState 1 shows a dialog that asks first; every other case downloads at once.
     */
    public static void downloadAttachment(final Activity context, final Attachment2 attachment, final JobListener listener) {
        if (!NetworkSyncMonitor.isSyncAllowed()) {
            Toast.makeText(context, context.getString(R.string.network_unabled),
                    Toast.LENGTH_LONG).show();
        } else {
            IUpDownJob job = FileUpDownJobExecutor.findJob(attachment.sid);
            if (job != null) {
                JobStatus status = job.getStatus();
                if (status == JobStatus.PENDING || status == JobStatus.RUNNING) {
                    Toast.makeText(context, context.getString(R.string.toast_downloading),
                            Toast.LENGTH_LONG).show();
                }
            } else {
                if (!NetworkSyncMonitor.isWifiAvailable() && attachment.upDownState == 1) {
                    GNotesDialog dialog = new GNotesDialog(context);
                    dialog.setTitle(R.string.title_dialog_download);
                    dialog.setMessage(R.string.dialog_download_content);
                    dialog.setPositiveButton(R.string.btn_dialog_download, new DownloadConfirmListener(attachment, listener, dialog));
                    dialog.setNegativeButton(R.string.cancel, null);
                    dialog.show();
                } else {
                    AttachmentFileSyncManager.getInstance().downloadAttachmentManual(attachment, listener);
                }
            }
        }
    }

    /**
     * Shows one of three dialogs and never uploads without a tap. At or above the size limit it
     * shows a notice, off Wi-Fi a confirmation that starts the upload, and on Wi-Fi a notice with
     * the upload-type message.
     */
    public static void uploadAttachment(final Attachment2 attachment, Activity context, final JobListener listener) {
        if (attachment.size >= Constants.SyncFile.FILE_UPLOAD_MAX_SIZE) {
            GNotesDialog dialog = new GNotesDialog(context);
            dialog.setTitle(R.string.file_not_upload_title);
            dialog.setMessage(R.string.file_upload_too_large);
            dialog.setPositiveButton(android.R.string.ok, new DialogDismissListener(dialog));
            dialog.show();
        } else if (!NetworkSyncMonitor.isWifiAvailable()) {
            final GNotesDialog dialog = new GNotesDialog(context);
            dialog.setTitle(R.string.file_not_upload_title);
            dialog.setMessage(R.string.dialog_message_upload);
            dialog.setPositiveButton(R.string.dialog_btn_upload, new UploadConfirmListener(attachment, listener, dialog));
            dialog.show();
        } else {
            GNotesDialog dialog = new GNotesDialog(context);
            dialog.setTitle(R.string.file_not_upload_title);
            dialog.setMessage(R.string.dialog_message_not_upload_type);
            dialog.setPositiveButton(android.R.string.ok, new UploadTypeWarningListener(dialog));
            dialog.show();
        }
    }


    /**
     * The background copy starts only when the path does not contain the note id as returned by
     * removeEmailDecorations; otherwise the file stays where it is.
     */
    public static void copyAttachmentFile(Attachment2 attachment, String path,
                                          GNotesDatabaseHelper callback) {
        if (!path.contains(TextHelper.removeEmailDecorations(attachment.noteId))) {
            new AttachmentCopyTask(attachment, path, callback).execute();
        }
    }
}
