/*
 * Wraps a row view without caching any child views, for rows that need no binding of their own.
 */
package org.quadarix.gnotes.adapter.holder.item;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class PlaceholderHolder extends RecyclerView.ViewHolder {

    public PlaceholderHolder(View itemView) {
        super(itemView);
    }
}
