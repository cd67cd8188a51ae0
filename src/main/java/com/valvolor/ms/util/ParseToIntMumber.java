/*
 * Small stateless helpers: zero-padding of month and day numbers, tolerant text-to-int parsing,
 * and strict yyyy-MM-dd checks and day counts for a leave request's start and end. The date
 * methods all go through parseDay, which answers -1 for text that is not a real date.
 */
package com.valvolor.ms.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Number and date helpers for the date pickers and the leave request.
 */
public class ParseToIntMumber {

    /**
     * Two digits for a month or day, e.g. 5 gives "05" and 12 gives "12".
     */
    public static String twoDigits(int number) {
        return number < 10 ? "0" + number : String.valueOf(number);
    }

    /**
     * The trimmed text as an int, or 0 when it is not one (e.g. null or "").
     */
    public static int toIntOrZero(String str) {
        // Text beyond the int range, such as "99999999999", fails isInteger and also gives 0.
        return Tool.isInteger(str) ? Integer.parseInt(str.trim()) : 0;
    }

    /**
     * 0 when both are yyyy-MM-dd dates, 1 when the start is not, 2 when the end is not.
     */
    public static int findInvalidDate(String begin, String end) {
        // The start is checked first, so when both are bad the answer is 1.
        if (parseDay(begin) == -1) {
            return 1;
        }
        if (parseDay(end) == -1) {
            return 2;
        }
        return 0;
    }

    /**
     * Days from the first yyyy-MM-dd date to the second, e.g. "2020-01-01" to "2020-01-15" is 14.
     * When the second is earlier, one less than that, e.g. one day back is -2, so that -1 only
     * means that either is not a date.
     */
    public static long getDaySum(String begin, String end) {
        long b = parseDay(begin);
        long e = parseDay(end);
        if (b == -1 || e == -1) {
            return -1;
        }
        // Rounding absorbs a 23- or 25-hour day at a daylight saving change, e.g. 23 hours gives 1
        // day.
        long days = Math.round((e - b) / 86400000.0);
        return days < 0 ? days - 1 : days;
    }

    private static long parseDay(String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // Non-lenient, so impossible dates such as "2020-02-30" or month 13 fail instead of
        // rolling over.
        format.setLenient(false);
        try {
            // parse reads from the start of the text, so anything after a full date is ignored.
            return format.parse(date).getTime();
        } catch (ParseException e) {
            return -1;
        }
    }
}
