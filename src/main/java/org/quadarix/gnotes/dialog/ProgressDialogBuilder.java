/*
 * Builds a GNotesDialog around the progress_dialog layout that an outside touch cannot close, with
 * chainable setters for the title and message. The constructor creates the dialog and its content
 * view once. setMessage and setMessageResId look up the message view on each call, and getDialog
 * hands the dialog back for the caller to show and dismiss.
 */
package org.quadarix.gnotes.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import org.quadarix.gnotes.R;
import org.quadarix.widget.GNotesDialog;

public final class ProgressDialogBuilder {

   private GNotesDialog dialog;
   private View contentView;

   public ProgressDialogBuilder(Activity context) {
      dialog = new GNotesDialog(context);

      LayoutInflater inflater = context.getLayoutInflater();
      contentView = inflater.inflate(R.layout.progress_dialog, null);
      dialog.setView(contentView);
      dialog.setCanceledOnTouchOutside(false);
   }


   public final ProgressDialogBuilder setTitle(String title) {
      dialog.setTitle(title);
      return this;
   }

   /**
    * Both message setters write to the same view, so the later call wins.
    */
   public final ProgressDialogBuilder setMessage(String message) {
      TextView messageView = (TextView) contentView.findViewById(R.id.message);
      messageView.setText(message);
      return this;
   }

   public final ProgressDialogBuilder setMessageResId(int messageResId) {
      TextView messageView = (TextView) contentView.findViewById(R.id.message);
      messageView.setText(messageResId);
      return this;
   }

   public final GNotesDialog getDialog() {
      return dialog;
   }
}
