/* Stand-in for the Google Cast framework: no cast devices here. The context reads the app's options provider; its session manager keeps listeners and has a session only when one is started on it. */
package com.google.android.gms.cast.framework;

public interface CastStateListener {
    void onCastStateChanged(int newState);
}
