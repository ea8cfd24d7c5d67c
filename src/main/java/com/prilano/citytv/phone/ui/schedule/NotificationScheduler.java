/*
 * Posts reminder notifications and schedules exact wake-up alarms for broadcast schedule entries.
 * setReminder reads a show's date and start time in the time zone that getTimeZoneName derives
 * from the saved city. It then enables the given receiver class and sets an alarm whose broadcast
 * carries the show's numeric ID and title. showNotification builds the notification that opens the
 * given activity class on top of its parent stack.
 */
package com.prilano.citytv.phone.ui.schedule;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.prilano.citytv.phone.ApplicationActivity;
import com.prilano.citytv.phone.R;
import com.prilano.citytv.phone.model.BroadcastScheduleJava;
import com.prilano.citytv.phone.util.extensions.BroadcastScheduleJavaExtKt;
import com.prilano.library.util.Activities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class NotificationScheduler {
  /**
   * Serves as both the pending-intent request code and the notification ID in showNotification, so
   * each new reminder notification replaces the previous one instead of stacking.
   */
  public static final int DAILY_REMINDER_REQUEST_CODE = 100;
  public static final String ANDROID_CHANNEL_ID = "com.prilano.citytv.phone";
  public static final String ANDROID_CHANNEL_NAME = "ANDROID CHANNEL";
  public static final String TAG = "NotificationScheduler";

  /**
   * The tap target is cls, opened with FLAG_ACTIVITY_CLEAR_TOP above its declared parent
   * activities. On API 26+ the text is content placed into the show_local_notification string;
   * older versions show content unchanged.
   */
  public static void showNotification(Context context, Class<?> cls, String title, String content) {
    NotificationCompat.Builder builder;
    PendingIntent pendingIntent;
    Notification mNotification;
    NotificationChannel channel = null;
    Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    if (Build.VERSION.SDK_INT >= 26) {
      // On API 26+ the channel's IMPORTANCE_HIGH decides how the notification is presented, and
      // the builder's setPriority below has no effect there.
      channel = new NotificationChannel(ANDROID_CHANNEL_ID, ANDROID_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
      Intent intent = new Intent(context, cls);
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
      stackBuilder.addParentStack(cls);
      stackBuilder.addNextIntent(intent);
      // With FLAG_UPDATE_CURRENT and a fixed request code, a later call reuses this pending intent
      // and refreshes its extras.
      pendingIntent = stackBuilder.getPendingIntent(
              DAILY_REMINDER_REQUEST_CODE,
              PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
      );
      builder = new NotificationCompat.Builder(
          context, 
          ANDROID_CHANNEL_ID
      )
              .setSmallIcon(R.mipmap.ic_launcher)
              .setContentTitle(title)
              .setContentText(context.getString(R.string.show_local_notification, content))
              .setSound(alarmSound)
              .setAutoCancel(true)
              .setPriority(NotificationCompat.PRIORITY_DEFAULT)
              .setContentIntent(pendingIntent);

      mNotification = builder.build();

    } else {
      Intent intent = new Intent(context, cls);
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
      stackBuilder.addParentStack(cls);
      stackBuilder.addNextIntent(intent);
      pendingIntent = stackBuilder.getPendingIntent(
              DAILY_REMINDER_REQUEST_CODE,
              PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
      );
      builder = new NotificationCompat.Builder(context)
              .setContentTitle(title)
              .setContentText(content)
              .setAutoCancel(true)
              .setSound(alarmSound)
              .setSmallIcon(R.mipmap.ic_launcher).
                      setContentIntent(pendingIntent);
      mNotification = builder.build();
    }
    String ns = Context.NOTIFICATION_SERVICE;
    if (Build.VERSION.SDK_INT >= 26) {
      NotificationManager mNotificationManager = context.getSystemService(NotificationManager.class);
      // The channel must exist before a notification can be posted to it
      mNotificationManager.createNotificationChannel(channel);
      mNotificationManager.notify(DAILY_REMINDER_REQUEST_CODE, mNotification);
    } else {
      NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
      mNotificationManager.notify(DAILY_REMINDER_REQUEST_CODE, mNotification);
    }

  }

  /**
   * The alarm fires at the show's wall-clock start in the city's zone, whatever the device zone
   * is. The show's numeric ID must parse as an int or Integer.parseInt throws.
   */
  public static void setReminder(Context context, Class<?> cls, BroadcastScheduleJava show) {

    Calendar setcalendar = Calendar.getInstance();
    Calendar calendar = Calendar.getInstance();

    String dateTime = show.date + " " + show.start_time;
    // The pattern stops at minutes, and parse ignores trailing text, so a start_time that includes
    // seconds still parses.
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    dateFormat.setTimeZone(TimeZone.getTimeZone(getTimeZoneName(context)));
    try {
      // If parsing fails, calendar keeps the current time, so the alarm below is set for now.
      calendar.setTime(dateFormat.parse(dateTime));
    } catch (ParseException e) {
      e.printStackTrace();
    }

    if (setcalendar.before(calendar))
      setcalendar.add(Calendar.DATE, 1);

    // Enable a receiver

    ComponentName receiver = new ComponentName(context, cls);
    PackageManager pm = context.getPackageManager();
    // Enables cls so it receives the alarm broadcast even when the manifest disables it;
    // DONT_KILL_APP keeps the process running through the change.
    pm.setComponentEnabledSetting(
            receiver,
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
            PackageManager.DONT_KILL_APP);

    // This number is the request code, so each show has its own alarm and a repeat reminder for
    // the same show replaces it. ScheduleCellAdapter.cancelAlarm rebuilds the same code to cancel
    // it.
    int notificationID = Integer.parseInt(BroadcastScheduleJavaExtKt.getFormattedString(show));

    Intent alarmIntent = new Intent(context, cls);
    alarmIntent.putExtra("ID", notificationID);
    // fall back to the schedule title when there is no show
    String title = !show.show.title.isEmpty() ? show.show.title : show.title;
    alarmIntent.putExtra("TITLE", title);

    PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
        notificationID,
        alarmIntent,
        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
    );

    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    // RTC_WAKEUP counts wall-clock time and wakes the device; a time already in the past fires
    // immediately.
    alarmManager.setExact(
        AlarmManager.RTC_WAKEUP,
        calendar.getTimeInMillis(),
        pendingIntent
    );


  }

  /**
   * Maps CURRENT_CITY, case-insensitively, to a zone ID, e.g. "Calgary" gives America/Edmonton.
   * Returns an empty string when context is not a valid ApplicationActivity or the city is not
   * listed.
   */
  public static String getTimeZoneName(Context context) {
    ApplicationActivity applicationActivity = context instanceof ApplicationActivity ? (ApplicationActivity) context : null;
    if (!Activities.isValid(applicationActivity)) {
      return "";
    }
     String savedCity = applicationActivity.getSharedPreferences("com.prilano.citytv.phone", Context.MODE_PRIVATE)
        .getString("CURRENT_CITY", "");
     String timeZone = "";
       if (savedCity != null) {
          if (savedCity.equalsIgnoreCase("vancouver")) {
              timeZone = "America/Vancouver";
          } else if (savedCity.equalsIgnoreCase("calgary") || savedCity.equalsIgnoreCase("edmonton")) {
              timeZone = "America/Edmonton";
          } else if (savedCity.equalsIgnoreCase("winnipeg")) {
              timeZone = "America/Winnipeg";
          }else if (savedCity.equalsIgnoreCase("toronto") || savedCity.equalsIgnoreCase("montreal")) {
              timeZone = "America/Toronto";
          }else if (savedCity.equalsIgnoreCase("saskatchewan")) {
              timeZone = "America/Regina";
          }
        }
    return timeZone;
    }

}
