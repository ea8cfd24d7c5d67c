/* Stand-in for the Urban Airship SDK: no push service here; it keeps the channel id and the opt-in, and turns an "opened" broadcast into onNotificationOpened. */
package com.urbanairship;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.urbanairship.push.PushMessage;

public abstract class AirshipReceiver extends BroadcastReceiver {
    public static final String ACTION_NOTIFICATION_OPENED = "com.urbanairship.push.OPENED";
    public static final String EXTRA_ALERT = "com.urbanairship.push.ALERT";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            onNotificationOpened(context, new NotificationInfo(new PushMessage(intent.getStringExtra(EXTRA_ALERT))));
        }
    }

    protected boolean onNotificationOpened(Context context, NotificationInfo notificationInfo) {
        return false;
    }

    public static class NotificationInfo {
        private final PushMessage message;

        public NotificationInfo(PushMessage message) {
            this.message = message;
        }

        public PushMessage getMessage() {
            return message;
        }
    }
}
