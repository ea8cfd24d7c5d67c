package com.prilano.citytv.phone.util.extensions

import com.prilano.citytv.phone.model.BroadcastScheduleJava

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale.getDefault

/**
 * Builds the reminder id from date and start_time: the minutes since 1970-01-01 UTC, which fit an
 * int. Returns null when parsing fails.
 */
fun BroadcastScheduleJava.getFormattedString(): String? {
    try {
        val dateStr = date + " " + start_time
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", getDefault())
        val date = sdf.parse(dateStr)
        return (date.time / 60000).toString()
    } catch (e: ParseException) {
        e.printStackTrace()
    }
    return null
}
