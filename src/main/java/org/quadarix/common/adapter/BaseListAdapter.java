/*
 * Shows a list as rows of one layout: getView reuses or inflates a row view and hands it to an
 * OptionBinder together with the item at that position.
 */
package org.quadarix.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over a list of items: every row is inflated from one layout and filled by the
 * binder. The list is kept, not copied, so changes to it show after notifyDataSetChanged.
 */
public class BaseListAdapter<T> extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<T> items;
    private final int layoutResId;
    private final OptionBinder binder;

    public BaseListAdapter(Context context, List<T> items, int layoutResId, OptionBinder binder) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.layoutResId = layoutResId;
        this.binder = binder;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view asks for no rows and getItem is not
        // reached.
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids follow the row order and change when items are inserted
        // or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row still shows its old item, so the binder must set every part of it again.
        View view = convertView != null ? convertView
                : inflater.inflate(layoutResId, parent, false);
        binder.bindView(position, getItem(position), view);
        return view;
    }
}
