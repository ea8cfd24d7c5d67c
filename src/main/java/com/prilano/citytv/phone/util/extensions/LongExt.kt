package com.prilano.citytv.phone.util.extensions

import org.threeten.bp.Clock
import org.threeten.bp.Duration
import org.threeten.bp.Instant

/**
 * Treats the receiver as epoch milliseconds and adds three hours. It then labels how far that end
 * time is from now, measured on the given clock.
 */
fun Long.getExpiryLockingTime(userClock: Clock?): String {
    val now = org.threeten.bp.ZonedDateTime.now(userClock).toInstant().atZone(userClock?.zone)
    val endTime = Instant.ofEpochMilli(this).atZone(userClock?.zone).plusHours(3)
    val duration = Duration.between(now, endTime)
    val hrs = duration.toHours()
    val expires =
      when {
        // For example, 30 hours left gives "tomorrow" and 60 hours gives "in 2 days". Negative
        // spans, or spans of 72 hours or more, give an empty label.
        hrs >= 72 || hrs < 0 -> ""
        hrs >= 0 && hrs <= 24 -> "today"
        hrs > 24 && hrs <= 48 -> "tomorrow"
        else -> "in ${duration.toDays()} days"
    }
    return expires
}
