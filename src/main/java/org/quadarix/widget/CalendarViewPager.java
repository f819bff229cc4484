/*
 * Pages through months with a ViewPager of eleven pages that loops by jumping. The adapter builds
 * one CalendarView per page, whose month is the anchor date in initTime shifted by that page's
 * distance from the middle page. The change listener keeps a lap count, so positions stay
 * continuous after each jump from an end page back inside. setDate must run first, because it
 * creates the adapter and listener that the other methods use. A day chosen in a page, or through
 * the goTo methods, re-anchors the adapter on that day, rebuilds every page and returns to the
 * middle page.
 */
package org.quadarix.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.quadarix.gnotes.util.DateTimeUtils;

public class CalendarViewPager extends ViewPager {

    /**
     * Selected day with its full time, drawn as the selected day in each newly built page.
     */
    Calendar mSelectDay;
    /**
     * Date given to setDate; later selections change only its year, month and day, so its time of
     * day stays as setDate left it.
     */
    Calendar selectDate;
    CalendarPageAdapter mPageAdapter;
    CalendarPageChangeListener mPageChangeListener;

    /**
     * Month of the page last selected, updated in onPageSelected.
     */
    Calendar mTime;

    boolean isNeedShowLunar = false; // 是否要显示农历

    OnSelectedListener onSelectedListener;

    /**
     * Passed unchanged to each CalendarView as its week start.
     */
    int mStartDay;

    /**
     * Given to every page so its CalendarView can ask for an animated move to the neighbouring
     * month.
     */
    Navigator calendarViewNavigator = new Navigator() {

        @Override
        public void goPreviousView() {
            goToPreMonth();
        }

        @Override
        public void goNextView() {
            goToNextMonth();
        }
    };

    public CalendarViewPager(Context context) {
        super(context);
    }

    public CalendarViewPager(Context context, AttributeSet attr) {
        super(context, attr);
    }

    /**
     * Must run before any other method. The listener is installed before the adapter because
     * instantiateItem calls getFakeCirclePosition on it, and setCurrentItem then opens on the
     * middle page, which shows the month of date.
     */
    public void setDate(long date, int startWeek, boolean showLunar) {
        selectDate = Calendar.getInstance();
        selectDate.setTimeInMillis(date);
        this.mStartDay = startWeek;
        this.isNeedShowLunar = showLunar;
        iniDate();
        mPageAdapter = new CalendarPageAdapter(this);
        mPageChangeListener = new CalendarPageChangeListener(this);
        setOnPageChangeListener(mPageChangeListener);
        setAdapter(mPageAdapter);
        setCurrentItem(CalendarPageAdapter.INIT_POS);
    }

    /**
     * Both calendars are separate instances copied from selectDate, so moving one does not move
     * the other.
     */
    private void iniDate() {
        mTime = Calendar.getInstance();
        mSelectDay = Calendar.getInstance();

        mTime.setTimeInMillis(selectDate.getTimeInMillis());
        mSelectDay.setTimeInMillis(selectDate.getTimeInMillis());
    }

    /**
     * Maps a lap-adjusted position to a month by adding, as months, the number of pages between it
     * and the middle page to the anchor date.
     */
    final Date getOffsetTime(int realPosition) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(mPageAdapter.initTime.getTime());
        // Calendar.add on MONTH carries into the adjacent year and clamps the day to the target
        // month's length. Example: January with realPosition 3 adds 3-5 = -2 months, which gives
        // November of the previous year.
        cal.add(Calendar.MONTH, realPosition - CalendarPageAdapter.INIT_POS);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /**
     * Views are looked up by real position in the adapter's sparse array, so these return null for
     * a page not yet built or already destroyed.
     */
    public CalendarView getCurrentView() {
        return mPageAdapter.getViewAtPosition(getCurrentItem());
    }

    public CalendarView getNextView() {
        return mPageAdapter.getViewAtPosition(getCurrentItem() + 1);
    }

    public CalendarView getLastView() {
        return mPageAdapter.getViewAtPosition(getCurrentItem() - 1);
    }

    public Calendar getSelectedTime() {
        return selectDate;
    }

    /**
     * Animated and limited to the eleven real pages; the wrap at either end is done by the
     * listener once scrolling is idle.
     */
    public void goToNextMonth() {
        setCurrentItem(getCurrentItem() + 1, true);
    }

    public void goToPreMonth() {
        setCurrentItem(getCurrentItem() - 1, true);
    }

    public void goToday() {
        goToDay(DateTimeUtils.getToday());
    }

    public void goTomorrow() {
        goToDay(DateTimeUtils.getTomorrow());
    }

    public void goNextWeek() {
    	goToDay(DateTimeUtils.getNextWeek());
    }
    
    /**
     * The lap count must be reset and the anchor moved before notifyDataSetChanged, because the
     * rebuilt pages compute their months from both; the jump to the middle page then shows the
     * month of day.
     */
    private void goToDay(Date day) {
    	mSelectDay.setTime(day);
        // Copies only the calendar date into selectDate, keeping its time of day.
        selectDate.set(mSelectDay.get(Calendar.YEAR), mSelectDay.get(Calendar.MONTH),
                mSelectDay.get(Calendar.DAY_OF_MONTH));
        mPageChangeListener.resetCircleCount();
        mPageAdapter.setTime(day);
        mPageAdapter.notifyDataSetChanged();
        setCurrentItem(CalendarPageAdapter.INIT_POS, false);
        onSelectedListener.onDaySelected(mSelectDay.getTimeInMillis());
        onSelectedListener.onPageSelected(mSelectDay.getTime());
    }

    public void setOnSelectedListener(OnSelectedListener mOnSelectedListener) {
        this.onSelectedListener = mOnSelectedListener;
    }

    /**
     * Walks every ancestor, not just the nearest, and asks each ScrollView or subclass to stop or
     * resume intercepting touch events.
     */
    private void disallowScrollParentInterceptTouchEvent(boolean disallow) {
        ViewParent viewParent = this.getParent();
        while (viewParent != null) {
            if (ScrollView.class.isAssignableFrom(viewParent.getClass())) {
                viewParent.requestDisallowInterceptTouchEvent(disallow);
            }
            viewParent = viewParent.getParent();
        }
    }

    /**
     * Eleven fixed pages with page 5 as the anchor month; pages 1 to 9 form one lap, and reaching
     * page 0 or 10 triggers the wrap in the listener.
     */
    static class CalendarPageAdapter extends PagerAdapter {

        public final static int INIT_POS = 5;
        public final static int PAGE_COUNT = 11;

        public Calendar initTime;

        final CalendarViewPager pager;

        private SparseArray<CalendarView> viewSparseArray = new SparseArray<CalendarView>();

        public CalendarPageAdapter(CalendarViewPager pager) {
            initTime = Calendar.getInstance();
            this.pager = pager;
        }

        public void setTime(Date time) {
            initTime.setTime(time);
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page, which is
            // how a new anchor date reaches pages already shown.
            return PagerAdapter.POSITION_NONE;
        }

        public CalendarView getViewAtPosition(int position) {
            return viewSparseArray.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            CalendarView view = new CalendarView(pager.getContext(), pager.calendarViewNavigator, pager.mStartDay,
                    pager.isNeedShowLunar);
            view.setCallback(new CustomCalendarViewCallback(pager));
            view.setId(position);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT));
            // The month comes from the lap-adjusted position: page 3 after one forward lap is 9 +
            // 3 = 12, seven months after the anchor.
            view.setSelectedTime(pager.getOffsetTime(pager.mPageChangeListener.getFakeCirclePosition(position)),
                    pager.mSelectDay.getTime(), pager.onSelectedListener);
            container.addView(view);
            // Keyed by real position; destroyItem removes the entry again, so lookups return null
            // for pages no longer attached.
            viewSparseArray.put(position, view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            container.removeView((View) view);
            viewSparseArray.remove(position);
        }

    }

    static class CalendarPageChangeListener implements OnPageChangeListener {

        final CalendarViewPager pager;

        /**
         * Last selected real position, read when scrolling goes idle to decide whether to wrap.
         */
        private int mSelectedPage;

        // 前端假轮播
        private int circleCount;

        public CalendarPageChangeListener(CalendarViewPager pager) {
            this.pager = pager;
            mSelectedPage = CalendarPageAdapter.INIT_POS;
            circleCount = 0;
        }

        /**
         * position is the left page of the pair on screen. When dragging back it is one below the
         * current item, and the previous page fades in as it enters: offset 0.3 leaves 70% of it
         * showing, so alpha is 0.7. Dragging forward, the next page's alpha follows offset
         * directly.
         */
        @Override
        public void onPageScrolled(int position, float offset, int offsetPixels) {
            CalendarView view;
            if (position < pager.getCurrentItem()) {
                view = pager.getLastView();
                offset = 1 - offset;
            } else {
                view = pager.getNextView();
            }
            if (view != null) {
                view.setAlpha(offset);
            }
        }

        @Override
        public void onPageSelected(int pos) {

            // Converted to the lap-adjusted position first, so the reported date stays continuous
            // across wraps.
            Date date = pager.getOffsetTime(getFakeCirclePosition(pos));

            pager.mTime.setTime(date);
            if (pager.onSelectedListener != null) {
                pager.onSelectedListener.onPageSelected(date);
            }
            mSelectedPage = pos;
            // Restores full opacity after the fade applied while dragging.
            if (pager.getCurrentView() != null) {
                pager.getCurrentView().setAlpha(1);
            }
        }

        /**
         * Acts only when idle, so the jump follows the finished swipe. Page 0 jumps to page 9 and
         * lowers the lap count, and page 10 jumps to page 1 and raises it. The month is kept: page
         * 10 at lap 0 gives 10, and page 1 at lap 1 gives 9 + 1 = 10.
         */
        @Override
        public void onPageScrollStateChanged(int currentState) {
            if (currentState == ViewPager.SCROLL_STATE_IDLE) {
                if (mSelectedPage == 0) {
                    // 达到左边界，切换第二屏到最后一屏，循环到右边界
                    circleCount -= 1;
                    pager.setCurrentItem(pager.mPageAdapter.getCount() - 2, false);
                } else if (mSelectedPage == pager.mPageAdapter.getCount() - 1) {
                    // 达到右边界，切换第二个屏幕到第一个屏幕，循环到左边界
                    circleCount += 1;
                    pager.setCurrentItem(1, false);
                }
            }
        }

        /**
         * Nine pages per lap because each end page repeats a month of the neighbouring lap: page 0
         * at lap 0 and page 9 at lap -1 both give 0.
         */
        public int getFakeCirclePosition(int realPosition) {
            return circleCount * (CalendarPageAdapter.PAGE_COUNT - 2) + realPosition;
        }

        /**
         * Also sets mSelectedPage to the middle page, so a later idle state does not wrap from a
         * stale end position.
         */
        public void resetCircleCount() {
            mSelectedPage = CalendarPageAdapter.INIT_POS;
            circleCount = 0;
        }
    }

    /**
     * Receives day taps from each page and re-anchors the pager on the tapped day.
     */
    static class CustomCalendarViewCallback implements CalendarViewCallback {

    	final CalendarViewPager pager;
    	
        private Calendar convertCalendar;

        CustomCalendarViewCallback(CalendarViewPager pager) {
        	this.pager = pager;
            convertCalendar = Calendar.getInstance();
        }

        /**
         * After this runs, the adapter's initTime is the same Calendar object as mSelectDay, so a
         * later change to either moves both; the pages are then rebuilt around the tapped day.
         */
        @Override
        public void setSelectDay(long daytime) {
            if (pager.onSelectedListener != null) {
                pager.onSelectedListener.onDaySelected(daytime);
                pager.onSelectedListener.onPageSelected(new Date(daytime));
            }
            convertCalendar.setTimeInMillis(daytime);
            pager.selectDate.set(convertCalendar.get(Calendar.YEAR), convertCalendar.get(Calendar.MONTH),
                    convertCalendar.get(Calendar.DAY_OF_MONTH));
            pager.mSelectDay.setTimeInMillis(daytime);
            // Called before notifyDataSetChanged, while the tapped page is still attached.
            pager.getCurrentView().redrawSelectDay(pager.mSelectDay.getTime());
            pager.mPageChangeListener.resetCircleCount();
            pager.mPageAdapter.initTime = pager.mSelectDay;
            pager.mPageAdapter.notifyDataSetChanged();
            pager.setCurrentItem(CalendarPageAdapter.INIT_POS, false);
        }
        
        @Override
        public ArrayList<Integer> marksBetweenDates(Date start, Date end) {
        	return null;
        }
    }

    /**
     * 日历被选中事件监听器
     */
    public interface OnSelectedListener {

        /**
         * 日历中日期被选中
         */
        void onDaySelected(long newSelectedDay);

        // 日历翻页时回调
        void onPageSelected(Date newSelectedPage);
    }
}
