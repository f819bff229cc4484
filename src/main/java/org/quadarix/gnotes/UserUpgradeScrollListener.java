/*
 * Ties the upgrade screen's pay view and three fade views to the scroll position. On each scroll,
 * the pay view's margin follows the offset and the fade alpha is derived from that margin. When
 * scrolling stops, the view snaps to the nearer end of the pay view's travel.
 */
package org.quadarix.gnotes;

import android.view.View;
import android.view.ViewGroup;

import org.quadarix.widget.ScrollViewWithScrollChangeListener;

final class UserUpgradeScrollListener implements ScrollViewWithScrollChangeListener.ScrollViewListener {
    final UserUpgradeActivity activity;
    final View firstFadeView;
    final View secondFadeView;
    final View thirdFadeView;

    UserUpgradeScrollListener(UserUpgradeActivity activity, View firstFadeView, View secondFadeView, View thirdFadeView) {
        this.activity = activity;
        this.firstFadeView = firstFadeView;
        this.secondFadeView = secondFadeView;
        this.thirdFadeView = thirdFadeView;
    }

    @Override
    public void onScrollChanged(ScrollViewWithScrollChangeListener scrollView, int scrollX, int y, int oldX, int oldY) {
        ViewGroup.MarginLayoutParams payViewLayoutParams = (ViewGroup.MarginLayoutParams) activity.payView.getLayoutParams();
        // The margin shrinks as y grows but never drops below the status height: with a margin top
        // of 300, an action bar of 100 and a status height of 50, y = 0 gives 400 and y = 400
        // gives 50.
        payViewLayoutParams.topMargin = activity.getPayViewMarginTop() + activity.getActionBarHeight() - y;
        if (payViewLayoutParams.topMargin < activity.getStatusHeight()) {
            payViewLayoutParams.topMargin = activity.getStatusHeight();
        }
        activity.payView.requestLayout();

        // With those numbers, y = 0 gives 1 - 300/300 = 0 and y = 300 gives 1; results outside
        // 0..1 are clamped.
        float alpha = (float) (1 - (((ViewGroup.MarginLayoutParams) activity.payView.getLayoutParams()).topMargin - activity.getActionBarHeight())
                *1.0f / activity.getPayViewMarginTop());
        if (alpha < 0) {
            alpha = 0;
        } else if(alpha > 1) {
            alpha = 1;
        }
        firstFadeView.setAlpha(alpha);
        secondFadeView.setAlpha(alpha);
        thirdFadeView.setAlpha(alpha);
        activity.scrollY = y;
    }

    @Override
    public void onScrollStopped() {
        int currentY = activity.scrollView.getScrollY();
        if (currentY > 0 && currentY < activity.getPayViewMarginTop()) {
            // With a margin top of 300, stopping at 100 scrolls back to 0 and stopping at 200
            // scrolls on to 300.
            if(currentY < activity.getPayViewMarginTop()/ 2){
                activity.scrollView.smoothScrollBy(0, -currentY);
            } else {
                activity.scrollView.smoothScrollBy(0, activity.getPayViewMarginTop() - currentY);
            }
        }
    }
}
