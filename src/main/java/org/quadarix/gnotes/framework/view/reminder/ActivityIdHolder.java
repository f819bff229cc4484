package org.quadarix.gnotes.framework.view.reminder;

import android.app.Activity;

public interface ActivityIdHolder {
    Activity getHolderActivity();

    void setNoteId(long id);

    long getNoteId();
}
