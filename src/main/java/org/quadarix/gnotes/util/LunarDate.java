/*
 * Converts a Gregorian date to the Chinese calendar once, in the constructor, and keeps only the
 * month, the day and the leap flag. The two getters build their labels from those fields with the
 * fixed digit and month-name tables.
 */
package org.quadarix.gnotes.util;

import android.icu.util.ChineseCalendar;

import java.util.Calendar;

/**
 * The Chinese lunar date of a day, with the names shown under the day numbers of the calendar.
 */
public class LunarDate {

    private static final String[] DIGITS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};
    private static final String[] MONTHS = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十",
            "冬", "腊"};

    private final int month;
    private final int day;
    private final boolean leapMonth;

    public LunarDate(Calendar date) {
        ChineseCalendar lunar = new ChineseCalendar(date.getTime());
        // ChineseCalendar counts months from 0, so 1 is added here and MONTHS is later indexed
        // with month - 1.
        month = lunar.get(ChineseCalendar.MONTH) + 1;
        day = lunar.get(ChineseCalendar.DAY_OF_MONTH);
        // IS_LEAP_MONTH is 1 for a leap month and 0 otherwise.
        leapMonth = lunar.get(ChineseCalendar.IS_LEAP_MONTH) == 1;
    }

    /**
     * 初一 to 初十, 十一 to 十九, 二十, 廿一 to 廿九, 三十.
     */
    public String getDayName() {
        // Days run from 1 to 30. Example: day 15 takes the second branch, DIGITS[15 - 11] is 五,
        // giving 十五; day 23 gives 廿三.
        if (day <= 10) {
            return "初" + DIGITS[day - 1];
        } else if (day < 20) {
            return "十" + DIGITS[day - 11];
        } else if (day == 20) {
            return "二十";
        } else if (day < 30) {
            return "廿" + DIGITS[day - 21];
        }
        return "三十";
    }

    /**
     * 正月 to 腊月; a leap month is marked with 闰.
     */
    public String getMonthName() {
        return (leapMonth ? "闰" : "") + MONTHS[month - 1] + "月";
    }
}
