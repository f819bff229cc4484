/*
 * Editor commands and listener hooks that a detail list binder exposes for its text.
 * BaseEditTextViewBinder implements all of them except hasFocus, which DetailChecklistViewBinder
 * answers from its focused editor.
 */
package org.quadarix.gnotes.adapter.viewBinder.detail;

import org.quadarix.gnotes.attachment.ContactInfo;
import org.quadarix.widget.AutoLinkEditText;
import org.quadarix.widget.LocatorTextView;
import org.quadarix.widget.OnEditHistoryChangedListener;

public interface EditTextOperations {

    void undo();

    void redo();

    void insertText(String value);

    void applyFormat(ContactInfo contact);

    void toggleParagraph();

    void setAutoLinkListener(AutoLinkEditText.AutoLinkEditListener listener);

    void setContactsItemClickListener(LocatorTextView.OnContactsItemClickListener listener);

    void setHighlightText(String highlightText);

    void clearHighlight();

    void setEditHistoryListener(OnEditHistoryChangedListener listener);

    boolean hasFocus();
}
