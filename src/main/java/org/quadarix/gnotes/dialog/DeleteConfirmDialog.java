/*
 * Confirms a delete with a GNotesDialog that holds a checkbox, an optional title and an optional
 * message, themed by a resource id. The static show methods put the title and theme into the
 * arguments, attach the click listener directly to the fragment, and show it. onCreateDialog then
 * rebuilds the dialog from those arguments. The Delete button's handler receives the fragment, the
 * checkbox and the dialog, while Cancel only closes.
 */
package org.quadarix.gnotes.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.quadarix.gnotes.R;
import org.quadarix.widget.GNotesDialog;

public class DeleteConfirmDialog extends DialogFragment {

   View.OnClickListener clickListener;

   @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
      String title = getArguments().getString("key_title");
      String message = getArguments().getString("key_message");
      // -1 means no theme and selects the default GNotesDialog constructor; the two-argument show
      // passes exactly that value.
      int resId = getArguments().getInt("key_theme", -1);

      GNotesDialog dialog = null;
      if (resId != -1) {
         dialog = new GNotesDialog(getActivity(), resId);
      } else {
         dialog = new GNotesDialog(getActivity());
      }

      // Inflating from the dialog's context makes the layout use the dialog's theme rather than
      // the activity's.
      View contentView = LayoutInflater.from(dialog.getContext()).inflate(R.layout.delete_confirm_dialog, null);
      final CheckBox checkBox = (CheckBox) contentView.findViewById(R.id.delete_confirm_checkbox);

      dialog.setView(contentView);

      if (!TextUtils.isEmpty(title)) {
         dialog.setTitle(title);
      }

      // An empty or null message keeps the layout's own warning text; both show methods store null
      // here.
      if (!TextUtils.isEmpty(message)) {
         TextView messageView = (TextView) contentView.findViewById(R.id.delete_warning);
         messageView.setText(message);
      }

      dialog.setPositiveButton(R.string.delete, new DeleteConfirmCheckClickListener(this, checkBox, dialog));

      dialog.setNegativeButton(R.string.cancel, null);

      return dialog;
   }

   public static void show(AppCompatActivity activity, String title, int theme, View.OnClickListener listener) {
      DeleteConfirmDialog dialog = new DeleteConfirmDialog();
      Bundle args = new Bundle();
      args.putString("key_title", title);
      args.putString("key_message", null);
      args.putInt("key_theme", theme);

      dialog.setArguments(args);

      dialog.clickListener = listener;
      dialog.show(activity.getSupportFragmentManager(), "DeleteConfirmDialog");
   }

   public static void show(AppCompatActivity activity, String title, View.OnClickListener listener) {
      show(activity, title, -1, listener);
   }

}
