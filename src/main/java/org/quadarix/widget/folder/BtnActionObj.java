/*
 * Adds three public int fields to ItemInfo and has no behaviour of its own.
 */
package org.quadarix.widget.folder;

public class BtnActionObj extends ItemInfo {

  public int sourcesIconId;
  public int textId;
  public int titleBtnActionType;
}
