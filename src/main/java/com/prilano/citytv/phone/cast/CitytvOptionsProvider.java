package com.prilano.citytv.phone.cast;

import android.content.Context;

import com.brightcove.cast.DefaultExpandedControllerActivity;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.NotificationOptions;
import com.prilano.citytv.phone.R;

import java.util.List;

/**
 * A CastOptionsProvider class to make Chromecast available
 */
public class CitytvOptionsProvider implements OptionsProvider {

    /**
     * Provides the options needed to perform the tasks related to Cast, such as the receiver
     * application id and the expanded controller activity.
     */
    @Override
    public CastOptions getCastOptions(Context context) {
        // Tapping the media notification opens the same expanded controller activity that the cast
        // media options use.
        NotificationOptions notificationOptions = new NotificationOptions.Builder()
                .setTargetActivityClassName(DefaultExpandedControllerActivity.class.getName())
                .build();

        CastMediaOptions mediaOptions = new CastMediaOptions.Builder()
                .setNotificationOptions(notificationOptions)
                .setExpandedControllerActivityClassName(DefaultExpandedControllerActivity.class.getName())
                .build();

        // The receiver id comes from a string resource, so changing that resource points casting
        // at a different receiver application.
        return new CastOptions.Builder()
                .setReceiverApplicationId(context.getString(R.string.cast_receiver_app_id))
                .setCastMediaOptions(mediaOptions)
                .build();
    }

    /**
     * No additional session providers are used.
     */
    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        // null here means only the default Cast session provider is used.
        return null;
    }

}
