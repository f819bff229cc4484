/*
 * Caches a picker row's checkbox, icon, name and right-hand click area so a rebind skips
 * findViewById; FilePickAdapter fills in these fields.
 */
package org.quadarix.gnotes.fragment;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

final class FilePickViewHolder {
    CheckBox checkBox;
    ImageView iconView;
    TextView nameView;
    View rightLayout;
    final FilePickAdapter adapter;

    FilePickViewHolder(FilePickAdapter adapter) {
        this.adapter = adapter;
    }

}
