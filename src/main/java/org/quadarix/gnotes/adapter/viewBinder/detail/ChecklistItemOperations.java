/*
 * Contract that the checklist binder and its helpers call to load, clear, select and edit
 * checklist items. The callers shown pass indices converted by toMoveIndex to canEditItem,
 * updateItemText and canMoveItem.
 */
package org.quadarix.gnotes.adapter.viewBinder.detail;

import java.util.List;

import org.quadarix.gnotes.framework.model.detail.item.ChecklistItem;

public interface ChecklistItemOperations {

  List<ChecklistItem> loadItems(int selection, String text, boolean citeList);

  void clearItems();

  boolean canEditItem(int position);

  void updateItemText(int position, String text);

  void selectItem(int startPos, int endPos, boolean citeList);

  boolean canMoveItem(int from, int to);

}
