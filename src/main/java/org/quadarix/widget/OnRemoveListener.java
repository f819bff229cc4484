package org.quadarix.widget;

/**
 * Type of TouchInterceptor's remove listener; while one is present the list feeds its touches to
 * a gesture detector (DragGestureListener).
 */
public interface OnRemoveListener {
}
