/*
 * Toolbar buttons in the same order as ToolbarController's id array, which setButtonEnabled
 * indexes by ordinal; reordering either one breaks that mapping.
 */
package org.quadarix.gnotes.helper;

public enum ToolbarButton {
	UNDO, REDO, PARAGRAPH, TIME, CONTACT, HIDE
}
