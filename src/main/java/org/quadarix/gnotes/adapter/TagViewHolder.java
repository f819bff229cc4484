/*
 * Holds one tag row's name TextView, looked up once in the constructor, and fills it with the
 * tag's name each time TagEditAdapter binds the row.
 */
package org.quadarix.gnotes.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.attachment.Tag2;

final class TagViewHolder extends RecyclerView.ViewHolder {
    private TextView nameView;

    final TagEditAdapter owner;
    
    public TagViewHolder(TagEditAdapter owner, View itemView) {
        super(itemView);
        this.owner = owner;
        nameView = (TextView) itemView.findViewById(R.id.text_name);
    }

    public void bind(Tag2 tag) {
        nameView.setText(tag.getName());
    }

}
