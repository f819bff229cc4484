/*
 * Exposes an Activity through getActivity2 and stores a note id through a setter and getter pair.
 */
package org.quadarix.gnotes.framework.view.reminder;

import android.app.Activity;

public interface ActivityIdHolder {
    Activity getActivity2();

    void setNoteId(long id);

    long getNoteId();
}
