/*
 * Shows a list dialog for choosing a lock style, pattern or PIN. show() creates the fragment and
 * hands it the listener. onCreate fills items with both choices in that order, and onCreateDialog
 * builds a GNotesDialog whose rows are bound by LockKindViewBinder and whose taps go to
 * LockKindItemClickListener. Those helpers read the package-private items, listener and activity
 * fields directly.
 */
package org.quadarix.gnotes.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.quadarix.common.adapter.BaseListAdapter;
import org.quadarix.gnotes.R;
import org.quadarix.widget.GNotesDialog;

@SuppressWarnings("deprecation")
public final class LockKindDialog extends DialogFragment {

    /**
     * List order is row position order, which LockKindItemClickListener uses to index back into
     * this list.
     */
    List<LockKindItem> items = new ArrayList<>();
    /**
     * Set only in show(); every use checks it for null.
     */
    LockKindListener listener;
    Activity activity;
    private GNotesDialog dialog;

    public static void show(LockKindListener listener, FragmentManager fragmentManager) {
        LockKindDialog lockKindDialog = new LockKindDialog();
        lockKindDialog.listener = listener;
        lockKindDialog.show(fragmentManager, "LockKindPicker");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = getActivity();
        items.add(new LockKindItem(this, LockKind.pattern,
                R.string.security_index_pattern, R.string.security_index_pattern_summary));

        items.add(new LockKindItem(this, LockKind.pin,
                R.string.security_index_passcode, R.string.security_index_passcode_summary));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        this.dialog = new GNotesDialog(activity);
        GNotesDialog alertDialog = this.dialog;

        View v = activity.getLayoutInflater().inflate(R.layout.detail_dialog_list, null);
        ListView listView = (ListView) v.findViewById(android.R.id.list);
        listView.setAdapter(new BaseListAdapter(activity, items,
                R.layout.select_dialog_singlechoice, new LockKindViewBinder(this)));
        listView.setOnItemClickListener(new LockKindItemClickListener(this));
        alertDialog.setView(v);

        this.dialog.setTitle(R.string.choose_lock);
        this.dialog.setNegativeButton(R.string.cancel, new LockKindCancelClickListener(this));
        return this.dialog;
    }

    /**
     * Fires when the dialog is cancelled rather than dismissed; the cancel button calls dismiss(),
     * so each path reports onCancel only once.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        if (listener != null) {
            listener.onCancel();
        }
    }
}
