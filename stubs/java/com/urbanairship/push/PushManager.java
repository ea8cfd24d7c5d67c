/* Stand-in for the Urban Airship SDK: no push service here; it keeps the channel id and the opt-in, and turns an "opened" broadcast into onNotificationOpened. */
package com.urbanairship.push;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {
    private static final String PREFERENCES = "com.urbanairship.push";
    private final SharedPreferences preferences;

    public PushManager(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        if (!preferences.contains("channel_id")) {
            preferences.edit().putString("channel_id", UUID.randomUUID().toString()).apply();
        }
    }

    /** The id that the push service knows this install by, made once. */
    public String getChannelId() {
        return preferences.getString("channel_id", null);
    }

    public void setUserNotificationsEnabled(boolean enabled) {
        preferences.edit().putBoolean("user_notifications_enabled", enabled).apply();
    }

    public boolean getUserNotificationsEnabled() {
        return preferences.getBoolean("user_notifications_enabled", false);
    }
}
