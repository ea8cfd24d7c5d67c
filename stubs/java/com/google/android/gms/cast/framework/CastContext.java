/* Stand-in for the Google Cast framework: no cast devices here. The context reads the app's options provider; its session manager keeps listeners and has a session only when one is started on it. */
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class CastContext {
    public static final String OPTIONS_PROVIDER_CLASS_NAME = "com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME";
    private static CastContext shared;

    private final CastOptions castOptions;
    private final SessionManager sessionManager = new SessionManager(this);
    private final List<CastStateListener> castStateListeners = new ArrayList<>();
    private int castState = CastState.NO_DEVICES_AVAILABLE;

    private CastContext(CastOptions castOptions) {
        this.castOptions = castOptions;
    }

    /** The one context, made with the options of the provider that the manifest names. */
    public static synchronized CastContext getSharedInstance(Context context) {
        if (shared == null) {
            try {
                final Context app = context.getApplicationContext();
                final String providerName = app.getPackageManager()
                        .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData.getString(OPTIONS_PROVIDER_CLASS_NAME);
                final OptionsProvider provider = (OptionsProvider) Class.forName(providerName).getDeclaredConstructor().newInstance();
                shared = new CastContext(provider.getCastOptions(app));
            } catch (Exception e) {
                throw new IllegalStateException("No cast options provider", e);
            }
        }
        return shared;
    }

    public CastOptions getCastOptions() {
        return castOptions;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public int getCastState() {
        return castState;
    }

    void setCastState(int state) {
        castState = state;
        for (CastStateListener listener : new ArrayList<>(castStateListeners)) listener.onCastStateChanged(state);
    }

    public void addCastStateListener(CastStateListener listener) {
        castStateListeners.add(listener);
    }

    public void removeCastStateListener(CastStateListener listener) {
        castStateListeners.remove(listener);
    }
}
