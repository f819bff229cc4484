/*
 * List adapter for the save-as folder browser that shows each FileStats entry as a name with a
 * folder or file icon and keeps no selection state. Rows are recycled through a
 * FileSaveAsViewHolder kept in the view tag. setItems replaces the whole list and triggers a
 * redraw.
 */
package org.quadarix.gnotes.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.files.FileStats;

final class FileSaveAsAdapter extends BaseAdapter {
    final FileSaveAsFragment fragment;
    private LayoutInflater inflater;
    private List<FileStats> items = new ArrayList<FileStats>();

    @Override
    public final Object getItem(int position) {
        return getFileItem(position);
    }

    public FileSaveAsAdapter(FileSaveAsFragment fragment, Context context) {
        this.fragment = fragment;
        inflater = LayoutInflater.from(context);
    }

    public final void setItems(List<FileStats> items) {
        // The list is kept by reference; a null list makes getCount report zero rows.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return items == null ? 0 : items.size();
    }

    public final FileStats getFileItem(int position) {
        // No bounds check, so position must be less than getCount().
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The row position is used as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        FileStats stats = getFileItem(position);
        if (stats != null) {
            FileSaveAsViewHolder holder;
            // Only a new row is inflated and has its views looked up; a recycled row reuses the
            // holder stored in its tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.file_item, null);
                holder = new FileSaveAsViewHolder(this);
                holder.nameView = (TextView) convertView
                        .findViewById(R.id.file_name);
                holder.iconView = (ImageView) convertView
                        .findViewById(R.id.file_icon);
                convertView.setTag(holder);
            } else {
                holder = (FileSaveAsViewHolder) convertView.getTag();
            }

            holder.nameView.setText(stats.name);
            holder.iconView.setImageResource(stats.isDirectory ? R.drawable.ic_browse_folder
                    : R.drawable.ic_browse_file);
        }
        return convertView;
    }
}
