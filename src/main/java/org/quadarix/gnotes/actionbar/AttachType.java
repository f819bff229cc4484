/*
 * Lists the attachment kinds shown in the note detail toolbar popup, each paired with the string
 * resource id of its label.
 */
package org.quadarix.gnotes.actionbar;

import org.quadarix.gnotes.R;

public enum AttachType {
    PHOTO(R.string.title_bar_photo),
    RECORDER(R.string.title_bar_recorder),
    HANDWRITE(R.string.title_bar_handwrite),
    GRAFFITI(R.string.title_bar_graffiti),
    ATTACH(R.string.title_bar_attach),
    SOUND(R.string.attach_dialog_audio),
    VIDEO(R.string.attach_dialog_video),
    FILE(R.string.file_file);
    
    public int labelRes;
    AttachType(int labelRes) {
        this.labelRes = labelRes;
    }
}
