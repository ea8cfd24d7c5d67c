/* Stand-in for the Google Cast framework: no cast devices here. The context reads the app's options provider; its session manager keeps listeners and has a session only when one is started on it. */
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaInfo;

/** The media playing on the receiver and its position, which advances while the session lasts. */
public class RemoteMediaClient {
    private final MediaInfo mediaInfo;
    private final long startPosition;
    private final long startedAt = android.os.SystemClock.uptimeMillis();

    public RemoteMediaClient(MediaInfo mediaInfo, long startPosition) {
        this.mediaInfo = mediaInfo;
        this.startPosition = startPosition;
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public long getApproximateStreamPosition() {
        return startPosition + android.os.SystemClock.uptimeMillis() - startedAt;
    }
}
