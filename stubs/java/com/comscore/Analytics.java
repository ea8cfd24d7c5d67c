/* Stand-in for comScore analytics: no collection service here; it keeps the foreground state. */
package com.comscore;

public final class Analytics {
    private static boolean foreground;

    private Analytics() {
    }

    public static void notifyEnterForeground() {
        foreground = true;
    }

    public static void notifyExitForeground() {
        foreground = false;
    }

    public static boolean isForeground() {
        return foreground;
    }
}
