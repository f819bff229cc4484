/*
 * Supplies a drawer divider row by inflating the divider layout into a DividerViewHolder; it has
 * no data to bind, so bindView leaves the view as inflated.
 */
package org.quadarix.gnotes.adapter.viewBinder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.adapter.ItemClickListener;
import org.quadarix.gnotes.adapter.ValueCallback;

public final class DividerBinder implements ItemBinder {

  @Override
  public void bindView(RecyclerView.ViewHolder holder, int pos, Object item, ItemClickListener listener,
      ValueCallback callback) {
    // do nothing
  }

  @Override
  public long getItemId(int pos) {
    // Every divider reports id 0, whatever its position.
    return 0;
  }

  @Override
  public RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
    View view = inflater.inflate(R.layout.draw_divider_item, parent, false);
    return new DividerViewHolder(this, view);
  }
}
