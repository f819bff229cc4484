/*
 * Contract for one kind of drawer row: createViewHolder inflates its holder, bindView fills that
 * holder for an item at a position, and getItemId gives the id for a position.
 */
package org.quadarix.gnotes.adapter.viewBinder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.quadarix.gnotes.adapter.ItemClickListener;
import org.quadarix.gnotes.adapter.ValueCallback;

public interface ItemBinder<T> {

  void bindView(RecyclerView.ViewHolder holder, int pos, T item, ItemClickListener<T> listener,
      ValueCallback<T> callback);

  long getItemId(int pos);

  RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent);
}
