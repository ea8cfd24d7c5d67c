package com.prilano.library.util;

import android.os.Build;

/**
 * Static helpers about the device and the app.
 */
public final class Utilities {

    private Utilities() {
    }

    /**
     * The app version and the device details, one per line (HTML line breaks), for support e-mails.
     */
    public static String getApplicationDetails(final String appVersion) {
        return "App version: " + appVersion + "<br>"
                + "Device: " + Build.MANUFACTURER + " " + Build.MODEL + "<br>"
                + "Android: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")<br>";
    }
}
