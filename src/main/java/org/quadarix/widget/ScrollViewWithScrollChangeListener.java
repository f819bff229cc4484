/*
 * Forwards every scroll-offset change to one listener and detects the end of scrolling by polling.
 * startScrollerTask records the current Y offset and checks it again after CHECK_DELAY; if Y has
 * not moved, onScrollStopped fires, otherwise the task records the new Y and polls again. Only the
 * vertical offset is compared, and detection never starts on its own: a caller must call
 * startScrollerTask.
 */
package org.quadarix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports each scroll change, and once started by startScrollerTask, the moment
 * scrolling comes to rest.
 */
public class ScrollViewWithScrollChangeListener extends ScrollView {

    public interface ScrollViewListener {
        void onScrollChanged(ScrollViewWithScrollChangeListener scrollView, int x, int y, int oldX, int oldY);

        void onScrollStopped();
    }

    /**
     * Polling interval in milliseconds, passed to postDelayed.
     */
    private static final int CHECK_DELAY = 100;

    private ScrollViewListener scrollViewListener;
    private int lastScrollY;

    private final Runnable scrollerTask = new Runnable() {
        @Override
        public void run() {
            // Only Y is compared, so movement that is purely horizontal counts as stopped.
            if (lastScrollY == getScrollY()) {
                if (scrollViewListener != null) {
                    scrollViewListener.onScrollStopped();
                }
            } else {
                // Still moving: restarting re-samples Y, so the next check compares against this
                // newer position.
                startScrollerTask();
            }
        }
    };

    public ScrollViewWithScrollChangeListener(Context context) {
        super(context);
    }

    public ScrollViewWithScrollChangeListener(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(ScrollViewListener listener) {
        this.scrollViewListener = listener;
    }

    public void startScrollerTask() {
        // The sample must be taken before posting so the delayed check has a baseline to compare
        // against.
        lastScrollY = getScrollY();
        postDelayed(scrollerTask, CHECK_DELAY);
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldX, oldY);
        }
    }
}
