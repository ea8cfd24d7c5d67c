/*
 * Checks each Settings row by its adapter position. Switch rows 2 and 3 write the data and
 * notification flags, link rows open a WebFragment whose loaded URL is read through the WebView
 * shadow, and the remaining rows start outside activities that are read through the activity
 * shadow. page() goes back to Settings after each link, so every following row is tapped from the
 * same list.
 */
package com.prilano.citytv.phone.ui.settings;

import static com.prilano.citytv.phone.AppTestSupport.launchHome;
import static com.prilano.citytv.phone.AppTestSupport.shown;
import static com.prilano.citytv.phone.AppTestSupport.texts;
import static com.prilano.citytv.phone.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.prilano.citytv.phone.AppTestBase;
import com.prilano.citytv.phone.AppTestSupport;
import com.prilano.citytv.phone.ApplicationActivity;
import com.prilano.citytv.phone.R;
import com.prilano.citytv.phone.ui.web.WebFragment;
import com.urbanairship.UAirship;

import org.junit.Test;

public class SettingsTest extends AppTestBase {

    private static ApplicationActivity settings() {
        // Menu position 3 opens Settings. The wait also requires the Rate this app text, so the
        // page shows the signed-out settings before any row is used.
        ApplicationActivity activity = launchHome();
        ((RecyclerView) activity.findViewById(R.id.menu)).findViewHolderForAdapterPosition(3).itemView.performClick();
        waitFor("settings", () -> shown(activity) instanceof SettingsFragment && texts(shown(activity).getView()).contains("Rate this app"));
        return activity;
    }

    private static View row(ApplicationActivity activity, int position) {
        // findViewHolderForAdapterPosition returns null for a position with no laid-out holder, so
        // this helper only works for rows that are currently bound.
        return ((RecyclerView) activity.findViewById(R.id.settingsView)).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the row (or the view in it) and returns the web page it opens, then goes back. */
    private static String page(ApplicationActivity activity, View tapped) {
        tapped.performClick();
        waitFor("the web page", () -> shown(activity) instanceof WebFragment);
        // The URL is read before going back, because once Back is pressed the shown fragment is
        // Settings again.
        String url = shadowOf((WebView) shown(activity).getView()).getLastLoadedUrl();
        activity.onBackPressed();
        waitFor("settings", () -> shown(activity) instanceof SettingsFragment);
        return url;
    }

    @Test
    public void theSwitchesStoreTheirFlagsAndThePushOptIn() {
        // Switching rows 2 and 3 on stores DATA_ALLOWED and GLOBAL_NOTIFICATION_ALLOWED and also
        // turns on user notifications in the push library. Row 4 shows the current city, TORONTO,
        // as its second text.
        ApplicationActivity activity = settings();
        ((SwitchCompat) row(activity, 2).findViewById(R.id.switchCompat)).setChecked(true);
        ((SwitchCompat) row(activity, 3).findViewById(R.id.switchCompat)).setChecked(true);
        assertTrue(activity.getSharedPreferences("com.prilano.citytv.phone", 0).getBoolean("DATA_ALLOWED", false));
        assertTrue(activity.getSharedPreferences("com.prilano.citytv.phone", 0).getBoolean("GLOBAL_NOTIFICATION_ALLOWED", false));
        assertTrue(UAirship.shared().getPushManager().getUserNotificationsEnabled());
        assertEquals("TORONTO", texts(row(activity, 4)).get(1));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aSwitchRowRecycledForTheOtherLeavesItsFlag() {
        ApplicationActivity activity = settings();
        ((SwitchCompat) row(activity, 3).findViewById(R.id.switchCompat)).setChecked(true);
        RecyclerView list = activity.findViewById(R.id.settingsView);
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter()).bindViewHolder(list.findViewHolderForAdapterPosition(2), 3);
        assertTrue(!activity.getSharedPreferences("com.prilano.citytv.phone", 0).getBoolean("DATA_ALLOWED", false));
    }

    @Test
    public void theLinkRowsOpenTheirPages() {
        ApplicationActivity activity = settings();
        // Rows 6, 7, 10 and 12 open pages on the test server and row 11 opens an outside address.
        // The two icons in row 14 open the social URLs taken from string resources.
        String server = AppTestSupport.server();
        assertEquals(server + "/pages/faq", page(activity, row(activity, 6)));
        assertEquals(server + "/pages/howtoorder", page(activity, row(activity, 7)));
        assertEquals(server + "/pages/terms", page(activity, row(activity, 10)));
        assertEquals("https://adsregistry.broadcastco.example/index_en.html", page(activity, row(activity, 11)));
        assertEquals(server + "/pages/privacy", page(activity, row(activity, 12)));
        assertEquals(activity.getString(R.string.settings_facebook_url), page(activity, row(activity, 14).findViewById(R.id.facebook)));
        assertEquals(activity.getString(R.string.settings_twitter_url), page(activity, row(activity, 14).findViewById(R.id.twitter)));
    }

    @Test
    public void feedbackHelpAndRateHandOnToTheirApps() {
        // installApps runs before the rows that start outside activities. Row 8 sends a chooser
        // wrapping a mailto intent whose text begins with the device info and app version 5.7, row
        // 9 sends a chooser, and row 15 opens the store page for the app's package.
        AppTestSupport.installApps();
        ApplicationActivity activity = settings();
        row(activity, 8).performClick();
        Intent feedback = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, feedback.getAction());
        Intent mail = feedback.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:", mail.getDataString());
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().startsWith("My Device Info:\nApp version: 5.7\n"));
        row(activity, 9).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        row(activity, 15).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.prilano.citytv.phone", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void turningNotificationsOffCancelsTheRemindersAlarms() {
        ApplicationActivity activity = settings();
        android.content.SharedPreferences reminders = activity.getSharedPreferences(activity.getString(R.string.preference_notification_identity), 0);
        // A reminder key and an alarm with the same request code, 30000000, are set up directly.
        // Switching notifications on and then off must cancel that alarm and empty the reminders
        // file.
        reminders.edit().putString("30000000", "Night Desk").commit();
        android.app.AlarmManager alarms = (android.app.AlarmManager) activity.getSystemService(android.content.Context.ALARM_SERVICE);
        alarms.setExact(android.app.AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 3600000, android.app.PendingIntent.getBroadcast(activity, 30000000,
                new Intent(activity, com.prilano.citytv.phone.ui.schedule.AlarmReceiver.class), android.app.PendingIntent.FLAG_UPDATE_CURRENT));
        SwitchCompat notifications = row(activity, 3).findViewById(R.id.switchCompat);
        notifications.setChecked(true);
        notifications.setChecked(false);
        assertEquals(null, shadowOf(alarms).getNextScheduledAlarm());
        assertTrue(reminders.getAll().isEmpty());
    }
}
