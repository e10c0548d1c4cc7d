/*
 * Formats the time or the date part of a Calendar with Android's DateFormat. The time follows the
 * user's 12/24-hour choice and the date follows the locale's short date format.
 */
package com.welnodor.technology.logic;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Calendar;

public class DataUtil {
    public static String getReadableTimeFromCalendar(Context context, Calendar cal) {
        java.text.DateFormat timeFormat = DateFormat.getTimeFormat(context);
        return timeFormat.format(cal.getTime());
    }

    public static String getReadableDateFromCalendar(Context context, Calendar cal) {
        java.text.DateFormat dateFormat = DateFormat.getDateFormat(context);
        return dateFormat.format(cal.getTime());
    }
}
