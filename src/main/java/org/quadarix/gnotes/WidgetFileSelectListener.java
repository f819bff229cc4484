/*
 * Turns a file picked from the widget into a new note. It inserts an empty note, then an
 * attachment record for the file, broadcasts that notes changed, copies the file and opens the
 * note. The activity is finished whether or not the file existed.
 */
package org.quadarix.gnotes;

import android.widget.Toast;

import java.io.File;

import org.quadarix.gnotes.attachment.Attachment2;
import org.quadarix.gnotes.attachment.Note2;
import org.quadarix.gnotes.constants.Constants;
import org.quadarix.gnotes.files.FileUtils;
import org.quadarix.gnotes.util.AttachmentUtils;
import org.quadarix.gnotes.util.CommonUtils;
import org.quadarix.gnotes.util.FileCallback2;

final class WidgetFileSelectListener implements FileCallback2 {
    final GNotesAppWidgetActivity activity;

    WidgetFileSelectListener(GNotesAppWidgetActivity activity) {
        this.activity = activity;
    }

    @Override
    public void accept(File file) {
        if (file != null && file.exists()) {

            Attachment2 info = new Attachment2();
            info.userId = activity.app.getAccountId();

            Note2 note = new Note2();
            // The activity's noteId is stored as the new note's folderId.
            note.folderId = activity.noteId;
            note.userId = activity.app.getAccountId();
            note.content = "";

            // The note is inserted first because the attachment needs its noteId.
            info.noteId = Note2.insert(note, activity.database).noteId;

            String name = file.getName();
            String localPath = file.getAbsolutePath();

            info.fileType = FileUtils.getFileType(name);
            info.localPath = file.getAbsolutePath();
            info.size = file.length();
            info.fileName = name;

            // Only video and voice files get a description: a JSON object holding the playback
            // duration read from the file.
            if (info.fileType == Constants.FileType.VIDEO || info.fileType == Constants.FileType.VOICE) {
                info.description = CommonUtils.toJsonString("player_duration", "" + CommonUtils.getAudioDuration(localPath));
            }
            info.updateUpDownState();

            info = Attachment2.insert(info, activity.database);

            activity.app.sendNotesUpdatedBroadcast();

            // The copy runs after the insert and the broadcast, using the record that insert
            // returned.
            AttachmentUtils.copyAttachmentFile(info, file.getAbsolutePath(), activity.database);
            activity.openNote(note.noteId);
        } else {
            Toast.makeText(activity, R.string.file_not_exist, Toast.LENGTH_SHORT).show();
        }
        activity.finish();
    }
}
