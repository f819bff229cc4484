/*
 * Holds the views of a generic list row: a left icon, a name, and a right-hand text and icon. Each
 * is looked up by id once in the constructor, so binding code can set them without repeated
 * findViewById calls.
 */
package org.quadarix.gnotes.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.quadarix.gnotes.R;
import org.quadarix.widget.IconTextView;

public final class SimpleItemHolder extends RecyclerView.ViewHolder {
    public IconTextView iconLeft;
    public TextView nameText;
    public TextView rightText;
    public IconTextView rightIcon;

    public SimpleItemHolder(View itemView) {
        super(itemView);
        iconLeft = (IconTextView) itemView.findViewById(R.id.icon_left);
        nameText = (TextView) itemView.findViewById(R.id.name);
        rightText = (TextView) itemView.findViewById(R.id.right_text);
        rightIcon = (IconTextView) itemView.findViewById(R.id.right_icon);
    }
}
