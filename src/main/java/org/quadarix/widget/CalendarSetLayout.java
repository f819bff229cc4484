/*
 * Joins a CalendarHeaderLayout and a CalendarViewPager into one calendar widget. It reads the
 * week's first day from preferences, passes it to both children, and forwards header clicks to
 * pager navigation. On a page change it updates the header's month label, then passes page and day
 * selections on to an optional OnSelectedListener. Both children are found in onFinishInflate, so
 * setDate and the getters need the layout to be inflated first.
 */
package org.quadarix.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.Calendar;
import java.util.Date;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.preference.PreferenceStore;

public class CalendarSetLayout extends LinearLayout
        implements
        CalendarHeaderLayout.Callback,
        CalendarViewPager.OnSelectedListener {

    public interface OnSelectedListener {
        void onPageSelected(Date date);

        void onDaySelected(long date);
    }

    private static final String MONTH_YEAR = "%B %Y";

    private CalendarViewPager mPager;
    private CalendarHeaderLayout calendarHeaderViewLayout;

    private int mStartDay;
    private OnSelectedListener onSelectedListener;

    public CalendarSetLayout(Context context) {
        super(context);
    }

    public CalendarSetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.mPager = (CalendarViewPager) this.findViewById(R.id.viewpager);
        this.mPager.setOnSelectedListener(this);
        this.calendarHeaderViewLayout = (CalendarHeaderLayout) this.findViewById(R.id.header_layout);
        // The start day must be read here, before the next line hands it to the header.
        this.initStartDay();

        this.calendarHeaderViewLayout.setStartDay(this.mStartDay);
        this.calendarHeaderViewLayout.setCallback(this);
    }

    public void setDate(long date, boolean isAnimated) {
        // Both the pager and the header get the date, so the shown page, the month label and the
        // quick-jump highlight stay in step.
        this.mPager.setDate(date, this.mStartDay, isAnimated);
        this.calendarHeaderViewLayout.setDisplayDate(date);
    }

    public Calendar getSelectedTime() {
        return this.mPager.getSelectedTime();
    }

    public CalendarView getPrimaryItem() {
        return this.mPager.getCurrentView();
    }

    private void initStartDay() {
        String startDay = PreferenceStore.getInstance().getCalendarFow();

        // Preference "0" maps to Sunday, "1" to Monday and "2" to Saturday. Any other value,
        // including null, which TextUtils.equals accepts, falls back to the default Calendar's
        // first day of week.
        if (TextUtils.equals("0", startDay)) {
            this.mStartDay = Calendar.SUNDAY;
        } else if (TextUtils.equals("1", startDay)) {
            this.mStartDay = Calendar.MONDAY;
        } else if (TextUtils.equals("2", startDay)) {
            this.mStartDay = Calendar.SATURDAY;
        } else {
            this.mStartDay = Calendar.getInstance().getFirstDayOfWeek();
        }
    }

    @Override
    public void onPageSelected(Date date) {
        // The header is updated before the listener is told, so the month label follows every page
        // change the pager reports.
        CalendarSetLayout.this.calendarHeaderViewLayout.setDisplayDate(date.getTime());
        if (this.onSelectedListener != null) {
            this.onSelectedListener.onPageSelected(date);
        }
    }

    @Override
    public void onDaySelected(long date) {
        if (this.onSelectedListener != null) {
            this.onSelectedListener.onDaySelected(date);
        }
    }

    @Override
    public void scrollToPreMonth() {
        this.mPager.goToPreMonth();
    }

    @Override
    public void scrollToNextMonth() {
        this.mPager.goToNextMonth();
    }

    public void setOnSelectedListener(OnSelectedListener onSelectedListener) {
        this.onSelectedListener = onSelectedListener;
    }

    @Override
    public void goToday() {
        this.mPager.goToday();
    }

    @Override
    public void goTomorrow() {
        this.mPager.goTomorrow();
    }

    @Override
    public void goNextWeek() {
        this.mPager.goNextWeek();
    }
}
