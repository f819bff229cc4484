/*
 * Lists six editing actions: undo and redo, and inserting a paragraph, time, contact or voice
 * message.
 */
package org.quadarix.gnotes.helper;

public enum ToolbarAction {
	UNDO, REDO, ADD_PARAGRAPH, ADD_TIME, ADD_CONTACT, ADD_VOICE_MSG
}
