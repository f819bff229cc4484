/*
 * Lets the user pick a folder for a note from a single-choice list of the account's folders,
 * sorted by ItemOrderComparator. show2 checks a folder count first, then either shows the fragment
 * with the selected id in its arguments or shows a toast. onCreateDialog loads and sorts the
 * folders, binds them with MoveToFolderViewBinder, and passes the same list to
 * MoveToFolderItemClickListener. The chosen folder reaches the host through getCallback.
 */
package org.quadarix.gnotes.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import android.widget.Toast;

import java.util.Collections;
import java.util.List;

import org.quadarix.common.adapter.BaseListAdapter;
import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.R;
import org.quadarix.gnotes.attachment.ItemOrderComparator;
import org.quadarix.gnotes.service.FolderManager;
import org.quadarix.widget.GNotesDialog;

public class MoveToFolderDialog extends DialogFragment {

   public static void show2(AppCompatActivity activty, long selectId) {
      FolderManager folderStore = new FolderManager();
      int count = folderStore.getFolderType(GNotesApplication.getInstance().getAccountId());
      // A count of 0 or less shows the no_notebook toast instead of opening an empty picker.
      if (count > 0) {
         MoveToFolderDialog fragment = new MoveToFolderDialog();
         Bundle args = new Bundle();
         args.putLong("key_selected_id", selectId);
         fragment.setArguments(args);
         fragment.show(activty.getSupportFragmentManager(), "MoveToFolderDialog");
      } else {
         Toast.makeText(activty, R.string.no_notebook, Toast.LENGTH_SHORT).show();
      }
   }


   /**
    * Returns the host activity only if it implements MoveToFolderListener and null otherwise, so
    * callers must check the result before use.
    */
   public final MoveToFolderListener getCallback() {
      FragmentActivity activity = getActivity();
      if (activity instanceof MoveToFolderListener) {
         return (MoveToFolderListener) activity;
      }
      return null;
   }

   @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
      long selectedId = getArguments().getLong("key_selected_id", 0);
      // load folders
      FolderManager folderStore = new FolderManager();
      List items =
            folderStore.listFolders(GNotesApplication.getInstance().getAccountId());

      // The click listener receives this same sorted list, so a row position in the adapter
      // indexes the matching folder.
      Collections.sort(items, new ItemOrderComparator());

      GNotesDialog dialog = new GNotesDialog(getActivity());
      dialog.setCanceledOnTouchOutside(true);
      dialog.setView(R.layout.detail_dialog_list);
      dialog.setTitle(R.string.dialog_title_move_to);

      ListView list = (ListView) dialog.findViewById(android.R.id.list);
      // selectedId is 0 when the argument is absent, and it is handed to the view binder that
      // fills each row.
      BaseListAdapter adapter =
            new BaseListAdapter(getActivity(), items,
                  R.layout.select_dialog_singlechoice, new MoveToFolderViewBinder(this, selectedId));
      list.setAdapter(adapter);
      list.setOnItemClickListener(new MoveToFolderItemClickListener(this, items));
      list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

      // Cancel has no listener, so it only closes the dialog.
      dialog.setNegativeButton(R.string.cancel, null);

      return dialog;
   }

}
