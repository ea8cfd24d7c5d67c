package com.prilano.citytv.phone.util.extensions

import com.prilano.citytv.phone.model.BroadcastScheduleJava

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale.getDefault

/**
 * Builds a ten-digit yyMMddkkmm id from date and start_time. kk is 1-24, so midnight is written as
 * 24. Returns null when parsing fails.
 */
fun BroadcastScheduleJava.getFormattedString(): String? {
    try {
        val dateStr = date + " " + start_time
        val sdf = SimpleDateFormat("yyyy-MM-dd hh:mm:ss", getDefault())
        val date = sdf.parse(dateStr)
        val dt = SimpleDateFormat("yyMMddkkmm", getDefault())
        return dt.format(date)
    } catch (e: ParseException) {
        e.printStackTrace()
    }
    return null
}
