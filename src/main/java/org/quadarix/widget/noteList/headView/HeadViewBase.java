/*
 * An abstract header that each subclass defines with a layout resource and a bind step, holding
 * action handlers keyed by type.
 */
package org.quadarix.widget.noteList.headView;

import android.view.View;

import java.util.HashMap;

/**
 * Base class for head view header.
 */
public abstract class HeadViewBase {

    protected HashMap<HeadActionType, IHeadActionHandler> mActions =
            new HashMap<HeadActionType, IHeadActionHandler>();

    public HeadViewBase() {
    }

    /**
     * Returns this so calls can be chained; adding the same type again replaces its earlier
     * handler.
     */
    public HeadViewBase addAction(HeadActionType actionType, IHeadActionHandler handler) {
        mActions.put(actionType, handler);
        return this;
    }

    public abstract int getLayoutRes();

    public abstract void bindView(View inflatedView);

    /**
     * A view without a handler is hidden; a view with one is made visible and runs it on click.
     */
    protected void bindActionView(View v, final IHeadActionHandler handler) {
        if (null != handler) {
            v.setVisibility(View.VISIBLE);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handler.doAction();
                }
            });
        } else {
            v.setVisibility(View.GONE);
        }
    }
}
