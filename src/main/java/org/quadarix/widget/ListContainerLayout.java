/*
 * Shows or hides the first child only, leaving every other child as it is.
 */
package org.quadarix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Vertical container whose first child is a header (the note's reminder bar) that can be opened
 * and closed above the rest.
 */
public class ListContainerLayout extends LinearLayout {

    public ListContainerLayout(Context context) {
        super(context);
    }

    public ListContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void openHeader() {
        setHeaderVisibility(View.VISIBLE);
    }

    public final void closeHeader() {
        // Uses GONE rather than INVISIBLE, so the closed header takes no space and the rest of the
        // children move up.
        setHeaderVisibility(View.GONE);
    }

    private void setHeaderVisibility(int visibility) {
        // With no children, both openHeader and closeHeader do nothing.
        if (getChildCount() > 0) {
            getChildAt(0).setVisibility(visibility);
        }
    }
}
