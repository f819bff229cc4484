/*
 * A single call-back, onDrop, receives the two row positions of a finished drag.
 */
package org.quadarix.widget;

/**
 * Told by TouchInterceptor where a dragged list row was dropped.
 */
public interface DropListener {
    void onDrop(int from, int to);
}
