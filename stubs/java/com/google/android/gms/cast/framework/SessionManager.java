/* Stand-in for the Google Cast framework: no cast devices here. The context reads the app's options provider; its session manager keeps listeners and has a session only when one is started on it. */
package com.google.android.gms.cast.framework;

import java.util.ArrayList;
import java.util.List;

public class SessionManager {
    private final List<SessionManagerListener<CastSession>> listeners = new ArrayList<>();
    private final CastContext castContext;
    private CastSession currentSession;

    SessionManager(CastContext castContext) {
        this.castContext = castContext;
    }

    @SuppressWarnings("unchecked")
    public <T extends CastSession> void addSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        listeners.add((SessionManagerListener<CastSession>) listener);
    }

    public <T extends CastSession> void removeSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        listeners.remove(listener);
    }

    public CastSession getCurrentCastSession() {
        return currentSession;
    }

    /** Connects to a receiver that plays the session's media. */
    public void startSession(CastSession session) {
        castContext.setCastState(CastState.CONNECTING);
        for (SessionManagerListener<CastSession> listener : new ArrayList<>(listeners)) listener.onSessionStarting(session);
        currentSession = session;
        castContext.setCastState(CastState.CONNECTED);
        for (SessionManagerListener<CastSession> listener : new ArrayList<>(listeners)) listener.onSessionStarted(session, "session");
    }

    public void endCurrentSession(boolean stopCasting) {
        final CastSession session = currentSession;
        if (session == null) {
            return;
        }
        for (SessionManagerListener<CastSession> listener : new ArrayList<>(listeners)) listener.onSessionEnding(session);
        currentSession = null;
        castContext.setCastState(CastState.NO_DEVICES_AVAILABLE);
        for (SessionManagerListener<CastSession> listener : new ArrayList<>(listeners)) listener.onSessionEnded(session, 0);
    }
}
