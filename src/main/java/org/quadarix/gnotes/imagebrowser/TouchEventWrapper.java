/*
 * Reads pointer coordinates by index from the wrapped MotionEvent, the form that pinch helpers
 * such as TouchImageView.getDistance and midPoint read.
 */
package org.quadarix.gnotes.imagebrowser;

import android.annotation.SuppressLint;
import android.view.MotionEvent;

@SuppressLint("NewApi")
public final class TouchEventWrapper extends PointerEventWrapper {
    protected TouchEventWrapper(MotionEvent event) {
        super(event);
    }

    @Override
    public final float getX(int pointerIndex) {
        return event.getX(pointerIndex);
    }

    @Override
    public final float getY(int pointerIndex) {
        return event.getY(pointerIndex);
    }
}
