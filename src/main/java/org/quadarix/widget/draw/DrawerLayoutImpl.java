/*
 * Declares one method that takes untyped insets and a status-bar background flag.
 */
package org.quadarix.widget.draw;

interface DrawerLayoutImpl {
  public void setChildInsets(Object insets, boolean drawStatusBg);
}
