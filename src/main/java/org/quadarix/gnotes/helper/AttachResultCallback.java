/*
 * Receives the File resolved from a picked audio or video Uri and reports it to the host. It then
 * shows a success toast, or a missing-file toast when the file is null or absent.
 */
package org.quadarix.gnotes.helper;

import android.widget.Toast;

import java.io.File;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.util.FileCallback2;

final class AttachResultCallback implements FileCallback2 {
    final AttachDialogHelper owner;
    final int requestCode;

    AttachResultCallback(AttachDialogHelper owner, int requestCode) {
        this.owner = owner;
        this.requestCode = requestCode;
    }

    @Override
    public final void accept(File file) {
        if (file != null && file.exists()) {
            owner.callback.onFileAttached(file);
            // Only 1010 selects the video message; any other code, such as 1009, gets the audio
            // message. The boolean from onFileAttached is ignored.
            Toast.makeText(owner.activity, requestCode ==
                    1010 ? R.string.add_attach_video_success : R.string.add_attach_audio_success, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(owner.activity, R.string.file_not_exist, Toast.LENGTH_SHORT).show();
        }
    }
}
