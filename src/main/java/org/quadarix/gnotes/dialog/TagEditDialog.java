/*
 * Edits a tag name in a GNotesDialog with a TextInputLayout, a prefilled value and hint, an OK
 * button, and an optional red Delete button. onCreate retains the instance and creates the
 * NoteTagStore that validateTagName needs for its duplicate check. onCreateDialog builds the view
 * from the arguments and hands the fragment to the text watcher and the button listeners. Those
 * helpers read inputLayout, callback, activity and tagManager from the fragment, so these fields
 * are the state they share.
 */
package org.quadarix.gnotes.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.R;
import org.quadarix.gnotes.service.NoteTagStore;
import org.quadarix.gnotes.util.ViewUtils;
import org.quadarix.widget.GNotesDialog;

public class TagEditDialog extends DialogFragment {

   TextInputLayout inputLayout;
   TagEditListener callback;
   Activity activity;
   NoteTagStore tagManager;

   // Shows an error on the layout and returns false if the entered tag name is empty, too long or already used
   static boolean validateTagName(TagEditDialog dialog, TextInputLayout layout) {
      // The name is trimmed before any check, so "  work " is tested as "work". A 50-character
      // name passes and a 51-character one fails. Only the first rule that fails sets its error.
      boolean valid = false;
      String name = ViewUtils.getInputText(layout).trim();
      if (TextUtils.isEmpty(name)) {
         layout.setError(dialog.activity.getString(R.string.tag_name_not_be_empty));
      } else if (name.length() > 50) {
         layout.setError(dialog.activity.getString(R.string.tag_name_too_long));
      } else if (dialog.tagManager.exists(name, GNotesApplication.getInstance().getAccountId())) {
         layout.setError(dialog.activity.getString(R.string.tag_name_exist));
      } else {
         valid = true;
      }
      return valid;
   }

   public final void setCallback(TagEditListener callback) {
      this.callback = callback;
   }

   @Override public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Retaining the instance keeps callback, which setCallback sets and nothing saves, across
      // configuration changes.
      setRetainInstance(true);

      this.activity = getActivity();

      tagManager = new NoteTagStore();
   }

   @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
      // The activity is read again here because a retained fragment can be reattached to a new
      // activity after onCreate has run.
      this.activity = getActivity();
      String title = getArguments().getString("key_title");
      String value = getArguments().getString("key_value");
      String hint = getArguments().getString("key_hint");
      boolean deleteEnabled = getArguments().getBoolean("key_delete_enable");

      GNotesDialog dialog = new GNotesDialog(activity);

      LayoutInflater inflater = LayoutInflater.from(activity);
      View view = inflater.inflate(R.layout.dialog_tag_edit_layout, null);
      dialog.setView(view);

      inputLayout = (TextInputLayout) view.findViewById(R.id.input_layout);
      if (!TextUtils.isEmpty(hint)) {
         inputLayout.setHint(hint);
      }

      if (!TextUtils.isEmpty(value)) {
         inputLayout.getEditText().setText(value);
         // Places the cursor after the prefilled text.
         inputLayout.getEditText().setSelection(value.length());
      }

      inputLayout.getEditText().addTextChangedListener(new TagEditTextWatcher(this));

      dialog.setTitle(title);
      dialog.setPositiveButton(R.string.ok, new TagEditSaveClickListener(this, value, dialog));
      dialog.setNegativeButton(R.string.cancel, null);

      // Delete appears only when key_delete_enable is true; a missing key reads as false.
      if (deleteEnabled) {
         dialog.setNeutralButton(R.string.delete, activity.getResources().getColor(R.color.primary_red), new TagEditDeleteClickListener(this, dialog));
      }
      dialog.getWindow().setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

      // The keyboard is requested after 200 ms, on top of the visible soft-input mode already set
      // on the window.
      ViewUtils.showKeyboardDelayed(inputLayout, 200);

      return dialog;
   }

   @Override public void onDestroyView() {
      // Clearing the dismiss message stops the retained dialog from being dismissed when its view
      // is destroyed on a configuration change, so it is shown again afterwards.
      if (getDialog() != null && getRetainInstance()) {
         getDialog().setDismissMessage(null);
      }
      super.onDestroyView();
   }
}
