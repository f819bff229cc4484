package org.quadarix.gnotes.framework.view.detail;

import android.app.Activity;
import android.widget.EditText;

/**
 * Contract for the handwriting editor; updateColorButtons hands back the EditText holding the
 * written words, save removes the last one.
 */
public interface DetailEditorView {

    void hideKeyboard();

    void appendText(CharSequence str);

    EditText updateColorButtons();

    int getSelectedColor();

    Activity getActivity();

    void save();
}
