/*
 * Callback for a row click, carrying the row's root view, its data item and its position.
 */
package org.quadarix.gnotes.adapter;

import android.view.View;

public interface ItemClickListener<T> {
    void onItemClick(View rootView, T data, int position);
}
