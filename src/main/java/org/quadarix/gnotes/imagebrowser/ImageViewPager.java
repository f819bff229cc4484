/*
 * ViewPager for image pages. It asks a TouchImageView whether it can still pan before claiming a
 * horizontal drag. It reports page changes to a PageChangeListener2 from onPageScrolled, tracking
 * the last reported position.
 */
package org.quadarix.gnotes.imagebrowser;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import org.quadarix.gnotes.analytics.AppLog;

public class ImageViewPager extends ViewPager
        implements ViewPager.OnPageChangeListener {
    private static final String logTag = ImageViewPager.class.getSimpleName();
    private static final int POSITION_NOT_SET = -1;

    private PageChangeListener2 pageListener;
    private int unsetPosition = POSITION_NOT_SET;
    private int lastPosition = unsetPosition;

    public ImageViewPager(Context context) {
        super(context);
    }

    public ImageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // True for a view that can still scroll keeps the drag inside the zoomed image; at an edge
        // the pager swipes instead.
        if (v instanceof TouchImageView) {
            return ((TouchImageView) v).canScrollHorizontally(dx);
        } else {
            return super.canScroll(v, checkV, dx, x, y);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {
        AppLog.debug(logTag, "onPageSelected:" + position);

    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
        AppLog.debug(logTag, "onPageScrolled:" + position);

        // The first scroll only records the current page, so the starting page is not reported.
        if (this.lastPosition == POSITION_NOT_SET) {
            this.lastPosition = this.getCurrentItem();
        } else if (this.lastPosition != position) {
            if (pageListener != null) {
                pageListener.onPageSelected(position);
                this.lastPosition = position;
            }
        }

        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    public final void setPageListener(PageChangeListener2 pageListener) {
        this.pageListener = pageListener;
    }

}
