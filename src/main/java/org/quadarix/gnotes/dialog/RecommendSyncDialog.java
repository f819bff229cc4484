/*
 * Suggests a sync with a GNotesDialog showing a message from the arguments. The Sync button's
 * handler receives the fragment and the dialog, and Cancel only closes. show stores the message in
 * the arguments and the listener in a field, then shows the fragment under the tag
 * "SyncIssuePrompt", the same tag RecommendLoginDialog uses.
 */
package org.quadarix.gnotes.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;

import org.quadarix.gnotes.R;
import org.quadarix.widget.GNotesDialog;

public class RecommendSyncDialog extends DialogFragment {

   RecommendSyncListener listener;

   @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
      GNotesDialog dialog = new GNotesDialog(getActivity());
      dialog.setTitle(R.string.sync);
      String message = (String) getArguments().get("key_message");
      dialog.setMessage(message);
      dialog.setPositiveButton(R.string.sync, new RecommendSyncConfirmClickListener(this, dialog));
      dialog.setNegativeButton(R.string.cancel, null);
      return dialog;
   }

   public static void show(AppCompatActivity activty, String message, RecommendSyncListener listener) {
      RecommendSyncDialog fragment = new RecommendSyncDialog();
      Bundle args = new Bundle();
      args.putString("key_message", message);
      fragment.setArguments(args);
      // The listener is not put in the arguments, so it is only set on instances created by show.
      fragment.listener = listener;
      fragment.show(activty.getSupportFragmentManager(), "SyncIssuePrompt");
   }
}
