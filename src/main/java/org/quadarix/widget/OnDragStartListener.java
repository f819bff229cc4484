package org.quadarix.widget;

/**
 * Type of TouchInterceptor's drag-start listener; while one (or a DropListener) is present the
 * list lets its rows be dragged.
 */
public interface OnDragStartListener {
}
