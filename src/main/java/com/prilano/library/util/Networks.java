/*
 * Asks ConnectivityManager for the active network and returns it only while it is connected.
 * isWifi and isMobile both go through hasNetwork, so no network, a disconnected network or a
 * missing service all give false.
 */
package com.prilano.library.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Static helpers about the active network.
 */
public final class Networks {

    private Networks() {
    }

    /**
     * The active network when it is connected, else null.
     */
    public static NetworkInfo hasNetwork(final Context context) {
        final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as no active network, so callers get null rather
        // than an exception.
        final NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info : null;
    }

    public static boolean isWifi(final Context context) {
        final NetworkInfo info = hasNetwork(context);
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobile(final Context context) {
        final NetworkInfo info = hasNetwork(context);
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }
}
