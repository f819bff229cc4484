/*
 * Turns times into display strings and works out nearby dates. Almost every method reads the
 * default locale, time zone and clock, so results change with device settings and over time. Only
 * formatDuration and formatIso8601 fix their locale, and only formatIso8601 fixes the zone, to
 * UTC. Calendar-day work goes through startOfDay, which zeroes the time fields in a fresh
 * Calendar. Locale-aware short patterns go through bestPattern before formatDateWithPattern.
 * formatRelativeDate chains daysFromToday, formatTime and formatDateSmart to pick one of three
 * outputs.
 */
package org.quadarix.gnotes.util;

import android.content.Context;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date arithmetic and formatting in the default locale and time zone.
 */
public final class DateTimeUtils {

    /**
     * Milliseconds in a minute; the 1000L makes the product a long.
     */
    private static final long MINUTE = 60 * 1000L;
    private static final long HALF_HOUR = 30 * MINUTE;

    private DateTimeUtils() {
    }

    /** Calendar days from today to the date: 0 today, 1 tomorrow, -1 yesterday. */
    public static int daysFromToday(Date date) {
        // Both dates are cut to local midnight first, so 23:50 today and 00:10 tomorrow, twenty
        // minutes apart, still give 1.
        Calendar day = startOfDay(date.getTime());
        Calendar today = startOfDay(System.currentTimeMillis());
        long diff = day.getTimeInMillis() - today.getTimeInMillis();
        // Rounded, so a day that is 23 or 25 hours long (daylight saving) still counts as one.
        return (int) Math.round(diff / (24.0 * 60 * 60 * 1000));
    }

    /**
     * A new SimpleDateFormat is built on each call, so no formatter instance is shared between
     * callers or threads; the pattern letters are SimpleDateFormat's own.
     */
    public static String formatDateWithPattern(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /** The locale's medium date, for example "Mar 5, 2024". */
    public static String formatMediumDate(Date date) {
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
    }

    /** Month and day within the current year, otherwise the medium date. */
    public static String formatDateSmart(Date date) {
        // The current year is read before setTime replaces the calendar's time, so one Calendar
        // serves for both years, both in the default time zone.
        Calendar cal = Calendar.getInstance();
        int thisYear = cal.get(Calendar.YEAR);
        cal.setTime(date);
        if (cal.get(Calendar.YEAR) == thisYear) {
            // MMMd is a skeleton, not a pattern: bestPattern orders it for the locale, for example
            // "Mar 5" in US English but "5 Mar" in British English.
            return formatDateWithPattern(date, bestPattern("MMMd"));
        }
        return formatMediumDate(date);
    }

    /** The time of day in the device's 12 or 24 hour setting. */
    public static String formatTime(Context context, Date date) {
        // The platform helper follows the device's 24-hour switch rather than the locale alone,
        // which is why a Context is needed.
        return android.text.format.DateFormat.getTimeFormat(context).format(date);
    }

    /** Today's times show the time of day, other dates the date (with the year when not this year). */
    public static String formatRelativeDate(Context context, long millis) {
        Date date = new Date(millis);
        // Only the calendar date decides: a time from 00:05 today shows as a time of day, one from
        // 23:55 yesterday as a date.
        if (daysFromToday(date) == 0) {
            return formatTime(context, date);
        }
        return formatDateSmart(date);
    }

    public static String formatDateTimeMillis(long millis) {
        // Medium date with short time, so hours and minutes but no seconds, in the default locale
        // and zone.
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
                .format(new Date(millis));
    }

    public static String formatNowDateTime() {
        return formatDateTimeMillis(System.currentTimeMillis());
    }

    /** "m:ss", or "h:mm:ss" from one hour on; negative durations count as 0. */
    public static String formatDuration(long millis) {
        // Negative input is clamped before dividing, and the division drops leftover milliseconds,
        // so 59999 ms shows 0:59. Example: 3725000 ms is 3725 s, so 1 hour, 62 % 60 = 2 minutes
        // and 5 seconds, giving 1:02:05.
        long seconds = Math.max(0, millis) / 1000;
        long hours = seconds / 3600;
        long minutes = seconds / 60 % 60;
        long secs = seconds % 60;
        if (hours > 0) {
            // Locale.US keeps ASCII digits whatever the device language is.
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%d:%02d", minutes, secs);
    }

    /** UTC, for example "2024-03-05T14:30:00.000Z". */
    public static String formatIso8601(Date date) {
        // The quoted Z is only literal text; the UTC zone set on the next line is what makes it
        // correct. Locale.US keeps ASCII digits.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    /** Month name and year, for example "March 2024". */
    public static String getMonthLabel(Date date) {
        return formatDateWithPattern(date, bestPattern("MMMMyyyy"));
    }

    public static String getWeekdayName(Date date) {
        return formatDateWithPattern(date, "EEEE");
    }

    public static String getWeekdayShort(Date date) {
        return formatDateWithPattern(date, "EEE");
    }

    /** The next full or half hour after now, for example 10:30 at 10:12. */
    public static long getNextHalfHourMillis() {
        // Truncating first makes the result land exactly on :00 or :30. Example: 10:12:40 becomes
        // 10:12, 12 % 30 = 12, so 18 minutes are added for 10:30. At 10:30:20 the remainder is 0
        // and a full 30 minutes gives 11:00, so the result is always later than now.
        long now = truncateToMinute(System.currentTimeMillis());
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(now);
        int minute = cal.get(Calendar.MINUTE);
        return now + (30 - minute % 30) * MINUTE;
    }

    /** Drops seconds and milliseconds. */
    public static long truncateToMinute(long millis) {
        // Hours and minutes stay in the default time zone, so 10:12:40.500 becomes 10:12:00.000.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    public static Date getToday() {
        return new Date();
    }

    public static Date getTomorrow() {
        return addDays(1);
    }

    public static Date getNextWeek() {
        return addDays(7);
    }

    /** 00:00 of tomorrow. */
    public static Date getTomorrowMidnight() {
        // The day is added after zeroing, so the result is the local midnight that ends today.
        Calendar cal = startOfDay(System.currentTimeMillis());
        cal.add(Calendar.DAY_OF_MONTH, 1);
        return cal.getTime();
    }

    /**
     * Whether column col of a week row is a Sunday, the row starting at startDay (days after
     * Sunday: 0 Sunday, 1 Monday, 6 Saturday).
     */
    public static boolean isWeekendPair(int col, int startDay) {
        // Example: a row starting on Monday (1) has its Sunday in column 6, as (1 + 6) % 7 = 0.
        return (startDay + col) % 7 == 0;
    }

    /** Whether column col of a week row starting at startDay is a Saturday. */
    public static boolean isSymmetricWeekPair(int col, int startDay) {
        // Example: a row starting on Sunday (0) has its Saturday in column 6, as (0 + 6) % 7 = 6.
        return (startDay + col) % 7 == 6;
    }

    /**
     * Counts days from the current moment, so the result keeps now's wall-clock time, since
     * Calendar.add on DAY_OF_MONTH holds the hour across a daylight-saving change.
     */
    private static Date addDays(int days) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, days);
        return cal.getTime();
    }

    /**
     * Returns the Calendar rather than a Date so callers can go on with add or getTimeInMillis; it
     * holds local midnight of the day that contains millis.
     */
    private static Calendar startOfDay(long millis) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }

    private static String bestPattern(String skeleton) {
        // Turns a skeleton of wanted fields into the default locale's own pattern, with its field
        // order and separators, ready for SimpleDateFormat.
        return android.text.format.DateFormat.getBestDateTimePattern(Locale.getDefault(), skeleton);
    }
}
