/*
 * Builds a non-cancelable alert dialog from the title and message strings in the fragment's
 * arguments. Its single OK button is wired to OkClickListener only when okListener was set before
 * the dialog is created.
 */
package org.quadarix.gnotes.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;

import org.quadarix.widget.GNotesDialog;

public class AlertDialogFragment extends DialogFragment {

  View.OnClickListener okListener;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Back presses and outside touches will not dismiss the dialog.
    setCancelable(false);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // getArguments() must be non-null; a fragment created without arguments throws here.
    String title = getArguments().getString("key_title");
    String message = getArguments().getString("key_message");
    GNotesDialog builder = new GNotesDialog(getActivity());

    if (!TextUtils.isEmpty(title)) {
      builder.setTitle(title);
    }
    if (!TextUtils.isEmpty(message)) {
      builder.setMessage(message);
    }

    if (okListener == null) {
      builder.setPositiveButton(android.R.string.ok, null);
    } else {
      builder.setPositiveButton(android.R.string.ok, new OkClickListener(this));
    }

    return builder;
  }
}
