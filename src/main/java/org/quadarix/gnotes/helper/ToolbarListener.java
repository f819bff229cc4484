/*
 * Callbacks the toolbar uses to act on the editor; isReadOnly decides whether the paragraph button
 * is enabled after the slide-in.
 */
package org.quadarix.gnotes.helper;

public interface ToolbarListener {
	void onParagraph();

	void onUndo();

	void onRedo();

	void onInsertContact();

	void insertText(String txt);

	void onHideKeyboard();
	
	boolean isReadOnly();
}
