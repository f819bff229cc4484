/*
 * Callback that BaseListAdapter runs for each row, whether newly inflated or recycled.
 */
package org.quadarix.common.adapter;

import android.view.View;

/**
 * Fills one row view of a BaseListAdapter with its item.
 */
public interface OptionBinder {
    void bindView(int position, Object item, View view);
}
