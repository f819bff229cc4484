/*
 * Wraps a swipe-to-refresh layout: it colours the spinner from the current theme at construction,
 * then stops, queries and detaches the refresh state.
 */
package org.quadarix.gnotes.swiperefresh;

import org.quadarix.gnotes.util.ThemeHelper;
import org.quadarix.widget.GNotesSwipeRefreshLayout;

public final class SwipeRefreshController {

    private GNotesSwipeRefreshLayout refreshLayout;

    public SwipeRefreshController(GNotesSwipeRefreshLayout refreshLayout) {
        this.refreshLayout = refreshLayout;
        // The spinner uses the theme's accent colour and its circle the theme's foreground colour,
        // both read from the layout's own context.
        refreshLayout.setColorSchemeColors(ThemeHelper.getColorAccent(refreshLayout.getContext()));
        refreshLayout.setProgressBackgroundColorSchemeColor(
                ThemeHelper.getForegroundColor(refreshLayout.getContext()));
    }

    public void stopRefreshing() {
        if (this.refreshLayout != null) {
            this.refreshLayout.setRefreshing(false);
        }
    }

    public boolean isRefreshing() {
        // False when no layout is held.
        return this.refreshLayout != null && this.refreshLayout.isRefreshing();
    }

    public void clearRefreshListener() {
        this.refreshLayout.setOnRefreshListener(null);
    }
}
