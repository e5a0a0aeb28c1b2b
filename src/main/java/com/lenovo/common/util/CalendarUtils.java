/*
 * Turns millisecond timestamps into display strings for a recorder: weekday and month names, a day
 * with its suffix, headers, clock times and elapsed durations, plus same-day and same-week tests.
 * Every timestamp method builds a Calendar in the default time zone from the given milliseconds
 * and reads fields from it. Whether English or localized text is produced is decided on each call
 * by isEn, which reads the language from the Context's resource configuration. Non-English text
 * appends unit strings from app resources to the bare numbers. The public methods combine the
 * shared helpers getMonthText, getDayText, getYearText and intToStr in different orders.
 */
package com.lenovo.common.util;

import android.content.Context;

import com.lenovo.recorder.R;

import java.util.Calendar;
import java.util.Locale;

public class CalendarUtils {

    /**
     * Ordinal suffixes indexed by day of month minus one, 31 entries, so index 0 serves day 1
     * ("st") and index 21 serves day 22 ("nd").
     */
    private static String[] daySuffixes = {
        "st", "nd", "rd", "th", "th", "th", "th", "th", "th", "th",
        "th", "th", "th", "th", "th", "th", "th", "th", "th", "th",
        "st", "nd", "rd", "th", "th", "th", "th", "th", "th", "th",
        "st"
    };

    /**
     * Returns a fixed English weekday abbreviation whatever the locale; Thursday is "Thur", not
     * "Thu". The empty default survives only if DAY_OF_WEEK matches none of the seven constants.
     */
    public static String getENWeek(long now) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);
        String week = "";
        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            week = "Sun";
        } else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
            week = "Mon";
        } else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY) {
            week = "Tue";
        } else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY) {
            week = "Wed";
        } else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY) {
            week = "Thur";
        } else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) {
            week = "Fri";
        } else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
            week = "Sat";
        }
        return week;
    }

    /**
     * Expects a 1-based month (1 = January), so callers add one to Calendar.MONTH; any value
     * outside 1..12 yields "Month".
     */
    public static String getEnMonth(int month){
        switch(month) {
            case 1:
                return "Jan";

            case 2:
                return "Feb";

            case 3:
                return "Mar";

            case 4:
                return "Apr";

            case 5:
                return "May";

            case 6:
                return "Jun";

            case 7:
                return "Jul";

            case 8:
                return "Aug";

            case 9:
                return "Sep";

            case 10:
                return "Oct";

            case 11:
                return "Nov";

            case 12:
                return "Dec";

            default:
                return "Month";
        }
    }

    /**
     * True when the configured language code ends in "en"; unlike LanguageUtil it reads the
     * Context's resources rather than Locale.getDefault().
     */
    private static boolean isEn(Context context){
        Locale l = context.getResources().getConfiguration().locale;
        String language = l.getLanguage();
        return language.endsWith("en");
    }

    /**
     * Same weekday selection as getENWeek, but returns resource strings, so the output follows the
     * app's current language.
     */
    public static String getWeek(Context context, long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        String week = "";
        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            week = context.getString(R.string.record_week_sun);
        } else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
            week = context.getString(R.string.record_week_mon);
        } else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY) {
            week = context.getString(R.string.record_week_tue);
        } else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY) {
            week = context.getString(R.string.record_week_wed);
        } else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY) {
            week = context.getString(R.string.record_week_thur);
        } else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) {
            week = context.getString(R.string.record_week_fri);
        } else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
            week = context.getString(R.string.record_week_sat);
        }
        return week;
    }
    /**
     * Formats only the day of month, e.g. day 3 gives "3rd" in English, or 3 followed by the day
     * unit string otherwise.
     */
    public static String getDayOfMonth(Context context,long time){
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        int dayOfMonth=calendar.get(Calendar.DAY_OF_MONTH);
        return getDaySuffixText(context,dayOfMonth);
    }

    /**
     * Month then day: in English, month 3 and day 7 give "Mar 7"; otherwise "3" + month unit + "7"
     * + day unit. The month is shifted from Calendar's 0-based value.
     */
    public static String getTitleTime(Context context,long time){
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);

        return getMonthText(context,calendar.get(Calendar.MONTH) + 1)
                +getDayText(context,calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * The conditional binds looser than +, so the English branch is the abbreviation plus a
     * trailing space and the other branch is the number plus the month unit.
     */
    private static String getMonthText(Context context,int month){
        return isEn(context) ? getEnMonth(month) + " " : month
                + context.getString(R.string.record_lenovo_month);
    }

    private static String getDayText(Context context,int day){
        return isEn(context) ? day + "" : day
                + context.getString(R.string.record_lenovo_day);
    }

    /**
     * day must be 1 to 31, or the daySuffixes lookup throws ArrayIndexOutOfBoundsException.
     */
    private static String getDaySuffixText(Context context,int day){
        return isEn(context) ? day+daySuffixes[day-1] : day
                + context.getString(R.string.record_lenovo_day);
    }

    private static String getYearText(Context context,int year){
        return isEn(context) ? year + " " : year
                + context.getString(R.string.record_lenovo_year);
    }

    /**
     * 24-hour clock with an unpadded hour and a zero-padded minute, e.g. 9:05 or 14:30.
     */
    public static String getAPTime(Context context,long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar.get(Calendar.HOUR_OF_DAY)+":"
                +intToStr(calendar.get(Calendar.MINUTE));
    }

    public static String getNoteHeadTime(Context context,long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);

        // Year then month in both languages; in English that is the year, a space, then e.g. "Mar
        // ".
        return getYearText(context,calendar.get(Calendar.YEAR))
                + getMonthText(context,calendar.get(Calendar.MONTH) + 1);
    }

    public static String getResourceHeadTime(Context context,long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);

        return getResultText(context,calendar);
    }

    /**
     * English puts the month before the year ("Mar " then the year and a space); other languages
     * put the year first, each number followed by its unit string.
     */
    private static String getResultText(Context context,Calendar calendar){
        return isEn(context) ? getMonthText(context,calendar.get(Calendar.MONTH) + 1)
                + getYearText(context,calendar.get(Calendar.YEAR))
                :
                getYearText(context,calendar.get(Calendar.YEAR))
                + getMonthText(context,calendar.get(Calendar.MONTH) + 1);
    }

    /**
     * Compares year, month and WEEK_OF_MONTH from the default calendar, so two days in one
     * seven-day week that fall on either side of a month boundary are reported as different weeks.
     */
    public static boolean isSameWeek(long left, long right) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(left);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        int weekOfMonth = calendar.get(Calendar.WEEK_OF_MONTH);
        calendar.setTimeInMillis(right);
        return (month == calendar.get(Calendar.MONTH))
                && (year == calendar.get(Calendar.YEAR))
                && (weekOfMonth ==calendar.get(Calendar.WEEK_OF_MONTH));
    }

    /**
     * Requires the same week first, which already ensures matching year and month, then compares
     * the day of month.
     */
    public static boolean isSameDay(long left, long right) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(left);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.setTimeInMillis(right);
        return isSameWeek(left,right) && (day == calendar.get(Calendar.DAY_OF_MONTH));
    }

    public static String getNewNoteTime(Context context,long time) {
        StringBuffer stringBuffer = new StringBuffer();

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);

        stringBuffer.append(getYearText(context,calendar.get(Calendar.YEAR)))
                .append(getMonthText(context,calendar.get(Calendar.MONTH) + 1))
                .append(getDayText(context,calendar.get(Calendar.DAY_OF_MONTH)))
                .append(" ")
                .append(calendar.get(Calendar.HOUR_OF_DAY))
                .append(":").append(intToStr(calendar.get(Calendar.MINUTE)));

        return stringBuffer.toString();
    }

    /**
     * Picks the shortest form relative to now: the same day gives "H:mm" (e.g. 9:05), the same
     * week gives the localized weekday, and anything else gives unpadded year-month-day, such as
     * the year followed by "-3-7".
     */
    public static String getNoteDetailTimeShort(Context context,long time) {
        StringBuffer stringBuffer = new StringBuffer();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        long now = System.currentTimeMillis();
        if (CalendarUtils.isSameDay(now, time)) {

            stringBuffer.append(calendar.get(Calendar.HOUR_OF_DAY)).append(":")
                    .append(intToStr(calendar.get(calendar.MINUTE)));

        } else {
            if (CalendarUtils.isSameWeek(now, time)) {
                stringBuffer.append(getWeek(context,time));
            } else {
                stringBuffer.append(calendar.get(Calendar.YEAR) + "-"
                        + (calendar.get(Calendar.MONTH) + 1) + "-"
                        + calendar.get(Calendar.DAY_OF_MONTH));
            }
        }
        return stringBuffer.toString();
    }

    /**
     * English output is time, then month/day/year, e.g. "14:05 3/7/" followed by the year and the
     * trailing space from getYearText; other languages fall back to getNoteDetailTimeShort and get
     * relative text instead.
     */
    public static String getTotalTimeText(Context context,long time){
        StringBuffer stringBuffer = new StringBuffer();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return isEn(context)? stringBuffer.append(calendar.get(Calendar.HOUR_OF_DAY)).append(":")
                .append(intToStr(calendar.get(calendar.MINUTE))).append(" ")
                .append(calendar.get(Calendar.MONTH) + 1).append("/")
                .append(getDayText(context,calendar.get(Calendar.DAY_OF_MONTH))).append("/")
                .append(getYearText(context,calendar.get(Calendar.YEAR)))
                .toString()
                : getNoteDetailTimeShort(context,time);
    }

    /**
     * Builds exactly the same string as getTotalTimeText in both branches.
     */
    public static String getShowTime(Context context,long time){
        StringBuffer stringBuffer = new StringBuffer();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return isEn(context)? stringBuffer.append(calendar.get(Calendar.HOUR_OF_DAY)).append(":")
                .append(intToStr(calendar.get(calendar.MINUTE))).append(" ")
                .append(calendar.get(Calendar.MONTH) + 1).append("/")
                .append(getDayText(context,calendar.get(Calendar.DAY_OF_MONTH))).append("/")
                .append(getYearText(context,calendar.get(Calendar.YEAR)))
                .toString()
                : getNoteDetailTimeShort(context,time);
    }

    /**
     * Splits milliseconds into hours, minutes and seconds and drops any remainder under one
     * second. For example, 3725000 ms gives 1 h, then 125000 ms leaves 2 min, then 5000 ms gives 5
     * s, so the result is "01:02:05". 65000 ms has no hours and gives "01:05". Hours are not
     * capped at 24.
     */
    public static String getDuration(long duration){
        final long ONE_HOUR = 60*60*1000L;
        final long ONE_MINUTE = 60*1000L;
        int hh = (int)(duration / ONE_HOUR );
        int mm = (int)(duration % ONE_HOUR  / ONE_MINUTE);
        int ss = (int)(duration % ONE_MINUTE / 1000L);

        return hh == 0? intToStr(mm) + ":" + intToStr(ss) :
                 intToStr(hh) + ":"+ intToStr(mm) + ":" + intToStr(ss);
    }

    /**
     * Zero-pads values 0 to 9 to two digits (5 becomes "05"); 10 and above are returned unchanged.
     */
    private static String intToStr(int value) {
        if (value / 10 == 0) {
            return "0" + value;
        }
        return Integer.toString(value);
    }

}
