/*
 * Contract for a detail screen that shows a record time and toggles editing.
 */
package org.quadarix.gnotes.framework.view.detail;

import android.app.Activity;

public interface DetailFieldView {

    Activity getActivity();

    void setRecordTime(String text);

    void refreshLayout();

    void setEditable(boolean isEditable);
}
