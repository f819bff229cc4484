/*
 * List adapter for the multi-file picker that binds FileStats rows to a name, a folder or file
 * icon, and a checkbox area shown only for files. Checkbox state and row highlight are read from
 * the owning fragment's selectedPaths on every bind. Recycled rows reuse a FilePickViewHolder
 * stored in the view tag, and each bind attaches a new FilePickItemClickListener for that row.
 * setItems swaps the list and the count used by select-all in one call.
 */
package org.quadarix.gnotes.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.files.FileStats;
import org.quadarix.gnotes.util.ThemeHelper;

final class FilePickAdapter extends BaseAdapter {
    final FilePickFragment fragment;
    private LayoutInflater inflater;
    private List<FileStats> items = new ArrayList<FileStats>();
    /**
     * Count supplied with the latest list; getCheckedCount returns it unchanged, and the
     * select-all handler compares the selection size against it.
     */
    int selectedCount = 0;

    @Override
    public final Object getItem(int position) {
        return getFileItem(position);
    }

    public FilePickAdapter(FilePickFragment fragment, Context context) {
        this.fragment = fragment;
        inflater = LayoutInflater.from(context);
    }

    public final List<FileStats> getItems() {
        return items;
    }

    public final int getCheckedCount() {
        return selectedCount;
    }

    public final void setItems(List<FileStats> items, int count) {
        selectedCount = count;
        // The list is kept by reference, not copied; a null list makes getCount report zero rows.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return items == null ? 0 : items.size();
    }

    public final FileStats getFileItem(int position) {
        // No bounds check, so position must lie between 0 and getCount() - 1.
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across setItems calls.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        FileStats stats = getFileItem(position);
        if (stats != null) {
            FilePickViewHolder holder;
            // Only a new row is inflated and has its child views looked up; a recycled row reuses
            // the holder in its tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.file_item, null);
                holder = new FilePickViewHolder(this);
                holder.nameView = (TextView) convertView
                        .findViewById(R.id.file_name);
                holder.iconView = (ImageView) convertView
                        .findViewById(R.id.file_icon);
                holder.rightLayout = convertView
                        .findViewById(R.id.right_layout);
                holder.checkBox = (CheckBox) convertView
                        .findViewById(R.id.file_checkbox);
                convertView.setTag(holder);
            } else {
                holder = (FilePickViewHolder) convertView.getTag();
            }

            holder.nameView.setText(stats.name);
            holder.iconView.setImageResource(stats.isDirectory ? R.drawable.ic_browse_folder
                    : R.drawable.ic_browse_file);
            // Both branches set the checkbox and background, so a recycled row never keeps the
            // previous row's state.
            if (fragment.selectedPaths.contains(stats.path)) {
                holder.checkBox.setChecked(true);
                setItemHighlight(convertView, true);
            } else {
                holder.checkBox.setChecked(false);
                setItemHighlight(convertView, false);
            }
            holder.rightLayout.setVisibility(stats.isDirectory ? View.GONE
                    : View.VISIBLE);
            // A new listener is attached on each bind so it refers to the checkbox and stats of
            // the row now shown.
            holder.rightLayout
                    .setOnClickListener(new FilePickItemClickListener(this,
                            holder.checkBox, stats));
        }
        return convertView;
    }

    /**
     * Selected rows take the theme's selection colour; other rows go back to the theme's normal
     * item background resource.
     */
    private void setItemHighlight(View view, boolean selected) {
        if (selected) {
            view.setBackgroundColor(ThemeHelper
                    .getItemSelectedColor(fragment.activity));
        } else {
            view.setBackgroundResource(ThemeHelper
                    .getItemForeground(fragment.activity));
        }
    }
}
