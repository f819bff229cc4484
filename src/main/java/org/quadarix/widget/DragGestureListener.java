/*
 * Holds the TouchInterceptor it was made for and overrides no callback, so every
 * SimpleOnGestureListener method keeps its default of not consuming the event.
 */
package org.quadarix.widget;

import android.view.GestureDetector;

/**
 * Gesture listener of a TouchInterceptor list; it claims no gesture, so touches go on to the
 * list's own drag handling.
 */
final class DragGestureListener extends GestureDetector.SimpleOnGestureListener {
    final TouchInterceptor list;

    DragGestureListener(TouchInterceptor list) {
        this.list = list;
    }
}
