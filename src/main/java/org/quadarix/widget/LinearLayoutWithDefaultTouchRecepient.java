/*
 * Sends touches that no child consumes to one chosen descendant, moved into that descendant's
 * coordinates, so a gesture can begin outside its bounds.
 */
package org.quadarix.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * LinearLayout that hands the touches none of its children takes to one chosen descendant (the
 * lock pattern view), so a pattern can be started anywhere on the screen.
 */
public class LinearLayoutWithDefaultTouchRecepient extends LinearLayout {

    private final Rect tempRect = new Rect();
    /**
     * Must be a descendant of this layout, because its offset is found by walking the view tree;
     * null turns the redirect off.
     */
    private View defaultTouchRecepient;

    public LinearLayoutWithDefaultTouchRecepient(Context context) {
        super(context);
    }

    public LinearLayoutWithDefaultTouchRecepient(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDefaultTouchRecepient(View defaultTouchRecepient) {
        this.defaultTouchRecepient = defaultTouchRecepient;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (defaultTouchRecepient == null) {
            return super.dispatchTouchEvent(ev);
        }
        // Children get the event first, and the recipient sees only what all of them declined.
        if (super.dispatchTouchEvent(ev)) {
            return true;
        }
        // Move the event into the recipient's coordinates.
        tempRect.set(0, 0, 0, 0);
        // Offsetting an empty rect at this layout's origin gives minus the recipient's position. A
        // recipient at (40, 100) gives left -40 and top -100, so a touch at (50, 150) becomes (10,
        // 50). The event object itself is changed.
        offsetRectIntoDescendantCoords(defaultTouchRecepient, tempRect);
        ev.setLocation(ev.getX() + tempRect.left, ev.getY() + tempRect.top);
        return defaultTouchRecepient.dispatchTouchEvent(ev);
    }
}
