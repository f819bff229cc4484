/*
 * Row kinds for the toolbar list. The ordinals double as RecyclerView view types, so LABEL is 0
 * and NORMAL is 1.
 */
package org.quadarix.gnotes;

enum ToolbarItemType {
  LABEL,
  NORMAL,
}
