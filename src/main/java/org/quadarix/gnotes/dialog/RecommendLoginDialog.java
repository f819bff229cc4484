/*
 * Asks the user to sign in with a GNotesDialog whose message comes from the arguments. The Sign-in
 * button's handler receives the fragment and the dialog, and Cancel only closes. show stores the
 * message in the arguments, sets the listener field directly, and shows the fragment under the tag
 * "SyncIssuePrompt".
 */
package org.quadarix.gnotes.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;

import org.quadarix.gnotes.R;
import org.quadarix.widget.GNotesDialog;

public class RecommendLoginDialog extends DialogFragment {

   RecommendLoginListener listener;

   @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
      GNotesDialog dialog = new GNotesDialog(getActivity());
      dialog.setTitle(R.string.sign_in);
      // Bundle.get returns Object, so the value is cast; a missing key gives a null message.
      String message = (String) getArguments().get("key_message");
      dialog.setMessage(message);
      dialog.setPositiveButton(R.string.sign_in, new RecommendLoginConfirmClickListener(this, dialog));
      dialog.setNegativeButton(R.string.cancel, null);
      return dialog;
   }

   public static void show(AppCompatActivity activty,
         String message, RecommendLoginListener listener) {
      RecommendLoginDialog fragment = new RecommendLoginDialog();
      Bundle args = new Bundle();
      args.putString("key_message", message);
      fragment.setArguments(args);
      fragment.listener = listener;
      fragment.show(activty.getSupportFragmentManager(), "SyncIssuePrompt");
   }

}
