/*
 * Shows the items of a menu as list rows, each with the item's title and icon from the
 * custom_option_item layout. Rows are recycled through a ViewHolder stored as the view tag.
 * Out-of-range positions give a null item, id -1 and a null view.
 */
package org.quadarix.gnotes.popup;

import android.content.Context;
import android.support.v7.view.menu.MenuBuilder;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import org.quadarix.gnotes.R;

public final class MenuItemAdapter extends BaseAdapter {

    public MenuItemAdapter(Context context1) {
        context = context1;
    }

    @Override
    public final int getCount() {
        return menu != null ? ((int) (menu.size())) : 0;
    }

    @Override
    public final Object getItem(int i) {
        return getMenuItem(i);
    }

    /**
     * Returns null, without throwing, when i is out of range or there is no menu.
     */
    private MenuItem getMenuItem(int i) {
        return i < 0 || i >= getCount() || menu == null ? null : menu.getItem(i);
    }

    @Override
    public final long getItemId(int position) {
        MenuItem menuItem = getMenuItem(position);
        return menuItem != null ? (long) menuItem.getItemId() : -1L;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup viewgroup) {
        MenuItem menuItem = getMenuItem(position);
        ViewHolder viewHolder = null;

        View view = null;
        if (menuItem != null) {
            // A convertView is reused only if it carries a tag, meaning this adapter inflated it
            // with a ViewHolder.
            if (convertView != null && convertView.getTag() != null) {
                view = convertView;
                viewHolder = (ViewHolder) view.getTag();
            } else {
                view = View.inflate(context, R.layout.custom_option_item, null);
                viewHolder = new ViewHolder();
                viewHolder.title = (TextView) view.findViewById(R.id.option_name);
                viewHolder.icon = (ImageView) view.findViewById(R.id.index_icon);
                view.setTag(viewHolder);
            }
            viewHolder.title.setText(menuItem.getTitle());
            viewHolder.icon.setImageDrawable(menuItem.getIcon());
        }
        return view;
    }

    private Context context;
    /**
     * While this is null, getCount returns 0 and every lookup returns null.
     */
    private MenuBuilder menu;
}
