/*
 * Caches the child views of one backup list row so BackupItemAdapter can rebind a recycled row
 * without looking the views up again; the holder is stored as the row view's tag.
 */
package org.quadarix.gnotes;

import android.view.View;
import android.widget.TextView;

import org.quadarix.widget.IconTextView;

final class BackupItemViewHolder {
    final BackupItemAdapter adapter;
    View itemView;
    IconTextView notSelectedIcon;
    IconTextView selectedIcon;
    TextView dateView;
    TextView accountView;
    TextView sizeView;
    TextView countView;

    BackupItemViewHolder(BackupItemAdapter adapter) {
        this.adapter = adapter;
    }
}
