/*
 * A ScrollView that forwards every scroll change, with both the old and new offsets, to one
 * optional listener.
 */
package org.quadarix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports every change of its scroll position to a listener.
 */
public class ObservableScrollView extends ScrollView {

    /**
     * The view itself is passed as well, so one listener can serve several scroll views.
     */
    public interface ScrollViewListener {
        void onScrollChanged(ObservableScrollView view, int x, int y, int oldX, int oldY);
    }

    private ScrollViewListener scrollViewListener;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(ScrollViewListener listener) {
        scrollViewListener = listener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        // The base handling runs first, so the listener sees the view already at its new offset;
        // when no listener is set, nothing is forwarded.
        super.onScrollChanged(x, y, oldX, oldY);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldX, oldY);
        }
    }
}
