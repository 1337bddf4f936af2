/*
 * Converts between epoch milliseconds, Date objects and text in fixed day-month-year and 24-hour
 * patterns, and does second-count arithmetic for hour-and-minute limits. The static formatters are
 * shared by every method that parses or formats with their pattern, and getDateString changes the
 * pattern of tempFormatter as it runs. Most parse failures are caught and turned into null, an
 * empty string or zeros. getTime(String) instead throws ParseException to its caller.
 */
package com.app.hurrah.utilities;

import android.text.format.DateUtils;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class DateUtility {

    // Set the date pattern as global constant
    public static final String DATE_PATTERN = "dd-MM-yyyy";
    // Define milliseconds
    public static final long SECOND_MILLIS = 1000;
    public static final long MINUTE_MILLIS = 60 * SECOND_MILLIS;
    public static final long HOUR_MILLIS = 60 * MINUTE_MILLIS;
    public static final long DAY_MILLIS = 24 * HOUR_MILLIS;
    /**
     * A fixed 365-day year, so leap days are not counted.
     */
    public static final long YEAR_MILLIS = 365 * DAY_MILLIS;

    // Set the date format with pattern,
    private static SimpleDateFormat mDateTimeFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");
    private static SimpleDateFormat mDateFormat = new SimpleDateFormat("dd-MM-yyyy");
    // year first, so that comparing the text orders the days
    private static SimpleDateFormat mYearMonthDay = new SimpleDateFormat("yyyyMMdd");
    private static SimpleDateFormat mHourMinuteFormat = new SimpleDateFormat("HH:mm");
    private static SimpleDateFormat mTimeFormat = new SimpleDateFormat("HH:mm:ss");
    private static SimpleDateFormat mDayMonth = new SimpleDateFormat("dd-MM");
    private static SimpleDateFormat tempFormatter = new SimpleDateFormat("dd-MM");

    /**
     * Builds text such as "9:5" from the two ints and parses it with the HH:mm formatter. The
     * result holds only a time of day on the epoch day, or null if parsing fails.
     */
    public static Date getDate(int hour, int minutes) {

        try {
            String time = hour + ":" + minutes;

            // Parse the date time
            return mHourMinuteFormat.parse(time);
        } catch (ParseException ex) {
            // If some error occurred, notice it
            ex.printStackTrace();
        }

        return null;
    }

    public static String getDate(long time) {
        return mDateFormat.format(new Date(time));
    }

    /**
     * Parse an HH:mm time string into a date object
     *
     * @param dateTime time string in HH:mm format
     * @return date object holding the parsed time
     */
    public static Date getTime(String dateTime) throws ParseException {
        return mHourMinuteFormat.parse(dateTime);
    }

    public static String getDateAndTime(long time) {
        return mDateTimeFormat.format(new Date(time));
    }


    /**
     * Expects "dd-MM-yyyy HH:mm" text and returns null when it does not parse.
     */
    public static Date getDateAndTime(String dateTime) {

        try {
            // Parse the date
            return mDateTimeFormat.parse(dateTime);
        } catch (ParseException ex) {
            // If some error occurred, notice it
            ex.printStackTrace();
        }

        return null;
    }

    public static Date getDate(String date) {

        try {
            // Parse the date
            return mDateFormat.parse(date);
        } catch (ParseException ex) {
            // If some error occurred, notice it
            ex.printStackTrace();
        }

        return null;
    }


    /**
     * A new formatter is built for each call, so the shared ones are left alone. A malformed
     * pattern throws IllegalArgumentException, which is not caught here.
     */
    public static String getDate(long timeStamp, String dateFormat) {
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        Calendar netDate = Calendar.getInstance();
        netDate.setTimeInMillis(timeStamp);

        return sdf.format(netDate.getTime());
    }

    /**
     * Drops the year from a dd-MM-yyyy string and returns "dd-MM", or an empty string when the
     * input does not parse.
     */
    public static String convertDatetoDayMonth(String date) {
        Date convertedDate = null;
        try {
            convertedDate = mDateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
        return String.format("%s", mDayMonth.format(convertedDate));
    }

    /**
     * Reuses the shared tempFormatter, so it is left holding toFormat after success, or fromFormat
     * after a parse failure. An empty string is returned when the date does not match fromFormat.
     */
    public static String getDateString(String date, String fromFormat, String toFormat) {
        tempFormatter.applyPattern(fromFormat);
        Date convertedDate = null;
        try {
            convertedDate = tempFormatter.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
        tempFormatter.applyPattern(toFormat);
        return tempFormatter.format(convertedDate);
    }


    /**
     * Returns the sign of a string compare on yyyyMMdd text: negative, zero or positive by
     * calendar day, ignoring the time. If either date is null the result is 0.
     */
    public static int compareToDay(Date date1, Date date2) {
        if (date1 != null && date2 != null)
            return mYearMonthDay.format(date1).compareTo(mYearMonthDay.format(date2));
        return 0;
    }

    public static String getTime(Date date) {
        try {
            // Any exception from formatting is swallowed and gives an empty string.
            return mHourMinuteFormat.format(date);
        } catch (Exception e) {
            return "";
        }

    }


    /**
     * Returns {day of month, month, year}, with the month zero-based as Calendar.MONTH gives it.
     * If parsing fails, the array stays {0, 0, 0}.
     */
    public static int[] splitDate(String date) {
        int[] dateInt = new int[3];
        try {
            Date newDate = mDateFormat.parse(date);
            Calendar c = Calendar.getInstance();
            c.setTime(newDate);
            dateInt[0] = c.get(Calendar.DAY_OF_MONTH);
            dateInt[1] = c.get(Calendar.MONTH);
            dateInt[2] = c.get(Calendar.YEAR);
        } catch (ParseException ignore) {
        }
        return dateInt;
    }

    /**
     * The third element is always 0, because an HH:mm parse sets no seconds. A parse failure
     * leaves all three elements at 0.
     */
    public static int[] splitTime(String time) {
        int[] dateInt = new int[3];
        try {
            Date newDate = mHourMinuteFormat.parse(time);
            Calendar c = Calendar.getInstance();
            c.setTime(newDate);
            dateInt[0] = c.get(Calendar.HOUR_OF_DAY);
            dateInt[1] = c.get(Calendar.MINUTE);
            dateInt[2] = c.get(Calendar.SECOND);
        } catch (ParseException ignore) {
        }
        return dateInt;
    }


    public static String getCurrentDateTime() {
        try {
            Calendar c = Calendar.getInstance();
            c.setTimeZone(TimeZone.getDefault());
            return mDateTimeFormat.format(c.getTime());
        } catch (Exception e) {
            return "";
        }

    }

    public static String getCurrentDate() {
        try {
            Calendar c = Calendar.getInstance();
            c.setTimeZone(TimeZone.getDefault());
            String date = mDateFormat.format(c.getTime());
            Log.d("date", "date: " + date);
            return date;

        } catch (Exception e) {
            return "";
        }

    }

    public static String getDate(Date date) {
        try {
            return mDateFormat.format(date);
        } catch (Exception e) {
            return "";
        }

    }


    /**
     * Each timestamp is cut down to whole minutes before subtracting, so the result counts minute
     * boundaries crossed. For example, 10:00:59 to 10:01:00 gives 1, not 0.
     */
    public static int minutesDiff(Date earlierDate, Date laterDate) {
        if (earlierDate != null && laterDate != null) {
            long diffInMinutes = (laterDate.getTime() / (MINUTE_MILLIS) - earlierDate.getTime() / (MINUTE_MILLIS));
            return (int) diffInMinutes;
        }
        return 0;
    }

    /**
     * Output is "hours,minutes" when there is at least one hour, else just minutes. For example,
     * 3900 seconds gives hours 1 and minutes (3900 - 3600) / 60 = 5, so "1,5"; 300 seconds gives
     * "5".
     */
    public static String timeDifference(long seconds) {
        String dTime = "";
        int hours = (int) (seconds / 3600);
        int minutes = (int) ((seconds - (hours * 3600)) / 60);
        if (hours > 0) {
            dTime = String.format("%d,%d", hours, minutes);
        } else {
            dTime = String.format("%d", minutes);
        }
        return dTime;
    }

    /**
     * Reads the text made by timeDifference back into seconds: "1,5" gives 1 * 3600 + 5 * 60 =
     * 3900. Non-numeric parts make Integer.valueOf throw NumberFormatException.
     */
    public static long getDailyLimitAllowedTime(String dailyLimit) {
        long hours = 0;
        long minutes = 0;
        if (dailyLimit.contains(",")) {
            String[] values = dailyLimit.split(",");
            hours = Integer.valueOf(values[0]);
            minutes = Integer.valueOf(values[1]);
        } else {
            minutes = Integer.valueOf(dailyLimit);
        }
        return (hours * 3600) + (minutes * 60);
    }

    public static int getTimeHours(long time) {
        int hours = 0;
        hours = (int) (time / 3600);
        return hours;
    }

    /**
     * Returns the minutes left over after whole hours: 3900 seconds gives 5.
     */
    public static int getTimeMinutes(long time) {
        int minutes = 0;
        int hours = 0;
        hours = (int) (time / 3600);
        minutes = (int) ((time - (hours * 3600)) / 60);
        return minutes;
    }

    public static int getCurrentDayOfWeek() {
        long milliSeconds = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        // Calendar numbers the days 1 for Sunday through 7 for Saturday.
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Only values below 10 get a leading zero: 5 becomes "05", 12 stays "12".
     */
    public static String pad(int c) {
        if (c >= 10)
            return String.valueOf(c);
        else
            return "0" + String.valueOf(c);
    }

    /**
     * Turns a 24-hour hour into 12-hour form. Hour 0 becomes "12 : 05 AM" (with min 5), 12 stays
     * "12 : 05 PM", and 13 becomes "01 : 05 PM".
     */
    public static String getFormatedTime(int hour, int min) {
        String ampm = "AM";
        if (hour == 0) {
            hour += 12;
            ampm = "AM";
        } else if (hour == 12) {
            ampm = "PM";
        } else if (hour > 12) {
            hour -= 12;
            ampm = "PM";
        }
        String strTime = pad(hour) + " : " + pad(min) + " " + ampm;
        return strTime;
    }

    public static long getTimeStamp(long miliSec) {
        long seconds = miliSec / SECOND_MILLIS;
        long min = miliSec / MINUTE_MILLIS;
        long hours = miliSec / HOUR_MILLIS;
        long days = miliSec / DAY_MILLIS;

        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, (int) hours);
        c.set(Calendar.MINUTE, (int) min);
        c.set(Calendar.SECOND, (int) seconds);
        c.set(Calendar.DAY_OF_MONTH, (int) days);
        return miliSec;
    }

    public static String getDateTime(long miliSec) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getDefault());

        calendar.setTimeInMillis(miliSec);
        return mDateTimeFormat.format(calendar.getTime());
    }

    public static long getTimeStampUnit(long timeStamp) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timeStamp);

        long milsec = c.getTimeInMillis();
        return milsec;
    }

    public static String getTimeString(long time, long time1, int val) {
        String strTime = "";

        strTime = (String) DateUtils.getRelativeTimeSpanString(time, time1, SECOND_MILLIS);
        return strTime;

    }


    /**
     * The absolute value makes the argument order irrelevant. Each unit is taken modulo the next
     * larger one: 90,061,000 ms gives 1 day, 25 % 24 = 1 hour and 1501 % 60 = 1 minute.
     */
    public static String getDifference(long timeStart, long timeEnd) {
        String diiference = "";
        long differenceMiliSec = timeStart - timeEnd;

        long differenceDays = TimeUnit.MILLISECONDS.toDays(Math.abs(differenceMiliSec));
        long differenceHrs = TimeUnit.MILLISECONDS.toHours(Math.abs(differenceMiliSec)) % 24;
        long differenceMin = TimeUnit.MILLISECONDS.toMinutes(Math.abs(differenceMiliSec)) % 60;

        diiference = String.format("%d days,%d hours,%d minuts",
                differenceDays, differenceHrs, differenceMin);

        return diiference;
    }
}
