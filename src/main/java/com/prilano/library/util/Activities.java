package com.prilano.library.util;

import android.app.Activity;

/**
 * Static helpers for activities.
 */
public final class Activities {

    private Activities() {
    }

    /**
     * True while the activity can still show UI: not null, not finishing and not destroyed.
     */
    public static boolean isValid(final Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
