/*
 * Adds nothing beyond the attribute-set constructor that layout inflation calls, so it behaves as
 * a plain TextView.
 */
package org.quadarix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text view that shows an icon given as a string resource (the ic_svg_* strings), in the text
 * colour; inflated from layouts for icon buttons and list icons.
 */
public class IconTextView extends TextView {

    public IconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
