/*
 * Contract for a screen hosting a graffiti view: set its image and paint mode, clear it, and
 * expose the activity. updateColorButtons returns the view.
 */
package org.quadarix.gnotes.framework.view.detail;

import android.app.Activity;
import android.graphics.Bitmap;

import org.quadarix.widget.GNotesGraffitiView;

public interface GraffitiHost {
    void setImage(Bitmap bitmap);

    void setPaintMode(GNotesGraffitiView.PaintMode mode);

    Activity getActivity();

    GNotesGraffitiView updateColorButtons();

    void clearGraffiti();
}
