/*
 * Contract for the state behind a graffiti editor: set up from a Bundle, it exposes the starting
 * bitmap and pen mode, deletes the attachment, and saves a GNotesGraffitiView.
 */
package org.quadarix.gnotes.framework.model.detail;

import android.graphics.Bitmap;
import android.os.Bundle;

import org.quadarix.widget.GNotesGraffitiView;

public interface PaintHandler {
    boolean initFromBundle(Bundle bundle);

    String getNoteId();

    boolean isFromDetail();

    Bitmap getBitmap();

    GNotesGraffitiView.PaintMode getPaintMode();

    void setPaintMode(GNotesGraffitiView.PaintMode paintMode);

    void deleteAttach();

    boolean saveGraffiti(GNotesGraffitiView view);

}
