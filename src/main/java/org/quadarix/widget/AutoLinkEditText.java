/*
 * Keeps link spans in step with the text. Every text change reruns link detection over the
 * editable text. When the caret settles, onSelectionCleared looks up the link span under it and
 * tells the listener which kind of link it is, or that there is none. The listener is the only
 * outside state; without one, caret changes are ignored.
 */
package org.quadarix.widget;

import android.content.Context;
import android.text.Editable;
import android.text.Spannable;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;

/**
 * Editor that marks phone numbers, web addresses and mail addresses in its text as links and,
 * whenever the caret rests inside one, asks its listener to show the link button for it.
 */
public class AutoLinkEditText extends LocatorTextView {

    /** Link types handed to the listener. */
    public static final int TYPE_PHONE = 1;
    public static final int TYPE_WEB = 2;
    public static final int TYPE_MAIL = 3;

    public interface AutoLinkEditListener {
        void showAutoLinkBtn(int type, URLSpan span);

        void hideAutoLinkBtn();
    }

    private AutoLinkEditListener autoLinkListener;

    public AutoLinkEditText(Context context) {
        super(context);
    }

    public AutoLinkEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoLinkEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public final void setAutoLinkListener(AutoLinkEditListener listener) {
        this.autoLinkListener = listener;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // getEditableText gives null when the text is not editable, and then no links are added.
        Editable editable = getEditableText();
        if (editable != null) {
            Linkify.addLinks(editable, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
        }
    }

    /**
     * The selection is a bare caret again: shows the link button for a link under the caret, or
     * hides it.
     */
    public final void onSelectionCleared() {
        if (autoLinkListener == null) {
            return;
        }
        // getSelectionStart is negative when there is no selection, which leads to the empty span
        // array and so to hideAutoLinkBtn.
        int caret = getSelectionStart();
        CharSequence text = getText();
        // A zero-length range at the caret asks for the link spans covering that position.
        URLSpan[] spans = caret < 0 || !(text instanceof Spannable) ? new URLSpan[0]
                : ((Spannable) text).getSpans(caret, caret, URLSpan.class);
        if (spans.length > 0) {
            // When several spans overlap the caret, only the first one found is reported.
            URLSpan span = spans[0];
            String url = span.getURL();
            // The scheme decides the type: a URL starting with tel: gives TYPE_PHONE, one starting
            // with mailto: gives TYPE_MAIL, and any other gives TYPE_WEB.
            int type = url.startsWith("tel:") ? TYPE_PHONE : url.startsWith("mailto:") ? TYPE_MAIL : TYPE_WEB;
            autoLinkListener.showAutoLinkBtn(type, span);
        } else {
            autoLinkListener.hideAutoLinkBtn();
        }
    }
}
