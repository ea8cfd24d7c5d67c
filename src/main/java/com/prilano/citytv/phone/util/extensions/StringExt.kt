/*
 * String helpers for schedule and listing screens. They turn reminder ids (minutes since the
 * epoch) back into date strings and milliseconds, check for numbers, and reformat aired dates and
 * clock times. They also build "Locking" labels from timestamps and derive a digit id from a
 * title. Every formatter uses the default locale. Parse failures are caught and yield an empty
 * string, zero or the unchanged input, depending on the helper.
 */
package com.prilano.citytv.phone.util.extensions

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale.getDefault

import org.threeten.bp.Clock

/**
 * For example, the id "1" becomes a date string one minute after the epoch, which parses back to
 * 60000.
 */
fun String.getTimeInMillis(): Long? {
    return try {
        // The reminder id (minutes since 1970) goes through getDate and is parsed back.
        // Unparseable input becomes "" there, fails here and returns 0.
        val formattedDate = SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", getDefault()).parse(getDate())
        formattedDate?.time ?: run {  null }
    } catch (e: ParseException) {
        e.printStackTrace()
        0L
    }
}

/**
 * Accepts an optional minus sign and an optional decimal part. For example, "-3.5" passes, while
 * "3.", "" and null fail.
 */
fun String?.isStringNumeric() = !isNullOrEmpty() && this.matches(Regex("-?\\d+(\\.\\d+)?"))

fun String?.getDate(): String {

    if (this != null) {
        return try {
            // The `return` inside the elvis exits `getDate` itself, so non-numeric text yields "".
            val userDate = Date((toLongOrNull() ?: return "") * 60000)

            val dateFormat = SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", getDefault())
            dateFormat.format(userDate)
        } catch (e: ParseException) {
            e.printStackTrace()
            ""
        }
    }
    return ""
}

/**
 * Reformats yyyy-MM-dd input as an abbreviated month, an unpadded day and the year. If parsing
 * fails, the result stays "".
 */
fun String.fetchAiredDate(): String {
    var aired = ""
    try {
        val simpleDateFormat = SimpleDateFormat(
            "yyyy-MM-dd", getDefault()
        )
        val date = simpleDateFormat.parse(this)
        // The same formatter is reused for output once the input has been parsed.
        simpleDateFormat.applyPattern("MMM d, y")
        date?.let { aired = simpleDateFormat.format(it) }
    } catch (e: ParseException) {
        e.printStackTrace()
    }
    return aired
}

/**
 * The parsed instant goes to `getExpiryLockingTime`. A non-empty label is prefixed with "Locking
 * ", for example "Locking today", and otherwise the result is "".
 */
fun String?.getOnlineEndDate(userClock: Clock?): String {
    if (this == null) {
        return ""
    }
    val lockString = try {
        val userDate = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", getDefault()).parse(this)
        userDate?.let {
            it.time.getExpiryLockingTime(userClock)
        } ?: run {
            ""
        }

    } catch (e: ParseException) {
        e.printStackTrace()
        ""
    }
    var expMessage = ""
    if (lockString.isNotEmpty()) {
        expMessage = "Locking $lockString"
    }
    return expMessage
}

fun String.toAscii(): String {
    // Every occurrence of "the" is removed, even inside a word, so "Other" becomes "or".
    val program = this.toLowerCase(getDefault()).replace("the", "").replace(" ", "")
    val stringBuilder = StringBuilder()
    for (i in program.indices) {
        // Each character adds its numeric char code, for example 'a' adds "97" and 'z' adds "122".
        stringBuilder.append(program[i].toInt())
    }
    var idNumber = stringBuilder.toString()
    if (idNumber.isNotEmpty()) {
        if (idNumber.length in 2..10) {
            val zerosToAdd = 10 - idNumber.length
            // Up to 10 digits, the tail is repeated up to ten. For example, 8 digits gain their
            // last 2; 2 to 4 digits are repeated once.
            idNumber = idNumber + idNumber.substring(maxOf(0, idNumber.length - zerosToAdd))

        } else {
            val divider = idNumber.length - 10
            // With 11 or more digits, the result is the first ten digits followed by the last ten.
            idNumber = idNumber.substring(0, 10) + idNumber.substring(divider)
        }
    } else {
        idNumber = ""
    }

    return idNumber
}

/**
 * For example, "14:00:00" becomes "2 PM" and "14:30:00" becomes "2:30 PM" in an English locale.
 * Unparseable input is returned unchanged.
 */
fun String.formatScheduleText(): String {
    val oldFormat = SimpleDateFormat("HH:mm:ss", getDefault())
    try {
        val date =
            oldFormat.parse(this)

        val cal = Calendar.getInstance()
        cal.time = date
        val minutes = cal.get(Calendar.MINUTE)

        val newFormat =
            if (minutes == 0) SimpleDateFormat("h a", getDefault()) else SimpleDateFormat(
                "h:mm a",
                getDefault()
            )

        return newFormat.format(date)
    } catch (e: ParseException) {
        e.printStackTrace()
        return this
    }
}

/**
 * Uses a compact "h:mma" pattern and removes periods, so an AM/PM marker written with dots loses
 * them. For example, "09:05:00" becomes "9:05AM". Failures give "".
 */
fun String.homeAdapterFormatScheduleText(): String {
    val oldFormat = SimpleDateFormat("HH:mm:ss", getDefault())
    return try {
        val date =
            oldFormat.parse(this)

        val newFormat =
            SimpleDateFormat("h:mma", getDefault())

        date?.let { newFormat.format(it).replace(".", "") } ?: ""
    } catch (e: ParseException) {
        e.printStackTrace()
        ""
    }
}
