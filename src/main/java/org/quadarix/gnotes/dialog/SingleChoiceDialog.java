/*
 * Shows a list of labelled values with a radio button on each row and reports the row the user
 * taps. Callers set the listener, title and selected value, then call setOptions, before the
 * dialog is created. onCreateDialog binds items through SingleChoiceViewBinder and routes taps to
 * SingleChoiceItemClickListener, which reads items and listener directly.
 */
package org.quadarix.gnotes.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.quadarix.common.adapter.BaseListAdapter;
import org.quadarix.gnotes.R;
import org.quadarix.widget.GNotesDialog;

public final class SingleChoiceDialog<T> extends DialogFragment {

    private Activity activity;
    private String title;
    SingleChoiceListener<T> listener;
    private T selectedValue;
    private BaseListAdapter adapter;

    @SuppressWarnings("rawtypes")
    List items = new ArrayList();

    public void setListener(SingleChoiceListener<T> listener) {
        this.listener = listener;
    }

    /**
     * Call this before setOptions, because the selection is fixed when the items are built.
     */
    public void setSelectedValue(T value) {
        this.selectedValue = value;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setOptions(String[] labels, T[] values) {
        // Null arrays or unequal lengths leave the current items untouched; for example, 3 labels
        // with 2 values changes nothing.
        if (labels == null || values == null || labels.length != values.length) {
            return;
        }

        items.clear();
        for (int i = 0, size = labels.length; i < size; i++) {
            ListItem item = new ListItem(this);
            item.label = labels[i];
            item.value = values[i];
            // A null value throws here; comparing against a null selectedValue marks no row
            // selected.
            item.selected = item.value.equals(selectedValue);
            items.add(item);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = getActivity();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final View v = activity.getLayoutInflater().inflate(R.layout.detail_dialog_list, null);
        ListView listView = (ListView) v.findViewById(android.R.id.list);
        adapter = new BaseListAdapter<ListItem>(activity, items,
                R.layout.list_item_option_dialog, new SingleChoiceViewBinder(this));
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new SingleChoiceItemClickListener(this));
        GNotesDialog dialog = new GNotesDialog(activity);
        dialog.setView(v);
        if (!TextUtils.isEmpty(title)) {
            dialog.setTitle(title);
        }
        // The single button carries the cancel label and has no click handler of its own.
        dialog.setPositiveButton(R.string.cancel, null);
        return dialog;
    }

}
