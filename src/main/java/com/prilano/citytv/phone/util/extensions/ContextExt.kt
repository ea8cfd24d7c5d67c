/*
 * Context helpers for schedule reminders: cancelling a reminder alarm and telling the user that a
 * reminder was set. The alarm's request code is the id from `getFormattedString`. A cancel
 * therefore only matches an alarm that was scheduled with that same id and an `AlarmReceiver`
 * intent.
 */
package com.prilano.citytv.phone.util.extensions

import android.app.AlarmManager
import android.app.AlertDialog
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import com.prilano.citytv.phone.R
import com.prilano.citytv.phone.model.BroadcastScheduleJava
import com.prilano.citytv.phone.ui.schedule.AlarmReceiver

fun Context.cancelAlarm(schedule: BroadcastScheduleJava) {
    val alarmManager: AlarmManager
    val cancelId = schedule.getFormattedString()
    // When the id cannot be built from the date and start time, nothing is cancelled.
    if (cancelId != null) {
        val alarmIntent = Intent(this, AlarmReceiver::class.java)
        val pendingIntent = PendingIntent.getBroadcast(
            this,
            cancelId.toInt(),
            alarmIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        alarmManager = this.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.cancel(pendingIntent)
    }
}

fun Context.populateConfirmDialog(schedule: BroadcastScheduleJava) {
    // The show's title is preferred. The schedule's own title is used only when the show title is
    // empty.
    val programTitle = if (schedule.show.title.isNotEmpty()) schedule.show.title else schedule.title
    // The dialog has no buttons, so it can only be closed by cancelling it.
    val dialog = AlertDialog.Builder(this)
        .setMessage(String.format(getString(R.string.show_on_alert_confirmation), programTitle))
        .setCancelable(true)
        .setTitle(getString(R.string.show_on_alert_confirmation_title))
        .create()
    dialog.show()
}
