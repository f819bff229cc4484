/*
 * Item click handler for the shortcuts list. It forwards the clicked position, together with the
 * activity and list adapter it was built with, to GNotesShortcutsActivity.handleShortcutClick, and
 * it does not use the clicked view or the row id.
 */
package org.quadarix.gnotes;

import android.view.View;
import android.widget.AdapterView;

import org.quadarix.common.adapter.BaseListAdapter;

final class ShortcutItemClickListener implements AdapterView.OnItemClickListener {
  final GNotesShortcutsActivity activity;
  final BaseListAdapter item;

  ShortcutItemClickListener(GNotesShortcutsActivity activity, BaseListAdapter item) {
    super();
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    GNotesShortcutsActivity.handleShortcutClick(activity, position, item);
  }
}
