/*
 * Contract for the state behind a handwriting editor: set up from a Bundle, it loads saved strokes
 * as byte arrays and saves an EditText's handwriting.
 */
package org.quadarix.gnotes.framework.model.detail;

import android.os.Bundle;
import android.widget.EditText;

import java.util.ArrayList;

public interface HandWriteHandler {
    boolean initFromBundle(Bundle bundle);

    ArrayList<byte[]> loadStrokes();

    String getNoteId();

    boolean isFromDetail();

    void deleteAttach();

    boolean saveHandWrite(EditText editText);

}
