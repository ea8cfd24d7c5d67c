/* Stand-in for the Google Cast framework: no cast devices here. The context reads the app's options provider; its session manager keeps listeners and has a session only when one is started on it. */
package com.google.android.gms.cast.framework;

import android.content.Context;

import java.util.List;

public interface OptionsProvider {
    CastOptions getCastOptions(Context context);

    List<SessionProvider> getAdditionalSessionProviders(Context context);
}
