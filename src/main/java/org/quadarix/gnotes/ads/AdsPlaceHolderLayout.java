/*
 * Frame container that hosts an ad view and reports each finished touch to its listener.
 * AdsBase.attach sets that listener so the touch marks the ad hidden.
 */
package org.quadarix.gnotes.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class AdsPlaceHolderLayout extends FrameLayout {

    private AdsCallback listener;

    public AdsPlaceHolderLayout(Context context) {
        super(context);
    }

    public AdsPlaceHolderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdsPlaceHolderLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public final void setListener(AdsCallback listener) {
        this.listener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        // The listener runs before the event is dispatched, and the touch still reaches the
        // children, so taps on the ad itself also trigger it.
        if (action == MotionEvent.ACTION_UP) {
            if (this.listener != null) {
                this.listener.onClose();
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
