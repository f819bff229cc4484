/*
 * Wraps a drawer listener so that onDrawerClosed also receives the most recent value reported to
 * onDrawerStateChanged. That value is kept in lastState and written before the state change is
 * forwarded, so a later close sees the state from the last change before it. Passing null clears
 * the listener instead of wrapping it.
 */
package org.quadarix.widget.draw;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.View;

/**
 * The notes screen's drawer layout. Its listener is told, when a drawer closes, the drag state the
 * drawer was last in.
 */
public class GNotesDrawerLayout extends DrawerLayout implements DrawerLayoutImpl {

    /**
     * Starts idle, so a close before any state change reports STATE_IDLE.
     */
    private int lastState = STATE_IDLE;

    public GNotesDrawerLayout(Context context) {
        super(context);
    }

    public GNotesDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GNotesDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Each call replaces the previous wrapper, but lastState carries over from earlier listeners.
     */
    public void setDrawerListener(final DrawerListener listener) {
        super.setDrawerListener(listener == null ? null : new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                listener.onDrawerSlide(drawerView, slideOffset);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                listener.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // The second argument is lastState, not a state the framework supplied for this
                // close.
                listener.onDrawerClosed(drawerView, lastState);
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                lastState = newState;
                listener.onDrawerStateChanged(newState);
            }
        });
    }

    public interface DrawerListener {
        void onDrawerSlide(View drawerView, float slideOffset);

        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView, int newState);

        void onDrawerStateChanged(int newState);
    }
}
