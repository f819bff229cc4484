/*
 * Callbacks from the note editor list to the screen that hosts it; most listener classes in this
 * package forward one widget or adapter event to one of these methods.
 */
package org.quadarix.gnotes.framework.view.detail;

import android.graphics.Rect;
import android.text.style.URLSpan;
import android.view.View;

import org.quadarix.gnotes.attachment.Attachment2;

public interface DetailEditorCallback {

    void onEditorCleared();

    void onHistoryChanged(int undoCount, int redoCount);

    void onContactsInsert(String text);

    void onContactsItemSelected(String text, Rect rect);

    void onAutoLinkHide();

    void onAutoLinkShow(int start, URLSpan urlSpan);

    void onAttachmentView(Attachment2 attachment, View view);

    void onAttachmentDelete(Attachment2 attachment);

    void onAttachmentClick(Attachment2 attachment);

    long getNoteId();

    void onSaveRequested();
}
