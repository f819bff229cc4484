/*
 * Implements the EditTextOperations editor commands (inserting text, toggling a " - " line prefix,
 * undo and redo, contact formatting, search highlighting) against the WatcherEditText a subclass
 * returns from getEditText. It also stores the listeners and highlight term that subclasses attach
 * to their rows when binding. Each command does nothing while getEditText returns null.
 * setTextWithHighlight is the shared binding step: it applies contact spans, sets the text, then
 * marks matches of the current highlight term.
 */
package org.quadarix.gnotes.adapter.viewBinder.detail;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.widget.EditText;

import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.attachment.ContactInfo;
import org.quadarix.gnotes.contact.SpannableFormatter;
import org.quadarix.gnotes.helper.SearchBar;
import org.quadarix.gnotes.util.ThemeHelper;
import org.quadarix.widget.AutoLinkEditText;
import org.quadarix.widget.LocatorTextView;
import org.quadarix.widget.OnEditHistoryChangedListener;
import org.quadarix.widget.WatcherEditText;

/**
 * Shared EditText binding logic for the detail view binders.
 */
public abstract class BaseEditTextViewBinder implements EditTextOperations {
    private final static String logTag = BaseEditTextViewBinder.class.getSimpleName();
    AutoLinkEditText.AutoLinkEditListener autoLinkListener;
    OnEditHistoryChangedListener editHistoryListener;
    LocatorTextView.OnContactsItemClickListener contactsItemClickListener;
    String highlightText;
    /**
     * Color from ThemeHelper.getColorAccentTertiary that is passed to SearchBar.highlightMatches;
     * 0 means it has not been fetched yet.
     */
    private int cachedTextSize = 0;

    /**
     * Set by requestFocusReset and cleared by DetailChecklistViewBinder.bindView the next time it
     * binds a new item, which then starts that holder's focus check.
     */
    boolean needsFocusReset = false;
    public final void requestFocusReset() {

        needsFocusReset = true;
    }

    @Override
    public final void setAutoLinkListener(AutoLinkEditText.AutoLinkEditListener listener) {
        this.autoLinkListener = listener;
    }

    @Override
    public final void setEditHistoryListener(OnEditHistoryChangedListener listener) {

        this.editHistoryListener = listener;
    }

    @Override
    public final void setContactsItemClickListener(LocatorTextView.OnContactsItemClickListener listener) {
        this.contactsItemClickListener = listener;
    }

    @Override
    public final void insertText(String value) {
        EditText editText = getEditText();
        if (editText != null) {
            // The selection is replaced by value and the cursor is moved past it. With selection
            // 4..9 and value "abc", those five characters become "abc" and the cursor lands at 7.
            int start = editText.getSelectionStart();
            int end = start + value.length();
            Editable editable = editText.getText();
            editable.replace(start, editText.getSelectionEnd(), value);
            editText.setSelection(end);
        }
    }

    @Override
    public final void toggleParagraph() {
        // A line that has the " - " prefix loses it, and the paragraph state is turned off. A line
        // without the prefix gets it only when the paragraph state is off; otherwise only the
        // state is turned off.
        WatcherEditText editText = getEditText();
        if (editText != null) {
            boolean isRemove = false;
            int currentPosition = editText.getSelectionStart();
            int lineStartPosition = currentPosition;
            // Walks back from the cursor to the previous newline; the line starts right after it,
            // or at 0 when index 0 is reached. In "ab\ncd" with the cursor at 5, index 2 is the
            // newline, so the line starts at 3. With the cursor at 0 the loop does not run and the
            // start stays at the cursor.
            for (int i = editText.getSelectionStart() - 1; i >= 0; i--) {
                char s = editText.getText().charAt(i);
                if ('\n' == s || i == 0) {
                    lineStartPosition = i == 0 ? 0 : i + 1;
                    break;
                }
            }

            // The length check keeps subSequence in bounds when fewer than three characters follow
            // the line start.
            if (editText.length() >= lineStartPosition + " - ".length() &&
                " - ".equals(editText.getText()
                    .subSequence(lineStartPosition, lineStartPosition + " - ".length()).toString())) {
                isRemove = true;
                editText.getText().replace(lineStartPosition, lineStartPosition +
                    " - ".length(), "");
            }

            if (isRemove) {
                editText.setParagraphState(false);
            } else {
                if (!editText.getParagraphState()) {
                    for (int i = editText.getSelectionStart() - 1; i >= 0; i--) {
                        char s = editText.getText().charAt(i);
                        if ('\n' == s || i == 0) {
                            lineStartPosition = i == 0 ? 0 : i + 1;
                            break;
                        }
                    }
                    editText.getText().replace(lineStartPosition, lineStartPosition, " - ");

                    int endPosition = editText.getSelectionStart();
                    // Walks forward from just before the cursor to the next newline or the last
                    // character, then puts the cursor there, at the end of the prefixed line.
                    for (int i = editText.getSelectionStart() - 1; i < editText.getText().length(); i++) {
                        char s = editText.getText().charAt(i);
                        if ('\n' == s || i == editText.getText().length() - 1) {
                            endPosition = i == editText.getText().length() - 1 ? editText.getText().length() : i;
                            break;
                        }
                    }
                    editText.setSelection(endPosition);
                    editText.setParagraphState(true);
                } else {
                    editText.setParagraphState(false);
                }
            }
        }
    }

    @Override
    public void undo() {
        WatcherEditText editText = getEditText();
        if (editText != null) {
            editText.undoAction();
        }

    }

    @Override
    public void redo() {
        WatcherEditText editText = getEditText();
        if (editText != null) {
            editText.redoAction();

        }
    }

    @Override
    public final void applyFormat(ContactInfo contact) {
        WatcherEditText editText = getEditText();
        if (editText != null) {
            // The contact span is inserted into the editor's own Editable and measured with its
            // paint.
            SpannableFormatter.getInstance().insertContactSpan(editText.getContext(), editText.getText(),
                editText.getPaint(), contact);
        }
    }

    @Override
    public final void setHighlightText(String highlightText) {
        this.highlightText = highlightText;
    }

    @Override
    public final void clearHighlight() {

        this.highlightText = null;
    }

    protected abstract WatcherEditText getEditText();

    final void setTextWithHighlight(WatcherEditText editText, String text) {
        // Null or empty text is bound as an empty string, with contact spans applied to it.
        Editable editable = SpannableFormatter.getInstance().applyContactSpans(editText.getContext(),
            new SpannableStringBuilder(TextUtils.isEmpty(text) ? "" : text), editText.getPaint());
        boolean dirty = false;
        try {
            editText.setText(editable);
        } catch (Exception ex) {
            AppLog.error(logTag, ex.getMessage(), ex);
            editText.setText(text == null ? "" : text);
        }
        // Matches are marked in the editor's own Editable when it has one. Otherwise a copy is
        // marked and set back afterwards, which dirty tracks.
        if (!TextUtils.isEmpty(highlightText)) {
            editable = editText.getEditableText();
            if (editable == null) {
                editable = new SpannableStringBuilder(editText.getText());
                dirty = true;
            }
            Context context = editText.getContext();
            // Fetched on the first highlighted bind and reused by later ones.
            if (cachedTextSize == 0){
                cachedTextSize = ThemeHelper.getColorAccentTertiary(context);
            }
            SearchBar.highlightMatches(highlightText, editable, cachedTextSize);
            if (dirty) {
                editText.setText(editable);
            }
        }
    }

}
