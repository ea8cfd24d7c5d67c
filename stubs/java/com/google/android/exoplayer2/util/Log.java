/* Stand-in for ExoPlayer's Log: hands on to android.util.Log. */
package com.google.android.exoplayer2.util;

public final class Log {
    private Log() {
    }

    public static void i(String tag, String message) {
        android.util.Log.i(tag, String.valueOf(message));
    }
}
