/*
 * When the user opens a push notification, logs the alert text, records an analytics page-section
 * event if the shared analytics object exists, and brings ApplicationActivity forward through a
 * PendingIntent.
 */
package com.prilano.citytv.phone.urbanairship;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.prilano.citytv.phone.ApplicationActivity;
import com.prilano.library.util.Logs;
import com.urbanairship.AirshipReceiver;

import java.util.HashMap;

/**
 * Handles Urban Airship push notifications opened by the user: tracks the event
 * and brings the application to the foreground.
 */
public class UrbanAirshipIntentReceiver extends AirshipReceiver {

    public static final String NAME = UrbanAirshipIntentReceiver.class.getSimpleName();

    /**
     * Instance field reused on every open; each call overwrites the same two keys, so it never
     * holds more than these two entries.
     */
    public HashMap<String, Object> analyticsData = new HashMap<String, Object>();

    /**
     * Called when a push notification is opened.
     */
    @Override
    protected boolean onNotificationOpened(Context context, AirshipReceiver.NotificationInfo message) {

        Logs.w(NAME + ".onNotificationOpened() :: " +"User clicked notification. Alert: " + message.getMessage().getAlert());

        // Always evaluates to "brand:home", whatever the notification contained.
        String sectionName = "brand:" + "home".toLowerCase();
        analyticsData.put("NotificationText", message.getMessage().getAlert());
        analyticsData.put("notificationType", "show app notification");
        if (ApplicationActivity.analytics != null) {
            ApplicationActivity.analytics.trackPageSection(sectionName, analyticsData);
        }

        Intent mIntent = new Intent(context, ApplicationActivity.class);
        // NEW_TASK is needed to start an activity from a receiver's non-activity context;
        // CLEAR_TOP with SINGLE_TOP reuses a running ApplicationActivity instead of stacking a new
        // one.
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent pi = PendingIntent.getActivity(context, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

	     //Intent to send
		 try {
		        // A cancelled PendingIntent is only logged, and the method still reports the open
		        // as handled.
		        pi.send();
	    	} 
		 catch (PendingIntent.CanceledException e) {
		        Logs.printStackTrace(e);
		 }
        return true;
    }

}
