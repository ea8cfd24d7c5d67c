/* Stand-in for the Urban Airship SDK: no push service here; it keeps the channel id and the opt-in, and turns an "opened" broadcast into onNotificationOpened. */
package com.urbanairship;

import android.app.Application;
import android.content.Context;

import com.urbanairship.push.PushManager;

public final class UAirship {
    private static UAirship shared;
    private static Context applicationContext;
    private final PushManager pushManager;

    private UAirship(Context context) {
        this.pushManager = new PushManager(context);
    }

    public static synchronized void takeOff(Application application) {
        applicationContext = application.getApplicationContext();
        shared = new UAirship(applicationContext);
    }

    public static synchronized UAirship shared() {
        if (shared == null) {
            throw new IllegalStateException("takeOff must be called first");
        }
        return shared;
    }

    public static Context getApplicationContext() {
        if (applicationContext == null) {
            throw new IllegalStateException("takeOff must be called first");
        }
        return applicationContext;
    }

    public PushManager getPushManager() {
        return pushManager;
    }
}
