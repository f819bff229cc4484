/*
 * Adds no behaviour of its own: each constructor passes its arguments straight to AppCompatButton,
 * so look and behaviour come entirely from that class and the attributes given to it.
 */
package org.quadarix.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * The text button of the app's dialogs (confirm and cancel rows).
 */
public class SelectableAppCompatButton extends AppCompatButton {

    public SelectableAppCompatButton(Context context) {
        super(context);
    }

    public SelectableAppCompatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Used when a default style attribute is supplied, for example by a parent style.
     */
    public SelectableAppCompatButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
