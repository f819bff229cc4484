package org.quadarix.gnotes;

import org.quadarix.gnotes.constants.Constants;

/**
 * One toolbar config row. For labels, itemId is also the shown text resource.
 */
final class ToolbarItem {
  ToolbarItemType type = ToolbarItemType.NORMAL;
  int titleResId;
  int itemId;
  Constants.BtnActionType actionType;
}
