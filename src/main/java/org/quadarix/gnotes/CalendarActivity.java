/*
 * Lets the user pick a due date, a reminder time and a repeat rule for a task, and returns them to
 * the caller as the "task_date" and "position" extras. A java.util.Calendar holds the chosen date
 * and time, selectedTime mirrors the selected day for the month grid, and viewTime follows the
 * month on screen. Month pages are CalendarMonthView instances inside a ViewSwitcher; taps on them
 * come back through viewChangeListener into onDateMillisChanged and onDateSelected. Those methods
 * update the calendar, the quick-date radio buttons and the repeat labels. The labels are rebuilt
 * whenever the date changes, and repeatPosition is an index into them.
 */
package org.quadarix.gnotes;

import org.quadarix.gnotes.util.ThemeHelper;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ViewSwitcher;

import android.support.v7.app.ActionBar;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.Calendar;

import org.quadarix.activities.CommonActivity;
import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.analytics.FlurryWrapper;
import org.quadarix.gnotes.preference.PreferenceStore;
import org.quadarix.gnotes.theme.ThemeManager;
import org.quadarix.gnotes.util.CommonUtils;
import org.quadarix.gnotes.util.DateTimeUtils;
import org.quadarix.widget.CalendarMonthView;
import org.quadarix.widget.CalendarScrollView;
import org.quadarix.widget.CalendarViewListener;
import org.quadarix.widget.GNotesDialog;

public class CalendarActivity extends CommonActivity implements
        TimePickerDialog.OnTimeSetListener, View.OnClickListener,
        Animation.AnimationListener, CalendarViewListener {

    /**
     * Day-name header views in column order; updateDayNames fills column i with the weekday that
     * falls i days after firstDayOfWeek.
     */
    private final static int[] dayViewIds = {R.id.day0, R.id.day1, R.id.day2,
            R.id.day3, R.id.day4, R.id.day5, R.id.day6};

    /**
     * Offsets 1 to 7 that updateDayNames shifts by the configured first day of the week to get
     * Calendar day constants.
     */
    private final static int[] weekDayValues = {1, 2, 3, 4, 5, 6, 7};

    GNotesApplication app;
    /**
     * Selected day in Time form, handed to the month views through getSelectedTime and updated by
     * onDateMillisChanged.
     */
    Time selectedTime;
    /**
     * Month currently shown; onDateSelected replaces it with the tapped date.
     */
    Time viewTime;

    TextView dateText;
    TextView reminderText;
    TextView repeatText;
    ImageView dateClear;
    ImageView reminderClear;
    ImageView repeatClear;

    private TextView dueDateText;
    private RadioGroup quickGroup;
    private CalendarScrollView scrollView;
    private ViewSwitcher switcher = null;
    LinearLayout dayNames;

    private Animation slideRightIn;
    private Animation slideLeftIn;
    private Animation slideRightOut;
    private Animation slideLeftOut;

    /**
     * A Calendar day constant (1 is Sunday, 2 is Monday, 7 is Saturday) that orders the header and
     * the month grids.
     */
    private int firstDayOfWeek;
    private ActionBar actionBar;

    Calendar calendar;
    /**
     * Always seven labels once buildRepeatOptions has run, in a fixed order, so repeatPosition 0
     * to 6 keeps its meaning when the labels are rebuilt for a new date.
     */
    ArrayList<String> repeatLabels = new ArrayList<String>(7);

    /**
     * When false, saveAndFinish returns 0 instead of a time; clearing the date or the reminder
     * sets it to false.
     */
    boolean isReminder = false;
    int repeatPosition = 0;
    /**
     * True while the date field shows the no-date text; picking a date or a time resets it.
     */
    boolean dateCleared = false;

    @Override
    public final int getFirstDayOfWeek2() {
        return firstDayOfWeek;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (GNotesApplication) getApplication();
        setContentView(R.layout.gnotes_calendar);

        actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        View customTitle = View.inflate(this, R.layout.action_done_cancel_title, null);
        customTitle.findViewById(R.id.action_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAndFinish();
            }
        });
        customTitle.findViewById(R.id.action_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel returns RESULT_CANCELED with no extras, whereas Done and Back both go
                // through saveAndFinish and return RESULT_OK.
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        actionBar.setCustomView(customTitle, new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));

        calendar = Calendar.getInstance();
        long time = 0;

        long now = System.currentTimeMillis();

        isReminder = false;
        repeatPosition = 0;

        Intent intent = getIntent();
        // Intent extras give the starting values; a saved instance state, when present, replaces
        // all three of them.
        time = intent.getLongExtra("task_date", 0);
        isReminder = intent.getBooleanExtra("task_is_reminder", false);
        repeatPosition = intent.getIntExtra("position", 0);

        if (savedInstanceState != null) {
            // onSaveInstanceState always writes "task_date", so the fallback to now is used only
            // for a bundle written without that key.
            time = savedInstanceState.getLong("task_date", now);
            isReminder = savedInstanceState.getBoolean("task_is_reminder", false);
            repeatPosition = savedInstanceState.getInt("position", 0);
            dateCleared = savedInstanceState.getBoolean("date_clear");
        }

        boolean useDefaultTime = false;
        // With no incoming time, the reminder defaults to today. The stored default reminder time
        // supplies the hour and minute when one is set; otherwise the next half-hour mark is used,
        // so 14:10 gives 14:30 and 14:45 gives 15:00.
        if (time == 0) {
            Calendar c = Calendar.getInstance();
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
            long defaultTime = sp.getLong("prefkey_default_reminder_time", -1);
            int hourOfDay = 0, minute = 0;
            if (defaultTime != -1) {
                c.setTimeInMillis(defaultTime);
                hourOfDay = c.get(Calendar.HOUR_OF_DAY);
                minute = c.get(Calendar.MINUTE);
            } else {
                int cMinute = c.get(Calendar.MINUTE);
                if (cMinute < 30) {
                    hourOfDay = c.get(Calendar.HOUR_OF_DAY);
                    minute = 30;
                } else {
                    // Calendar.add carries the overflow into the day, so at 23:40 the default
                    // becomes 00:00 on the next day.
                    c.add(Calendar.HOUR_OF_DAY, 1);
                    hourOfDay = c.get(Calendar.HOUR_OF_DAY);
                    minute = 0;
                }
            }
            c.set(Calendar.HOUR_OF_DAY, hourOfDay);
            c.set(Calendar.MINUTE, minute);
            time = c.getTimeInMillis();
            // A default time is treated as an active reminder, so saving without changes returns
            // this time rather than 0.
            isReminder = true;
            useDefaultTime = true;
        }
        calendar.setTimeInMillis(time);
        selectedTime = new Time();
        selectedTime.set(time);

        // Preference "0" selects Sunday, "1" Monday and "2" Saturday; any other value uses the
        // locale's first day of the week.
        if ("0".equals(PreferenceStore.getInstance().getCalendarFow())) {
            firstDayOfWeek = 1;
        } else if ("1".equals(PreferenceStore.getInstance().getCalendarFow())) {
            firstDayOfWeek = 2;
        } else if ("2".equals(PreferenceStore.getInstance().getCalendarFow())) {
            firstDayOfWeek = 7;
        } else {
            firstDayOfWeek = Calendar.getInstance().getFirstDayOfWeek();
        }

        viewTime = new Time();
        viewTime.set(time);

        // Both calls need firstDayOfWeek and the calendar set above, and repeatLabels must be
        // filled before repeatText reads from it further down.
        updateDayNames();
        buildRepeatOptions();

        scrollView = (CalendarScrollView) findViewById(R.id.scroll_view);
        dayNames = (LinearLayout) findViewById(R.id.day_names);

        dueDateText = (TextView) findViewById(R.id.duedate_tv);

        dueDateText.setText(viewTime.format("%B %Y"));

        dateText = (TextView) findViewById(R.id.date_text);
        if (dateCleared) {
            dateText.setText(R.string.calendar_no_date);
        } else {
            dateText.setText(DateFormat.getDateFormat(this).format(
                    calendar.getTime()));
        }
        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog dialog = new DatePickerDialog(
                        CalendarActivity.this, dateSetListener,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DATE));
                dialog.show();
            }
        });
        dateClear = (ImageView) findViewById(R.id.date_clear);
        dateClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dateText.setText(R.string.calendar_no_date);
                dateCleared = true;
                isReminder = false;
            }
        });

        switcher = (ViewSwitcher) findViewById(R.id.switcher);
        // The ViewSwitcher calls this factory for its pages; each new month view reports back
        // through viewChangeListener.
        switcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                return new CalendarMonthView(CalendarActivity.this,
                        viewChangeListener);
            }
        });
        // getCurrentPageView also attaches the current page to the scroll view, so that binding is
        // in place before the first interaction.
        CalendarMonthView v = getCurrentPageView();
        v.requestFocus();

        reminderText = (TextView) findViewById(R.id.reminder_text);
        reminderText.setText(formatTime(calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE)));
        reminderText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePickerDialog();
            }
        });
        reminderClear = (ImageView) findViewById(R.id.reminder_clear);
        reminderClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                reminderText.setText(R.string.ca_no_reminder);
                isReminder = false;
            }
        });

        repeatText = (TextView) findViewById(R.id.repeat_text);
        // A position outside the label list, such as 9 or -1, falls back to 0.
        if (repeatPosition < 0 || repeatPosition >= repeatLabels.size()) {
            repeatPosition = 0;
        }

        repeatText.setText(repeatLabels.get(repeatPosition));
        repeatText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CharSequence[] items = new CharSequence[repeatLabels.size()];
                items = repeatLabels.toArray(items);
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        CalendarActivity.this);
                builder.setTitle(R.string.dialog_title_repeat_dlg);
                // The dialog preselects the current position, and the choice takes effect as soon
                // as an item is tapped, without a confirm button.
                builder.setSingleChoiceItems(items, repeatPosition,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int item) {
                                repeatPosition = item;
                                repeatText.setText(repeatLabels
                                        .get(repeatPosition));
                                dialog.dismiss();
                            }
                        });
                builder.show();
            }
        });
        repeatClear = (ImageView) findViewById(R.id.repeat_clear);
        repeatClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                repeatPosition = 0;
                repeatText.setText(repeatLabels.get(repeatPosition));
            }
        });

        quickGroup = (RadioGroup) findViewById(R.id.ca_quick_layout);
        quickGroup.setOnCheckedChangeListener(new QuickDateCheckedChangeListener(this));
        // Checks the quick button that matches the starting date, if any.
        updateQuickSelection();
        findViewById(R.id.ca_today).setOnClickListener(this);
        findViewById(R.id.ca_tomorrow).setOnClickListener(this);
        findViewById(R.id.ca_nextweek).setOnClickListener(this);
        findViewById(R.id.more_repeat_reminder).setOnClickListener(this);

        slideRightIn = AnimationUtils.loadAnimation(this,
                R.anim.cal_slide_right_in);
        slideRightOut = AnimationUtils.loadAnimation(this,
                R.anim.cal_slide_right_out);
        slideLeftIn = AnimationUtils.loadAnimation(this,
                R.anim.cal_slide_left_in);
        slideLeftOut = AnimationUtils.loadAnimation(this,
                R.anim.cal_slide_left_out);

        slideRightIn.setAnimationListener(this);
        slideLeftIn.setAnimationListener(this);

        if (useDefaultTime) {
            // When the reminder came from the default rather than from the caller, its clear icon
            // is hidden but still occupies its space.
            reminderClear.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance().activityStart(this);

        try {
            // Analytics start-up errors are logged and swallowed so that the screen still opens.
            FlurryWrapper.startFlurry(this);
        } catch (Exception e) {
            AppLog.error("CalendarActivity",
                    e.toString(), e);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
        FlurryAgent.onEndSession(this);
    }

    final void saveAndFinish() {
        // Seconds and milliseconds are zeroed so the returned reminder falls on a whole minute;
        // for example, 09:30:41.500 is returned as 09:30:00.000.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        Intent intent = new Intent();
        // A cleared date or reminder has already set isReminder to false, so both cases return 0
        // while the repeat position is returned unchanged.
        long date = isReminder ? calendar.getTimeInMillis() : 0;
        intent.putExtra("task_date", date);
        intent.putExtra("position", repeatPosition);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * The calendar time is saved even when the date is cleared, and the cleared state is kept by
     * the "date_clear" flag.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("task_is_reminder", isReminder);
        outState.putInt("position", repeatPosition);
        outState.putBoolean("date_clear", dateCleared);
        long date = 0;
        if (calendar != null) {
            date = calendar.getTimeInMillis();
        }
        outState.putLong("task_date", date);
    }

    /**
     * Back saves and returns RESULT_OK like the Done action, and returns true so the key is
     * consumed; other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            saveAndFinish();
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Column dayIndex shows the weekday (dayIndex + firstDayOfWeek - 1) % 7 + 1; with
     * firstDayOfWeek 2, column 0 gives Monday (2) and column 6 gives Sunday (1).
     */
    private void updateDayNames() {
        int firstDayOfWeek2 = firstDayOfWeek - 1;
        int firstDayOfWeek3 = CommonUtils.mapMediaType(firstDayOfWeek);
        int selectedDayColor = getResources().getColor(ThemeManager.getInstance().getSelectedDayColor());
        int holidayColor = getResources().getColor(ThemeManager.getInstance().getHolidayColor());
        for (int dayIndex = 0; dayIndex < 7; ++dayIndex) {
            int day = weekDayValues[dayIndex];
            String inter = DateUtils.getDayOfWeekString((day + firstDayOfWeek2 - 1) % 7 + 1,
                    DateUtils.LENGTH_MEDIUM);
            TextView view = (TextView) findViewById(dayViewIds[dayIndex]);
            view.setText(inter);
            // Colours come from the theme and are chosen by the DateTimeUtils helpers; a column
            // that matches neither keeps the colour set in the layout.
            if (DateTimeUtils.isWeekendPair(dayIndex, firstDayOfWeek3)) {
                view.setTextColor(selectedDayColor);
            } else if (DateTimeUtils.isSymmetricWeekPair(dayIndex,
                    firstDayOfWeek3)) {
                view.setTextColor(holidayColor);
            }
        }
    }

    /**
     * Moves the date by an offset from now; onDateMillisChanged copies only the year, month and
     * day, so the reminder's hour and minute stay as they were. onDateSelected then turns the grid
     * to that month.
     */
    private void setQuickDate(long millis) {
        Time time = new Time();
        time.set(System.currentTimeMillis()
                + millis);
        time.minute = 0;
        time.second = 0;
        onDateMillisChanged(time.normalize(true));
        onDateSelected(time);
    }

    /**
     * Hours and minutes are zero-padded; in 12-hour mode 0 shows as 12, so 13:07 gives "01:07 "
     * followed by the PM string and 0:05 gives "12:05 " followed by the AM string.
     */
    private String formatTime(int hourOfDay, int minute) {
        StringBuffer itemstr = new StringBuffer();
        int hour = hourOfDay;
        if (DateFormat.is24HourFormat(this)) {
            if (hour < 10) {
                itemstr.append("0" + hour);
            } else {
                itemstr.append(hour);
            }
            itemstr.append(":");
            if (minute < 10) {
                itemstr.append("0" + minute);
            } else {
                itemstr.append(minute);
            }
        } else {
            int froHour = hour % 12;
            if (froHour == 0) {
                itemstr.append("12");
            } else if (froHour < 10) {
                itemstr.append("0" + froHour);
            } else {
                itemstr.append(froHour);
            }
            itemstr.append(":");
            if (minute < 10) {
                itemstr.append("0" + minute);
            } else {
                itemstr.append(minute);
            }
            // Hours 12 to 23 give a quotient of at least 1 and get the PM label; hours 0 to 11 get
            // the AM label.
            if ((hour / 12) > 0) {
                itemstr.append(" " + getString(R.string.g_pm));
            } else {
                itemstr.append(" " + getString(R.string.g_am));
            }
        }
        return itemstr.toString();
    }

    /**
     * Every caller that reads the current page also re-binds it to the scroll view, which keeps
     * the scroll view on the visible month after a switch.
     */
    private CalendarMonthView getCurrentPageView() {
        CalendarMonthView v = (CalendarMonthView) switcher.getCurrentView();
        scrollView.setMonthView(v);
        return v;
    }

    @Override
    public final void onDateSelected(Time date) {
        dueDateText.setText(date.format("%B %Y"));
        Time oldTime = getCurrentPageView().getMonthTime();
        // Months are counted as year * 12 + month so they can be ordered; year 10 month 0 gives
        // 120, which is later than year 9 month 11 at 119, so moving from the first to the second
        // slides right.
        int old = oldTime.month + oldTime.year * 12;
        int current = date.month
                + date.year * 12;

        boolean animate = true;
        if (current < old) {
            switcher.setInAnimation(slideRightIn);
            switcher.setOutAnimation(slideRightOut);
        } else if (current != old) {
            switcher.setInAnimation(slideLeftIn);
            switcher.setOutAnimation(slideLeftOut);
        } else {
            animate = false;
            switcher.setInAnimation(null);
            switcher.setOutAnimation(null);
        }
        // The switcher alternates between its pages; the hidden one is loaded with the new month
        // and then shown.
        CalendarMonthView next = (CalendarMonthView) switcher.getNextView();
        next.setMonth(date, selectedTime);
        if (animate) {
            CalendarMonthView.markAnimating();
        }
        switcher.showNext();
        next.requestFocus();
        this.viewTime = date;
    }

    @Override
    public final Time getSelectedTime() {
        return selectedTime;
    }

    /**
     * Only the year, month and day are copied into the calendar, so the chosen reminder time
     * survives. The repeat labels are rebuilt because several of them embed the weekday or the day
     * of the month, and the previous repeatPosition is kept and shown with its new text.
     */
    @Override
    public final void onDateMillisChanged(long time) {
        selectedTime.set(time);
        calendar.set(Calendar.YEAR, selectedTime.year);
        calendar.set(Calendar.MONTH, selectedTime.month);
        calendar.set(Calendar.DAY_OF_MONTH, selectedTime.monthDay);
        dateCleared = false;
        dateText.setText(DateFormat.getDateFormat(this).format(
                calendar.getTime()));
        updateQuickSelection();
        buildRepeatOptions();
        repeatText.setText(repeatLabels.get(repeatPosition));
    }

    private void updateQuickSelection() {
        // Offsets 0, 1 and 7 days check Today, Tomorrow and Next week; any other offset checks id
        // 0, which is none of those three buttons.
        int offset = DateTimeUtils.daysFromToday(calendar.getTime());
        switch (offset) {
            case 0:
                quickGroup.check(R.id.ca_today);
                break;

            case 1:
                quickGroup.check(R.id.ca_tomorrow);
                break;

            case 7:
                quickGroup.check(R.id.ca_nextweek);
                break;

            default:
                quickGroup.check(0);
                break;
        }
    }

    @Override
    public void onAnimationEnd(Animation arg0) {
        // Only the two slide-in animations have this listener, so this runs once the incoming page
        // has finished sliding, and the scroll view is then re-bound to it.
        CalendarMonthView v = getCurrentPageView();
        v.onSlideFinished();
    }

    @Override
    public void onAnimationRepeat(Animation arg0) {
    }

    @Override
    public void onAnimationStart(Animation arg0) {
    }

    // Starts from the current reminder time, or from the default reminder time when none is set
    private void showTimePickerDialog() {
        // Without an active reminder, the picker starts at the stored default time or at the next
        // half-hour mark. The hour is wrapped with % 24 because only picker values are set here
        // and the date is not moved, so 23:40 starts the picker at 00:00.
        int minute = 30;
        int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        if (!isReminder) {
            Calendar c = Calendar.getInstance();
            long defaultTime = PreferenceManager.getDefaultSharedPreferences(this)
                    .getLong("prefkey_default_reminder_time", -1);
            if (defaultTime != -1) {
                c.setTimeInMillis(defaultTime);
                hourOfDay = c.get(Calendar.HOUR_OF_DAY);
                minute = c.get(Calendar.MINUTE);
            } else if (c.get(Calendar.MINUTE) < 30) {
                hourOfDay = c.get(Calendar.HOUR_OF_DAY);
            } else {
                hourOfDay = (c.get(Calendar.HOUR_OF_DAY) + 1) % 24;
                minute = 0;
            }
        } else {
            minute = calendar.get(Calendar.MINUTE);
        }
        AppLog.debug("CalendarActivity", "flag:" + DateFormat.is24HourFormat(this));
        new TimePickerDialog(this, this, hourOfDay, minute,
                DateFormat.is24HourFormat(this)).show();
    }

    @Override
    public void onClick(View v) {
        int recId = v.getId();
        switch (recId) {
            case R.id.ca_today:
                // The offsets are in milliseconds: 86,400,000 for one day and 604,800,000 for
                // seven days, both within int range.
                quickGroup.check(recId);
                setQuickDate(0);
                break;
            case R.id.ca_tomorrow:
                quickGroup.check(recId);
                setQuickDate(86400 * 1000);
                break;
            case R.id.ca_nextweek:
                quickGroup.check(recId);
                setQuickDate(86400 * 7
                        * 1000);
                break;
            case R.id.more_repeat_reminder:
                // The dialog's positive button is wired to MoreRepeatReminderClickListener, which
                // receives this activity and the dialog itself.
                GNotesDialog confirmDialog = new GNotesDialog(this, ThemeHelper.getDefaultThemeRes());
                confirmDialog.setTitle(R.string.dialog_title_more_repeat_reminder);
                confirmDialog.setMessage(R.string.dialog_message_more_repeat_reminder);
                confirmDialog.setPositiveButton(R.string.dialog_btn_more_repeat_reminder,
                        new MoreRepeatReminderClickListener(this, confirmDialog));
                confirmDialog.show();
                break;
        }
    }

    /**
     * Rebuilds the seven labels from the current calendar date. The order fixes what each
     * repeatPosition index means, and the last four labels depend on the date.
     */
    private void buildRepeatOptions() {
        Time t = new Time();
        t.set(calendar.getTimeInMillis());

        repeatLabels.clear();
        Resources res = getResources();
        String dayOfWeeks[] = new String[7];
        dayOfWeeks[0] = DateUtils.getDayOfWeekString(Calendar.SUNDAY,
                DateUtils.LENGTH_MEDIUM);
        dayOfWeeks[1] = DateUtils.getDayOfWeekString(Calendar.MONDAY,
                DateUtils.LENGTH_MEDIUM);
        dayOfWeeks[2] = DateUtils.getDayOfWeekString(Calendar.TUESDAY,
                DateUtils.LENGTH_MEDIUM);
        dayOfWeeks[3] = DateUtils.getDayOfWeekString(Calendar.WEDNESDAY,
                DateUtils.LENGTH_MEDIUM);
        dayOfWeeks[4] = DateUtils.getDayOfWeekString(Calendar.THURSDAY,
                DateUtils.LENGTH_MEDIUM);
        dayOfWeeks[5] = DateUtils.getDayOfWeekString(Calendar.FRIDAY,
                DateUtils.LENGTH_MEDIUM);
        dayOfWeeks[6] = DateUtils.getDayOfWeekString(Calendar.SATURDAY,
                DateUtils.LENGTH_MEDIUM);
        String[] ordinals = res.getStringArray(R.array.ordinal_labels);
        String[] repeats = res.getStringArray(R.array.g_repeats);
        repeatLabels.add(repeats[0]); // no repeat
        repeatLabels.add(repeats[1]);
        repeatLabels.add(repeats[2]);
        repeatLabels.add(String.format(repeats[3], t.format("%A")));

        // Gives the week of the month in which the day falls: day 15 gives (15 - 1) / 7 = 2, the
        // third ordinal, and days 29 to 31 give 4, so the ordinal array is read up to index 4.
        int ord = (t.monthDay - 1) / 7;
        repeatLabels.add(String.format(repeats[4], ordinals[ord],
                dayOfWeeks[t.weekDay]));
        repeatLabels.add(String.format(repeats[5], t.monthDay));
        long when = t.toMillis(false);
        int flags = 0;
        if (DateFormat.is24HourFormat(this)) {
            // The label's time format follows the device's 24-hour setting.
            flags |= DateUtils.FORMAT_24HOUR;
        }
        repeatLabels.add(String.format(repeats[6],
                DateUtils.formatDateTime(this, when, flags)));
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Setting a time also restores a cleared date, showing the calendar's date again, and
        // turns the reminder on; a value of -1 for either field turns the reminder off instead.
        if (hourOfDay != -1 && minute != -1) {
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);
            reminderText.setText(formatTime(hourOfDay, minute));
            if (dateCleared) {
                dateText.setText(DateFormat.getDateFormat(this).format(
                        calendar.getTime()));
                dateCleared = false;
            }
            isReminder = true;
        } else {
            reminderText.setText(R.string.ca_no_reminder);
            isReminder = false;
        }
    }

    /**
     * Sets the picked date, then onDateMillisChanged re-applies it through selectedTime and
     * rebuilds the repeat labels and the quick selection; the hour and minute are left unchanged.
     */
    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            dateCleared = false;
            dateText.setText(DateFormat.getDateFormat(
                    CalendarActivity.this).format(calendar.getTime()));
            onDateMillisChanged(calendar.getTimeInMillis());
            updateQuickSelection();
        }
    };

    /**
     * Passed to every month view made by the switcher's factory; each method forwards to the
     * matching method of the activity.
     */
    CalendarViewListener viewChangeListener = new CalendarViewListener() {

        @Override
        public void onDateMillisChanged(long time) {
            CalendarActivity.this.onDateMillisChanged(time);
        }

        @Override
        public int getFirstDayOfWeek2() {
            return CalendarActivity.this.getFirstDayOfWeek2();
        }

        @Override
        public void onDateSelected(Time date) {
            CalendarActivity.this.onDateSelected(date);
        }

        @Override
        public Time getSelectedTime() {
            return CalendarActivity.this.getSelectedTime();
        }
    };
}
