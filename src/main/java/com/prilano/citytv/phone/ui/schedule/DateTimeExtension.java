/*
 * Turns a schedule entry's date and start time into a compact key and back into readable text,
 * using the default locale; each method returns null on unparseable input.
 */
package com.prilano.citytv.phone.ui.schedule;

import android.annotation.SuppressLint;

import com.prilano.citytv.phone.model.BroadcastScheduleJava;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTimeExtension
{
    public static String getFormattedString(BroadcastScheduleJava broadcastSchedule)
    {
        String dateTime = "";
        try
        {
            // The parse pattern needs seconds, but the output pattern drops them, keeping
            // two-digit year, month, day, hour and minute.
            dateTime = broadcastSchedule.date + " " + broadcastSchedule.start_time;
            @SuppressLint("SimpleDateFormat") Date newDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(dateTime);
            // kk writes hours 1 to 24, so midnight becomes 24, not 00.
            SimpleDateFormat spf = new SimpleDateFormat("yyMMddkkmm", Locale.getDefault());
            dateTime = spf.format(newDate);
        }
        catch(ParseException e)
        {
            e.printStackTrace();
            return null;
        }

        return dateTime;
    }

    public static String getDate(String dateTime)
    {
        String dateText = "";
        try
        {
            @SuppressLint("SimpleDateFormat") SimpleDateFormat spf = new SimpleDateFormat("yyMMddkkmm", Locale.getDefault());
            Date newDate = spf.parse(dateTime);
            // Expects getFormattedString's compact key; the output includes the time zone name.
            @SuppressLint("SimpleDateFormat") SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.getDefault());
            dateText = format.format(newDate);
        }
        catch(ParseException e)
        {
            e.printStackTrace();
            return null;
        }

        return dateText;
    }
}
