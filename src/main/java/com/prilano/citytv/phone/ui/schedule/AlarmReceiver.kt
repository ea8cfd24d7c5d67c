package com.prilano.citytv.phone.ui.schedule

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.util.Log

import com.prilano.citytv.phone.ApplicationActivity
import com.prilano.citytv.phone.R
import com.prilano.citytv.phone.util.extensions.getTimeInMillis
import com.prilano.citytv.phone.util.extensions.isStringNumeric

class AlarmReceiver: BroadcastReceiver() {

    private val TAG = "AlarmReceiver"

    override fun onReceive(context: Context?, intent: Intent) {
        //show the notification when the pending intent is received from the pending alarm
        if (intent.action != null && context != null && intent.action.equals("android.intent.action.BOOT_COMPLETED", ignoreCase = true)) {
            Log.d(TAG, "onReceive: BOOT_COMPLETED")
            //reschedule the saved notifications
            val prefs = context.getSharedPreferences(context.getString(R.string.preference_notification_identity), Context.MODE_PRIVATE)
            val allEntries = prefs.all
            if (allEntries !=null) {
                for ((key, value) in allEntries) {
                    //ensure the key being retrieved is a time stamp(numberic value)
                    if (key.isStringNumeric()) {
                        val alarmMillis = key.getTimeInMillis()
                        Log.d(TAG, "onReceive: BOOT_COMPLETED CURRENT MILLISECS VALUE ${System.currentTimeMillis()}")
                        Log.d(TAG, "onReceive: BOOT_COMPLETED MILLISECS VALUE $alarmMillis")
                        // id doubles as the PendingIntent request code, so each saved entry owns
                        // one alarm slot and FLAG_UPDATE_CURRENT replaces the extras of an earlier
                        // one.
                        val id = key.toInt()
                        //cancel the set alarms that has a set date that has passed
                        if (alarmMillis != null) {
                            if (alarmMillis < System.currentTimeMillis()) {
                                // PendingIntent matching ignores extras, so this bare intent
                                // refers to the same alarm that is scheduled below with this ID.
                                val pendingIntent = PendingIntent.getBroadcast(context, id, Intent(context, AlarmReceiver::class.java), PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                                val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                                alarmManager.cancel(pendingIntent)
                                // A reminder whose show has started is done with: not set again.
                                prefs.edit().remove(key).apply()
                                continue
                            }
                        }
                        val receiver = ComponentName(context, AlarmReceiver::class.java)
                        // Keeps this receiver enabled so that the rescheduled alarms can still be
                        // delivered to it.
                        context.packageManager.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP)

                        //alarm time 15 minutes ahead of the saved time, only logged
                        if (alarmMillis != null) {
                            val alarmTime = (alarmMillis - 900000)
                            Log.d(TAG, "onReceive: BOOT_COMPLETED ALARMTIME $alarmTime")
                        }
                        Log.d(TAG, "onReceive: BOOT_COMPLETED UNIQUEID $id")
                        Log.d(TAG, "onReceive: BOOT_COMPLETED TITLE $value")
                        val notificationIntent = Intent(context, AlarmReceiver::class.java)
                        notificationIntent.putExtra("ID", id)
                        notificationIntent.putExtra("TITLE", value?.toString())
                        val pendingIntent = PendingIntent.getBroadcast(context, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

                        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                        // A time already in the past, including the 0 used when no time was
                        // parsed, makes AlarmManager fire at once.
                        alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmMillis ?: 0, pendingIntent)

                    } else {
                        Log.e(TAG, "Unique ID should always be a timestamp, but string 'showname' is getting saved instead.")
                    }
                }
            }
        } else {
            // An alarm set above arrives here, carrying its ID and TITLE extras.
            val id = intent.getIntExtra("ID", 0)
            val title = intent.getStringExtra("TITLE")
            // A null context leaves the notification with an empty application name.
            NotificationScheduler.showNotification(context, ApplicationActivity::class.java, context?.resources?.getString(R.string.application_name) ?: "", title)
        }

    }

}
