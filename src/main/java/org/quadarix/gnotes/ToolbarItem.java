package org.quadarix.gnotes;

import org.quadarix.gnotes.constants.Constants;

/**
 * One toolbar config row. For labels, titleRes is also the row id.
 */
final class ToolbarItem {
  ToolbarItemType itemType = ToolbarItemType.NORMAL;
  int iconRes;
  int titleRes;
  Constants.BtnActionType actionType;
}
