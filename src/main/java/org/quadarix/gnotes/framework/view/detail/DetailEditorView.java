package org.quadarix.gnotes.framework.view.detail;

import android.app.Activity;
import android.widget.EditText;

/**
 * Contract for the editor part of the detail screen; updateColorButtons hands back the EditText it
 * acts on.
 */
public interface DetailEditorView {

    void hideKeyboard();

    void setText(CharSequence str);

    EditText updateColorButtons();

    int getSelectedColor();

    Activity getActivity();

    void save();
}
