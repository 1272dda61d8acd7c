/*
 * Converts date text between two patterns and turns the gap between two dates into a localized
 * phrase taken from string resources. Both methods are static and share no state.
 */
package com.prilalia.app.utils;

import android.content.Context;

import com.prilalia.app.R;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {

    /**
     * Parses in GMT but formats in the device's default zone, since only the input formatter is
     * given a zone; 00:30 GMT prints as 06:00 at GMT+05:30. On a ParseException the input text is
     * returned unchanged.
     */
    public static String dateFormat(String datetime, String FORMAT_INPUT, String FORMAT_OUTPUT) {
        SimpleDateFormat sdfInput = new SimpleDateFormat(FORMAT_INPUT);
        SimpleDateFormat sdfOutput = new SimpleDateFormat(FORMAT_OUTPUT);
        sdfInput.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date dt = null;
        try {
            dt = sdfInput.parse(datetime);
        } catch (ParseException e) {
            e.printStackTrace();
            return datetime;
        }
        return sdfOutput.format(dt);
    }



    public static String getTimeDifferenceSentencedString(Date oldDate, Date newDate, Context context) {
        Timestamp timestamp1 = new Timestamp(oldDate.getTime());
        Timestamp timestamp2 = new Timestamp(newDate.getTime());

        long diff = timestamp2.getTime() - timestamp1.getTime();
        int secs = (int) (diff / 1000);
        int mins = secs / 60;
        int hrs = mins / 60;
        // Worked example: a diff of 90,000,000 ms gives 90000 s, 1500 min, 25 h, days 1 and remainingHrs
        // 1.
        int days = hrs / 24;
        int remainingHrs = hrs % 24;

        if (days > 0) {
            // Exactly one leftover hour falls through to the days-only phrase, as in the 25-hour
            // case.
            if (remainingHrs > 1) {
                return String.format(context.getString(R.string.var1_days_var2_hours), days, remainingHrs);
            } else {
                return String.format(context.getString(R.string.var_days), days);
            }
        } else if (remainingHrs > 0) {
            return String.format(context.getString(R.string.var_hrs), hrs);
        } else {
            // Reached when the gap is under one hour or when newDate is earlier than oldDate.
            return context.getString(R.string.already_expired);
        }
    }



}
