/*
 * Wraps a MotionEvent behind one interface so touch code can read actions and coordinates. It
 * prefers TouchEventWrapper and falls back to this base form.
 */
package org.quadarix.gnotes.imagebrowser;

import android.view.MotionEvent;

/*
 * Donut and cupcake do not support multi touch event. So we could not use the
 * pinch gesture on them.
 */
public class PointerEventWrapper {

    protected MotionEvent event;

    protected PointerEventWrapper(MotionEvent event) {
        this.event = event;
    }

    public static PointerEventWrapper obtain(MotionEvent event) {
        try {
        	// If building TouchEventWrapper throws VerifyError, the base wrapper is returned
        	// instead.
        	return new TouchEventWrapper(event);
        } catch (VerifyError e) {
        	// ignore
        }
        return new PointerEventWrapper(event);
    }

    public final int getAction() {
        return event.getAction();
    }

    public final float getX() {
        return event.getX();
    }
    /**
     * Any index above zero throws, and the accepted indices return the primary pointer's
     * coordinate.
     */
    public float getX(int id) {
    	checkPointerIndex(id);
        return event.getX();
    }

    public final float getY() {
        return event.getY();
    }
    public float getY(int id) {
    	checkPointerIndex(id);
        return event.getY();
    }

    private static void checkPointerIndex(int index) {
        if (index > 0) {
            throw new IllegalArgumentException(
                    "Invalid pointer index for Donut/Cupcake");
        }
    }
}
