/*
 * Caches a save-as row's icon and name views so FileSaveAsAdapter can rebind recycled rows without
 * lookups.
 */
package org.quadarix.gnotes.fragment;

import android.widget.ImageView;
import android.widget.TextView;

final class FileSaveAsViewHolder {
    ImageView iconView;
    TextView nameView;
    final FileSaveAsAdapter adapter;

    FileSaveAsViewHolder(FileSaveAsAdapter adapter) {
        this.adapter = adapter;
    }

}
