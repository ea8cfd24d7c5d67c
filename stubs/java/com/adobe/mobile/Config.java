/* Stand-in for Adobe Mobile analytics: no collection service here; it keeps what it is given, readable back. */
package com.adobe.mobile;

import android.app.Activity;
import android.content.Context;

public final class Config {
    private static Context context;
    private static boolean collectingLifecycleData;

    private Config() {
    }

    public static void setContext(Context applicationContext) {
        context = applicationContext;
    }

    public static void collectLifecycleData(Activity activity) {
        collectingLifecycleData = true;
    }

    public static void pauseCollectingLifecycleData() {
        collectingLifecycleData = false;
    }

    public static boolean isCollectingLifecycleData() {
        return collectingLifecycleData;
    }
}
