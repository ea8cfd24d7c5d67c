package com.prilano.library.util;

import androidx.fragment.app.Fragment;

/**
 * Static helpers for support fragments.
 */
public final class Fragments {

    private Fragments() {
    }

    /**
     * True while the fragment is added, not being removed, and its activity is valid.
     */
    public static boolean isValid(final Fragment fragment) {
        return fragment != null && fragment.isAdded() && !fragment.isRemoving() && Activities.isValid(fragment.getActivity());
    }
}
