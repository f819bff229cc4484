/*
 * Header above a month calendar. It shows the current month label, seven weekday labels that start
 * from a configurable first day, previous and next month buttons, and three quick-jump buttons for
 * today, tomorrow and next week. Clicks are forwarded to a Callback, and setDisplayDate colors the
 * quick-jump text that matches the shown date with the accent color. Child views are looked up in
 * onFinishInflate, so setDisplayDate and setStartDay need the layout to be inflated first.
 */
package org.quadarix.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.util.CommonUtils;
import org.quadarix.gnotes.util.DateTimeUtils;
import org.quadarix.gnotes.util.ThemeHelper;

public class CalendarHeaderLayout extends LinearLayout implements View.OnClickListener {

    /**
     * Shares its order with QUICK_DATE_SET_LAYOUT_IDS and quickDateSetTVs: index 0 is today, 1 is
     * tomorrow and 2 is next week.
     */
    private static int[] QUICK_DATE_SET_TEXT_IDS = new int[]{
            R.id.ca_today_text, R.id.ca_tomorrow_text, R.id.ca_nextweek_text};

    private static int[] QUICK_DATE_SET_LAYOUT_IDS = new int[]{
            R.id.ca_today, R.id.ca_tomorrow, R.id.ca_nextweek};

    private static final int[] DAY_OF_WEEK_LABEL_IDS =
            new int[]{R.id.day0, R.id.day1, R.id.day2, R.id.day3,
                    R.id.day4, R.id.day5, R.id.day6};

    private TextView dateTV;
    /**
     * Filled in onFinishInflate; updateQuickSetViews reads every slot, so it needs onFinishInflate
     * to have run first.
     */
    private TextView[] quickDateSetTVs = new TextView[3];
    private int TEXT_COLOR_QUICK_DATE_NORMAL;
    private int TEXT_COLOR_QUICK_DATE_SELECT;

    public interface Callback {
        public void scrollToPreMonth();
        public void scrollToNextMonth();
        public void goToday();
        public void goTomorrow();
        public void goNextWeek();

    }

    private Callback mCallback;

    /**
     * -1 means the value is not set yet; initWeekLab then fills it from the default Calendar's
     * first day of week.
     */
    private int mStartDay = -1;

    public CalendarHeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    public CalendarHeaderLayout(Context context) {
        this(context, null);
        this.init();
    }

    private void init() {
        this.TEXT_COLOR_QUICK_DATE_NORMAL = ThemeHelper.getTextColorPrimaryTint(this.getContext());
        this.TEXT_COLOR_QUICK_DATE_SELECT = ThemeHelper.getColorAccent(this.getContext());
    }

    public void setDisplayDate(long date) {
        String monthLabel = DateTimeUtils.getMonthLabel(new Date(date));
        if (this.dateTV != null && !TextUtils.isEmpty(monthLabel)) {
            this.dateTV.setText(monthLabel);
        }

        this.updateQuickSetViews(date);
    }

    private void updateQuickSetViews(long date) {
        // Only exact offsets of 0, 1 and 7 days highlight a quick-jump button. For example, a date
        // 3 days ahead leaves all three in the normal color.
        int days = DateTimeUtils.daysFromToday(new Date(date));
        for (TextView tv : this.quickDateSetTVs) {
            tv.setTextColor(this.TEXT_COLOR_QUICK_DATE_NORMAL);
        }

        if (days == 0) {
            this.quickDateSetTVs[0].setTextColor(this
                    .TEXT_COLOR_QUICK_DATE_SELECT);
        } else if (days == 1) {
            this.quickDateSetTVs[1].setTextColor(this
                    .TEXT_COLOR_QUICK_DATE_SELECT);
        } else if (days == 7) {
            this.quickDateSetTVs[2].setTextColor(this
                    .TEXT_COLOR_QUICK_DATE_SELECT);
        }

    }

    public void setCallback(Callback callback) {
        this.mCallback = callback;
    }

    /**
     * Rebuilds the weekday labels at once, so it needs the children found in onFinishInflate.
     */
    public void setStartDay(int aStartDay) {
        this.mStartDay = aStartDay;
        this.initWeekLab();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.dateTV = (TextView) this.findViewById(R.id.date_text);

        for (int id : QUICK_DATE_SET_LAYOUT_IDS) {
            this.findViewById(id).setOnClickListener(this);
        }

        for (int i = 0, len = QUICK_DATE_SET_TEXT_IDS.length; i < len; i++) {
            this.quickDateSetTVs[i] = (TextView) this
                    .findViewById(QUICK_DATE_SET_TEXT_IDS[i]);
        }

        this.findViewById(R.id.pre_btn).setOnClickListener(this);
        this.findViewById(R.id.next_btn).setOnClickListener(this);
        this.initWeekLab();
    }

    @Override
    public void onClick(View v) {
        // Each click calls mCallback, so setCallback must be called before the buttons are used.
        switch (v.getId()) {
            case R.id.pre_btn:
                mCallback.scrollToPreMonth();
                break;
            case R.id.next_btn:
                mCallback.scrollToNextMonth();
                break;
            case R.id.ca_tomorrow:
                mCallback.goTomorrow();
                break;
            case R.id.ca_nextweek:
                mCallback.goNextWeek();
                break;
            case R.id.ca_today:
                mCallback.goToday();
                break;
        }
    }

    private void initWeekLab() {
        if (this.mStartDay == -1) {
            this.initStartDay();
        }

        // The start day goes through CommonUtils.mapMediaType, and that result plus one is set as
        // DAY_OF_WEEK. Each loop step labels one slot and then moves one day forward, so the seven
        // labels run in order from the first day.
        int startDay = CommonUtils.mapMediaType(this.mStartDay);
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_WEEK, startDay + 1);
        for (int i = 0; i < 7; i++) {
            String weekLable = DateTimeUtils.getWeekdayShort(cal.getTime());
            cal.add(Calendar.DAY_OF_WEEK, 1);
            TextView tv = (TextView) this.findViewById(DAY_OF_WEEK_LABEL_IDS[i]);
            tv.setText(weekLable);
        }
    }

    private void initStartDay() {
        this.mStartDay = Calendar.getInstance().getFirstDayOfWeek();
    }
}
