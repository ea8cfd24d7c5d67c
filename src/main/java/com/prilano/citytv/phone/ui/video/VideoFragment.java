package com.prilano.citytv.phone.ui.video;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * The player screen.
 */
public class VideoFragment extends Fragment {

    public static final String NAME = VideoFragment.class.getSimpleName();

    public static Fragment newInstance(final Bundle bundle) {
        final VideoFragment fragment = new VideoFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
}
