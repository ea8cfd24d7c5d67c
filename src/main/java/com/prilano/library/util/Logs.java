package com.prilano.library.util;

import android.text.TextUtils;
import android.util.Log;

/**
 * Static logging helpers under one tag. Null texts are logged as "null".
 */
public final class Logs {

    private static final String TAG = "prilano";

    private Logs() {
    }

    public static void i(final String tag, final String message) {
        Log.i(String.valueOf(tag), String.valueOf(message));
    }

    public static void e(final String tag, final String message) {
        Log.e(String.valueOf(tag), String.valueOf(message));
    }

    /**
     * A warning made of the given parts, joined with spaces.
     */
    public static void w(final String... parts) {
        Log.w(TAG, parts == null ? "null" : TextUtils.join(" ", parts));
    }

    /**
     * A message that is always logged, whatever the level set for the tag.
     */
    public static void a(final String message) {
        Log.println(Log.ASSERT, TAG, String.valueOf(message));
    }

    /**
     * Logs the throwable with its stack trace; never rethrows.
     */
    public static void printStackTrace(final Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable), throwable);
    }
}
