/* Stand-in for the Google Cast framework: no cast devices here. The context reads the app's options provider; its session manager keeps listeners and has a session only when one is started on it. */
package com.google.android.gms.cast.framework;

import android.content.Context;

import androidx.mediarouter.app.MediaRouteButton;
import androidx.mediarouter.media.MediaRouteSelector;

public final class CastButtonFactory {
    private CastButtonFactory() {
    }

    /** Points the button at the cast receiver of the app's options. */
    public static void setUpMediaRouteButton(Context context, MediaRouteButton button) {
        button.setRouteSelector(selector(context));
    }

    public static MediaRouteSelector selector(Context context) {
        return new MediaRouteSelector.Builder()
                .addControlCategory("com.google.android.gms.cast.CATEGORY_CAST/"
                        + CastContext.getSharedInstance(context).getCastOptions().getReceiverApplicationId())
                .build();
    }
}
