/*
 * Shows a special folder row in FolderAdapter and picks the icon, the divider and the show or hide
 * marker from the folder's time value. The views are looked up once in the constructor and
 * refilled on each bind.
 */
package org.quadarix.gnotes.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.adapter.item.ItemState;
import org.quadarix.gnotes.preference.PreferenceStore;
import org.quadarix.widget.IconTextView;

final class SmartFolderViewHolder extends RecyclerView.ViewHolder {


    final FolderAdapter adapter;

    private IconTextView iconView;

    private TextView nameView;
    private TextView countView;
    private IconTextView showView;
    private View divider;

    public SmartFolderViewHolder(FolderAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        iconView = (IconTextView) itemView.findViewById(R.id.icon_left);
        nameView = (TextView) itemView.findViewById(R.id.text_name);
        countView = (TextView) itemView.findViewById(R.id.folder_count);
        showView = (IconTextView) itemView.findViewById(R.id.folder_show);
        divider = itemView.findViewById(R.id.divider_bottom);
    }

    /**
     * Time 0 uses the all-notes icon, the all-label visibility preference and a visible bottom
     * divider. Times -1 and -2 hide the divider and read their own preferences, and only -2 makes
     * the show icon clickable. Any other time value leaves the icon, divider and click listener as
     * an earlier bind set them, and show stays false.
     */
    public final void bind(ItemState rsc) {
        nameView.setText(rsc.getTitle());
        countView.setText("");
        boolean show = false;
        if (rsc.getTime() == 0) {
            iconView.setText(R.string.ic_svg_folder_all);
            show = PreferenceStore.getInstance().isAllLabelVisible();
            divider.setVisibility(View.VISIBLE);
        } else if (rsc.getTime() == -1) {
            iconView.setText(R.string.ic_svg_folder_other);
            show = PreferenceStore.getInstance().isUncategoryLabelVisible();
            divider.setVisibility(View.GONE);
        } else if (rsc.getTime() == -2) {
            iconView.setText(R.string.ic_svg_tag);
            show = PreferenceStore.getInstance().isTagLabelVisible();
            showView.setOnClickListener(new SmartFolderClickListener(this));
            divider.setVisibility(View.GONE);
        }
        // A true preference shows the show marker; false shows the hide marker.
        showView.setText(show ? R.string.ic_svg_folder_show : R.string.ic_svg_folder_hide);
    }
}
