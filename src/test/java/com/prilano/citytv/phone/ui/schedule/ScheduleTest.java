/*
 * Exercises the schedule pager and the reminder alarms behind its bell buttons. schedule() opens
 * the schedule from menu position 2 and waits for today's page, and page() finds a day's list by
 * the PAGE argument of the pager's child fragments rather than by child position. Reminders are
 * checked two ways at once: the next alarm recorded by the alarm manager shadow, and the
 * digit-only keys in the reminder preferences file. The receiver tests call
 * AlarmReceiver.onReceive directly, with either a show intent or a boot intent, and do not go
 * through the UI.
 */
package com.prilano.citytv.phone.ui.schedule;

import static com.prilano.citytv.phone.AppTestSupport.launchHome;
import static com.prilano.citytv.phone.AppTestSupport.shown;
import static com.prilano.citytv.phone.AppTestSupport.texts;
import static com.prilano.citytv.phone.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.prilano.citytv.phone.AppTestBase;
import com.prilano.citytv.phone.ApplicationActivity;
import com.prilano.citytv.phone.R;
import com.prilano.citytv.phone.model.BroadcastScheduleJava;
import com.prilano.citytv.phone.ui.video.VideoFragment;
import com.prilano.citytv.phone.util.extensions.BroadcastScheduleJavaExtKt;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalTime;
import org.threeten.bp.ZoneId;

import java.util.Map;

public class ScheduleTest extends AppTestBase {

    private static ApplicationActivity schedule() {
        ApplicationActivity activity = launchHome();
        ((RecyclerView) activity.findViewById(R.id.menu)).findViewHolderForAdapterPosition(2).itemView.performClick();
        waitFor("today's page", () -> shown(activity) instanceof ScheduleFragment && activity.findViewById(R.id.scheduleCellView) != null
                && ((RecyclerView) activity.findViewById(R.id.scheduleCellView)).getChildCount() > 1);
        return activity;
    }

    /**
     * Page 0 is today and page 1 is tomorrow. If the pager has not yet created the requested page,
     * this throws an AssertionError instead of returning null.
     */
    private static RecyclerView page(ApplicationActivity activity, int page) {
        for (androidx.fragment.app.Fragment fragment : shown(activity).getChildFragmentManager().getFragments()) {
            if (fragment instanceof ScheduleCellFragment && fragment.requireArguments().getInt(ScheduleCellFragment.PAGE) == page) {
                return fragment.getView().findViewById(R.id.scheduleCellView);
            }
        }
        throw new AssertionError("no page " + page);
    }

    private static RecyclerView today(ApplicationActivity activity) {
        return page(activity, 0);
    }

    /**
     * Reminders live in a separate preferences file named by a string resource. Each reminder is
     * stored as a digit-only key mapped to the show title, and those digit keys are what the tests
     * count.
     */
    private static SharedPreferences reminders(Context context) {
        return context.getSharedPreferences(context.getString(R.string.preference_notification_identity), 0);
    }

    /** The start of the schedule entry shown in this row of tomorrow's page, in the city's zone. */
    private static long cityStartTomorrow(View row) {
        // The first text of a row is its time, for example 08:30PM. Inserting a space after the
        // five characters of hh:mm gives 08:30 PM, which the US-locale hh:mm a pattern parses;
        // that time is then placed on tomorrow's date in Toronto time.
        String time = texts(row).get(0);
        LocalTime start = LocalTime.parse(time.substring(0, 5) + " " + time.substring(5), org.threeten.bp.format.DateTimeFormatter.ofPattern("hh:mm a", java.util.Locale.US));
        return LocalDateTime.of(LocalDate.now().plusDays(1), start).atZone(ZoneId.of("America/Toronto")).toInstant().toEpochMilli();
    }

    /**
     * The tab bar holds 14 tabs, and today's first row is the only one of the first two rows
     * marked live. Tapping that row plays the live stream, with isLive set and the Toronto live id
     * in the player's arguments.
     */
    @Test
    public void thePagerShowsTodayAndTheNextDaysAndTheLiveRowPlaysLive() {
        ApplicationActivity activity = schedule();
        TabLayout tabs = activity.findViewById(R.id.tabBar);
        assertEquals(14, tabs.getTabCount());
        assertEquals(View.VISIBLE, today(activity).getChildAt(0).findViewById(R.id.live_text).getVisibility());
        assertEquals(View.GONE, today(activity).getChildAt(1).findViewById(R.id.live_text).getVisibility());

        today(activity).getChildAt(0).performClick();
        waitFor("live playback", () -> shown(activity) instanceof VideoFragment);
        assertTrue(shown(activity).requireArguments().getBoolean("isLive"));
        assertEquals("bc-live-toronto", shown(activity).requireArguments().getString("bcid"));
    }

    /**
     * The bell on tomorrow's second row asks first, and only the positive button sets the alarm
     * and adds one digit key. Idling the main looper runs the posted work before anything is
     * checked. The second tap on the same row's bell cancels both without a dialog being
     * confirmed.
     */
    @Test
    public void theBellSetsAReminderAtTheShowsStartAndASecondTapCancelsIt() {
        ApplicationActivity activity = schedule();
        waitFor("tomorrow's page", () -> page(activity, 1).getChildCount() > 1);
        View row = page(activity, 1).getChildAt(1);
        row.findViewById(R.id.notify).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // The alarm must fire at the show's start in city time, which is the value
        // cityStartTomorrow works out from the row's own time text.
        assertEquals(cityStartTomorrow(row), alarm.getTriggerAtMs());
        assertEquals(1, reminders(activity).getAll().keySet().stream().filter(k -> k.matches("\\d+")).count());

        page(activity, 1).getChildAt(1).findViewById(R.id.notify).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
        assertEquals(0, reminders(activity).getAll().keySet().stream().filter(k -> k.matches("\\d+")).count());
    }

    @Test
    public void theAlarmShowsTheShowsNotification() {
        Context context = RuntimeEnvironment.getApplication();
        // Firing the receiver with ID 5 and TITLE Night Desk must post a notification under the
        // scheduler's daily reminder request code, with the title built into the message.
        new AlarmReceiver().onReceive(context, new Intent(context, AlarmReceiver.class).putExtra("ID", 5).putExtra("TITLE", "Night Desk"));
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getNotification(NotificationScheduler.DAILY_REMINDER_REQUEST_CODE);
        assertEquals("Night Desk is starting now on City.", shadowOf(notification).getContentText().toString());
    }

    /** Stores a reminder for a show on this date and start, as the bell does, then reboots; gives its id. */
    private static String rebootWithReminder(Context context, LocalDate date, String start) {
        BroadcastScheduleJava show = new BroadcastScheduleJava(new org.json.JSONObject(Map.of(
                "title", "Night Desk", "date", date.toString(), "start_time", start, "duration", "3600")));
        // The entry's formatted string becomes the reminder id, the same key the bell stores. That
        // lets the boot handling find it among the stored reminders.
        String id = BroadcastScheduleJavaExtKt.getFormattedString(show);
        reminders(context).edit().putString(id, "Night Desk").commit();
        new AlarmReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        return id;
    }

    /**
     * A reminder two days ahead at 12:30 is set again after boot, due at 12:30 on that date in the
     * JVM's default zone.
     */
    @Test
    public void afterARebootTheStoredRemindersAreSetAgain() {
        Context context = RuntimeEnvironment.getApplication();
        rebootWithReminder(context, LocalDate.now().plusDays(2), "12:30:00");
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        long noon = LocalDateTime.of(LocalDate.now().plusDays(2), LocalTime.of(12, 30)).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        assertEquals(noon, shadowOf(alarms).getNextScheduledAlarm().getTriggerAtMs());
    }

    /**
     * CURRENT_CITY is set to saskatchewan, and the show falls on 15 January of next year so the
     * date is never in the past. In January Toronto is at UTC-5 and Regina at UTC-6, so an alarm
     * set in the wrong zone would be one hour off.
     */
    @Test
    public void inSaskatchewanAReminderFollowsReginaTime() {
        ApplicationActivity activity = launchHome();
        activity.getSharedPreferences("com.prilano.citytv.phone", 0).edit().putString("CURRENT_CITY", "saskatchewan").commit();
        LocalDate january = LocalDate.of(LocalDate.now().getYear() + 1, 1, 15);
        NotificationScheduler.setReminder(activity, AlarmReceiver.class, new BroadcastScheduleJava(new org.json.JSONObject(Map.of(
                "title", "Night Desk", "date", january.toString(), "start_time", "20:00:00", "duration", "3600"))));
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        assertEquals(LocalDateTime.of(january, LocalTime.of(20, 0)).atZone(ZoneId.of("America/Regina")).toInstant().toEpochMilli(),
                shadowOf(alarms).getNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aReminderRowRecycledForTheLiveShowLeavesTheTapToTheRow() {
        ApplicationActivity activity = schedule();
        RecyclerView.ViewHolder reminderRow = today(activity).findViewHolderForAdapterPosition(1);
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) today(activity).getAdapter()).bindViewHolder(reminderRow, 0);
        View bell = reminderRow.itemView.findViewById(R.id.notify);
        bell.performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(!bell.isClickable());
    }

    @Test
    public void leavingTheScheduleLeavesNoPagesBehind() {
        ApplicationActivity activity = schedule();
        ((RecyclerView) activity.findViewById(R.id.menu)).findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor("home", () -> shown(activity) instanceof com.prilano.citytv.phone.ui.home.HomeFragment);
        assertTrue(activity.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof ScheduleCellFragment));
    }

    @Test
    public void theHomeLiveRowsBellSetsAReminderToo() {
        ApplicationActivity activity = launchHome();
        waitFor("the live row", () -> activity.findViewById(R.id.live_text) != null);
        // The live row's strip is found three parents above the live label, and its second child
        // is the next show, whose play icon acts as the bell. After the reminder is confirmed, the
        // strip has no parent, because the row is bound again with a new strip.
        android.view.ViewGroup strip = (android.view.ViewGroup) activity.findViewById(R.id.live_text).getParent().getParent().getParent();
        View upcoming = strip.getChildAt(1);
        upcoming.findViewById(R.id.playIcon).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        assertTrue(shadowOf(alarms).getNextScheduledAlarm().getTriggerAtMs() > System.currentTimeMillis());
        assertEquals(1, reminders(activity).getAll().keySet().stream().filter(k -> k.matches("\\d+")).count());
        assertNull("the rebound row shows a fresh strip", strip.getParent());
    }

    @Test
    public void anEntryWithoutAShowIsNamedByItsOwnTitle() {
        ApplicationActivity activity = schedule();
        waitFor("tomorrow's page", () -> page(activity, 1).getChildCount() > 1);
        RecyclerView tomorrow = page(activity, 1);
        View news = null;
        for (int i = 0; i < tomorrow.getChildCount(); i++) {
            // This picks out the row whose texts include the upper-case CITYNEWS label. The dialog
            // must name the entry by its own title, CityNews, instead of that label.
            if (texts(tomorrow.getChildAt(i)).contains("CITYNEWS")) news = tomorrow.getChildAt(i);
        }
        news.findViewById(R.id.notify).performClick();
        assertEquals("Remind me when CityNews starts?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void theSchedulePagesArgumentsCanBeSaved() {
        ApplicationActivity activity = schedule();
        android.os.Bundle arguments = null;
        for (androidx.fragment.app.Fragment fragment : shown(activity).getChildFragmentManager().getFragments()) {
            if (fragment instanceof ScheduleCellFragment) arguments = fragment.requireArguments();
        }
        // The page arguments are written to a Parcel and read back to check that the MAP entry
        // survives. The class loader is set so the serialized entries can be resolved as
        // BroadcastScheduleJava.
        android.os.Parcel parcel = android.os.Parcel.obtain();
        arguments.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        android.os.Bundle restored = android.os.Bundle.CREATOR.createFromParcel(parcel);
        restored.setClassLoader(getClass().getClassLoader());
        java.util.Map<?, ?> entries = (java.util.Map<?, ?>) restored.getSerializable(ScheduleCellFragment.MAP);
        assertTrue(!((BroadcastScheduleJava) entries.values().iterator().next()).title.isEmpty());
        parcel.recycle();
    }

    @Test
    public void aRebootDropsTheRemindersWhoseShowHasStarted() {
        Context context = RuntimeEnvironment.getApplication();
        // A reminder for a show two days in the past is dropped at boot. No alarm is set, and its
        // key is removed from the reminders file.
        String id = rebootWithReminder(context, LocalDate.now().minusDays(2), "20:00:00");
        assertNull(shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
        assertTrue(!reminders(context).contains(id));
    }
}
