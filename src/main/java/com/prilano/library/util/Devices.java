package com.prilano.library.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Static helpers about the device and its screen.
 */
public final class Devices {

    private Devices() {
    }

    /**
     * A tablet has a smallest screen width of 600dp or more.
     */
    public static boolean isTabletScreen(final Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isPortrait(final Context context) {
        return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    public static DisplayMetrics screenDetails(final Activity activity) {
        final DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    /**
     * Density-independent pixels to pixels, at the screen's density.
     */
    public static int dipsToPixels(final int dips) {
        return Math.round(dips * Resources.getSystem().getDisplayMetrics().density);
    }

    public static boolean hasTelephonySupport(final Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    /**
     * Whether the user must confirm their age before ads are shown. No age gate applies here.
     */
    public static boolean needsAgeGate(final Context context) {
        return false;
    }

    /**
     * Hides the soft keyboard of the activity's focused view; with clearFocus, the view loses focus.
     */
    public static void hideKeyboard(final Activity activity, final boolean clearFocus) {
        if (activity == null) {
            return;
        }
        final View view = activity.getCurrentFocus();
        if (view == null) {
            return;
        }
        final InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        if (clearFocus) {
            view.clearFocus();
        }
    }
}
