/*
 * Presenter for a freehand drawing screen that keeps the pen or eraser mode in the model and
 * mirrors it to the view. On leaving, saveIfPainted reads the drawing's paint status. A painted
 * drawing is saved through the model, a cleared one deletes the attachment, and any other status
 * returns false. save then hands the note id back to the detail screen or opens the note, and
 * finishes the activity. Clearing goes through a confirmation dialog whose OK button uses
 * GraffitiClearListener.
 */
package org.quadarix.gnotes.framework.drawing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.R;
import org.quadarix.gnotes.attachment.Note2;
import org.quadarix.gnotes.framework.model.detail.PaintHandler;
import org.quadarix.gnotes.framework.model.detail.PaintHandlerImpl;
import org.quadarix.gnotes.framework.view.detail.GraffitiHost;
import org.quadarix.gnotes.util.ActivityUtils;
import org.quadarix.widget.GNotesDialog;
import org.quadarix.widget.GNotesGraffitiView;

public final class GraffitiPresenter {

  /**
   * Package-visible so that GraffitiClearListener can reach the drawing view.
   */
  GraffitiHost view;
  private PaintHandler model;

  public GraffitiPresenter(GraffitiHost view) {
    this.view = view;
    this.model = new PaintHandlerImpl();
  }

  public final boolean loadState(final Bundle state) {
    return model.initFromBundle(state);
  }

  public final boolean isPaintChanged() {
    return view.updateColorButtons().hasPaintChanged();
  }

  /**
   * Returns the note id as result when opened from the detail screen, otherwise opens the note,
   * then finishes the activity.
   */
  public final void save() {
    Intent intent = new Intent();
    if (model.isFromDetail()) {
      intent.putExtra("notesId", model.getNoteId());
      view.getActivity().setResult(Activity.RESULT_OK, intent);
    } else {
      Note2 note = Note2.findById(GNotesApplication.getInstance().getAccountId(),
                                  model.getNoteId(),
                                  GNotesApplication.getInstance().getDatabase());
      if (note != null) {
        ActivityUtils.openNote(note, view.getActivity());
      }
    }
    view.getActivity().finish();
  }

  public final boolean saveIfPainted() {
    GNotesGraffitiView graffitiView = view.updateColorButtons();
    GNotesGraffitiView.PaintStatus paintStatus = graffitiView.getPaintStatus();
    boolean result;
    // Any status other than PAINTED or CLEAR returns false without saving or deleting anything.
    if (paintStatus == GNotesGraffitiView.PaintStatus.PAINTED) {
      result = model.saveGraffiti(graffitiView);
    } else if (paintStatus == GNotesGraffitiView.PaintStatus.CLEAR) {
      model.deleteAttach();
      result = true;
    } else {
      result = false;
    }
    return result;
  }

  public final void showBitmap(){
    view.setImage(model.getBitmap());
  }

  public final void clearView(){
    view.clearGraffiti();;
  }

  public final void togglePaintMode(){
    // Any mode other than PEN switches to PEN, so the mode alternates; the view then receives
    // whatever mode the model now holds.
    if (model.getPaintMode() == GNotesGraffitiView.PaintMode.PEN) {
      model.setPaintMode(GNotesGraffitiView.PaintMode.ERASER);
    } else {
      model.setPaintMode(GNotesGraffitiView.PaintMode.PEN);
    }
    view.setPaintMode(model.getPaintMode());
  }

  public final void confirmClear() {
    GNotesDialog dialog = new GNotesDialog(view.getActivity());
    dialog.setCancelable(true);
    dialog.setCanceledOnTouchOutside(true);
    dialog.setTitle(R.string.paint_del_warning);
    dialog.setMessage(R.string.paint_del_all);
    dialog.setPositiveButton(android.R.string.ok, new GraffitiClearListener(this, dialog));
    dialog.setNegativeButton(android.R.string.cancel, null);
    dialog.show();

  }

  public final void setPaintMode(GNotesGraffitiView.PaintMode paintMode) {
    // The model is updated first, so a later togglePaintMode starts from this mode.
    model.setPaintMode(paintMode);
    view.setPaintMode(paintMode);
  }

  public final Bitmap getBitmap() {
    return model.getBitmap();
  }
}
