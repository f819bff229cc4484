/*
 * A header placeholder with layout resource 0 and a bind step that does nothing.
 */
package org.quadarix.widget.noteList.headView;

import android.view.View;

/**
 * Empty head view header.
 */
public class EmptyHeadView extends HeadViewBase {
    @Override
    public int getLayoutRes() {
        return 0;
    }

    @Override
    public void bindView(View inflatedView) {

    }
}
