/*
 * Presenter for a handwriting note editor. Each finished gesture is scaled into a bitmap and
 * appended to the editor text as an image span over a one-character placeholder. Saved strokes are
 * restored the same way, with the line-break marker turned into a newline. The modified flag is
 * set by most editing actions and by GestureClearListener. On leaving, saveOrDiscard stores the
 * handwriting through the model, or deletes the attachment when the text is empty. saveAndFinish
 * then either returns the note id to the caller or opens the note, and finishes the activity.
 */
package org.quadarix.gnotes.framework.drawing;

import android.app.Activity;
import android.content.Intent;
import android.gesture.Gesture;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import java.io.ByteArrayInputStream;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.R;
import org.quadarix.gnotes.attachment.Note2;
import org.quadarix.gnotes.framework.model.detail.HandWriteHandler;
import org.quadarix.gnotes.framework.model.detail.HandWriteHandlerImpl;
import org.quadarix.gnotes.framework.view.detail.DetailEditorView;
import org.quadarix.gnotes.util.ActivityUtils;
import org.quadarix.gnotes.util.DisplayUtils;
import org.quadarix.widget.GNotesDialog;

  public final class GestureDetailPresenter {

    /**
     * These dimension caches are static and shared by every instance; -1 means not yet read, and
     * appendGesture loads each one on first use.
     */
    private static int gestureInset = -1;
    private static int gestureWordSize = -1;
    private static int gestureSmallWordSizeBounds = -1;
    private static int gestureSmallWordSize = -1;
    /**
     * Package-visible so that GestureClearListener can set it after wiping the text.
     */
    boolean modified = false;

    /**
     * Also used directly by GestureClearListener.
     */
    DetailEditorView view;
    private HandWriteHandler model;

    public GestureDetailPresenter(DetailEditorView view) {
      this.view = view;
      this.model = new HandWriteHandlerImpl();
    }

    public final boolean restoreState(final Bundle state) {
      return model.initFromBundle(state);
    }

    public final void renderSavedImages() {
      for (byte[] stroke : model.loadStrokes()) {
        // a stored value of 10 stands for a line break
        if (DisplayUtils.bytesToInt(stroke) == 10) {
          SpannableString ss = new SpannableString("\n");
          view.appendText(ss);
        } else {
          // Any other entry is decoded as an image and attached to a one-character placeholder, so
          // the editor draws the image in place of that letter.
          Bitmap bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(stroke));
          SpannableString ss = new SpannableString("a");
          ImageSpan imageSpan = new ImageSpan(view.getActivity(), bitmap, ImageSpan.ALIGN_BOTTOM);
          ss.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
          view.appendText(ss);
        }
      }
    }

    public final void appendNewline() {
      view.appendText("\n");
      modified = true;
    }

    public final void insertPlaceholder() {
      view.save();
      modified = true;
    }

    public final void appendEmptyPaint() {
      int size = view.getActivity().getResources()
            .getDimensionPixelSize(R.dimen.gesture_word_size);
      // A bitmap half as wide as it is tall, for example 40 by 80 when the word size is 80 px,
      // left blank so it shows as a gap.
      Bitmap bitmap = Bitmap.createBitmap(size / 2, size, Bitmap.Config.ARGB_8888);
      SpannableString ss = new SpannableString("a");
      ss.setSpan(new ImageSpan(view.getActivity(), bitmap, ImageSpan.ALIGN_BOTTOM), 0, 1,
                 Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      // Unlike the other append methods, this one leaves modified unchanged.
      view.appendText(ss);

    }

    public final boolean isModified() {
      return modified;
    }

    public final void appendGesture(Gesture gesture) {
      // A gesture with no strokes adds nothing and leaves modified unchanged.
      if (gesture.getStrokesCount() > 0) {
        RectF rect = gesture.getBoundingBox();
        if (gestureInset == -1) {
          gestureInset =
              view.getActivity().getResources().getDimensionPixelSize(R.dimen.gesture_inset);
        }
        if (gestureWordSize == -1) {
          gestureWordSize = view.getActivity().getResources()
              .getDimensionPixelSize(R.dimen.gesture_word_size);
        }
        if (gestureSmallWordSizeBounds == -1) {
          gestureSmallWordSizeBounds =
              view.getActivity().getResources()
                  .getDimensionPixelSize(R.dimen.gesture_small_word_size_bounds);
        }
        if (gestureSmallWordSize == -1) {
          gestureSmallWordSize =
              view.getActivity().getResources().getDimensionPixelSize(R.dimen.gesture_small_word_size);
        }
        int height = gestureWordSize;
        // The width keeps the gesture's aspect ratio at the fixed word height: a 50 by 100
        // bounding box at height 80 gives 40.
        int width_return = (int) (height / rect.height() * rect.width());
        // The width is clamped between gestureSmallWordSize and gestureWordSize, so wide strokes
        // never exceed a square and thin ones keep a minimum width.
        if (width_return < gestureSmallWordSize) {
          width_return = gestureSmallWordSize;
        }
        if (width_return > gestureWordSize) {
          width_return = gestureWordSize;
        }
        // When the bounding box is small in both directions, the stroke is drawn as a small
        // square, overriding the clamped width.
        if (rect.width() <= gestureSmallWordSizeBounds &&
            rect.height() <= gestureSmallWordSizeBounds) {
          width_return = gestureSmallWordSize;
          height = gestureSmallWordSize;
        }
        // The gesture is rendered in the editor's selected colour, with gestureInset as the
        // padding inside the bitmap.
        Bitmap bitmap = gesture.toBitmap(width_return, height, gestureInset, view.getSelectedColor());
        SpannableString ss = new SpannableString("a");
        ss.setSpan(new ImageSpan(view.getActivity(), bitmap, ImageSpan.ALIGN_BOTTOM), 0, 1,
                   Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.appendText(ss);
        modified = true;
      }
    }

    public final void saveAndFinish() {
      Intent intent = new Intent();
      // From the detail screen, the caller receives the note id under "notesId". Otherwise the
      // note is looked up for the current account and opened only if it is found.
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
      // Both branches finish, and the result is set before finish so that it is delivered.
      view.getActivity().finish();
    }

    public final boolean saveOrDiscard() {
      boolean result;
      // The text of the view returned by updateColorButtons decides the outcome. Any content is
      // saved through the model and the model's result is returned. Empty text deletes the
      // attachment and counts as success.
      if (view.updateColorButtons().getText().length() > 0) {
        result = model.saveHandWrite(view.updateColorButtons());
      } else {
        model.deleteAttach();
        result = true;
      }
      return result;
    }

    public final void confirmClear() {
      // The dialog closes on back or an outside tap. Only OK clears, through GestureClearListener;
      // cancel has no listener.
      GNotesDialog dialog = new GNotesDialog(view.getActivity());
      dialog.setCancelable(true);
      dialog.setCanceledOnTouchOutside(true);
      dialog.setTitle(R.string.paint_del_warning);
      dialog.setMessage(R.string.paint_del_all);
      dialog.setPositiveButton(android.R.string.ok, new GestureClearListener(this, dialog));
      dialog.setNegativeButton(android.R.string.cancel, null);
      dialog.show();
    }
  }
