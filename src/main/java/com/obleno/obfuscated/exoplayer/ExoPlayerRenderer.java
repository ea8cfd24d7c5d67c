/*
 * Wraps an ExoPlayer instance behind the BasePlayerRenderer contract: playMedia releases any
 * previous player, builds a fresh one through initPlayer, picks a media source from the URL's
 * inferred content type and prepares it. initPlayer wires one ExoEventListener into the player and
 * track selector and attaches a SimpleExoPlayerView when a container is set. All network reads go
 * through a data source factory whose user agent is built once and cached. Player creation and
 * release are guarded by synchronizing on this, and failures are logged and reported through the
 * listener's onPlayerError rather than thrown.
 */
package com.obleno.obfuscated.exoplayer;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.obleno.obfuscated.httpsource.ExoEventListener;
import com.obleno.obfuscated.httpsource.HttpDataSourceFactory;
import com.obleno.obfuscated.logging.LogMessages;
import com.obleno.obfuscated.renderer.BasePlayerRenderer;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;
import com.obleno.sdk.player.OblenoMediaPlayer;
import com.obleno.sdk.player.PlaybackParameters;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

public class ExoPlayerRenderer extends BasePlayerRenderer {
    private static final String TAG = ExoPlayerRenderer.class.getName();

    /**
     * Shared by every renderer and passed both to the data source factories and to adaptive track
     * selection, so bandwidth estimates from downloads drive the choice of video track.
     */
    public static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

    /**
     * Read only when createPlayerView builds a view, so changing it affects the next view, not one
     * already attached.
     */
    public boolean controllerAutoShow;

    public SimpleExoPlayer player;
    public DefaultTrackSelector trackSelector;
    public ExoEventListener eventListener;
    /**
     * Bound to the main looper and handed to the media sources as their event handler, so source
     * events arrive on the UI thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    public DataSource.Factory dataSourceFactory;

    public SimpleExoPlayerView playerView;
    /**
     * When non-null, initPlayer attaches a new player view to it right after creating the player.
     */
    public ViewGroup container;
    public View.OnClickListener surfaceClickListener;

    public String mediaUrl;
    public boolean playWhenReady;
    public String userAgent;

    public HttpDataSourceFactory httpSourceFactory;
    /**
     * Converted to ExoPlayer's own parameters in initPlayer, so a change only takes effect on the
     * next player created.
     */
    public PlaybackParameters playbackParameters = PlaybackParameters.DEFAULT;

    public ExoPlayerRenderer(Context context, OblenoMediaPlayer.PlaybackListener listener) {
        super(context, listener);
    }

    public final SimpleExoPlayerView createPlayerView(Context ctx) {
        SimpleExoPlayerView playerView = new SimpleExoPlayerView(ctx);
        // A negative timeout keeps the playback controls from hiding on their own once shown.
        playerView.setControllerShowTimeoutMs(-1);
        playerView.setControllerAutoShow(controllerAutoShow);
        playerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        playerView.getVideoSurfaceView().setOnClickListener(surfaceClickListener);
        return playerView;
    }

    /**
     * Lazily creates the player; the lock on this is the same one playMedia holds while it
     * releases and rebuilds, so the two cannot build players at the same time.
     */
    public final void ensurePlayer() {
        synchronized (this) {
            if (player == null) {
                initPlayer();
            }
        }
    }

    /**
     * Tears down in a fixed order: player first, with onStopped fired only if a player existed,
     * then the view is detached from whatever parent holds it. Safe to call repeatedly because
     * each step checks for null.
     */
    public void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
            listener.onStopped();
        }

        if (playerView != null) {
            ViewGroup vg = (ViewGroup) playerView.getParent();
            if (vg != null) {
                vg.removeView(playerView);
            }
            playerView = null;
        }

        trackSelector = null;
        eventListener = null;

    }

    /**
     * Returns -1 when no player could be created, for example when initPlayer failed and left
     * player null.
     */
    @Override
    public long getCurrentPosition() {
        ensurePlayer();
        if (player != null) {
            // convert the window position into a position within the current period
            long position = player.getCurrentPosition();
            Timeline timeline = player.getCurrentTimeline();

            if(!timeline.isEmpty()) {
                // Subtracts the current period's start offset within the window; with a window
                // position of 5000 ms and a period starting 2000 ms into the window this returns
                // 3000. An empty timeline skips the adjustment and returns the raw position.
                position -= timeline.getPeriod(player.getCurrentPeriodIndex(), new Timeline.Period()).getPositionInWindowMs();
            }
            return position;
        }
        return -1;
    }

    /**
     * Replaces every existing child of the container with a newly built view bound to the current
     * player.
     */
    public final void attachPlayerView(ViewGroup container) {
        try {
            playerView = createPlayerView(container.getContext());
            playerView.setPlayer(player);
            container.removeAllViews();
            container.addView(playerView);
        } catch (NoClassDefFoundError e) {
            Logger.log(LoggingBehavior.DEVELOPER_ERRORS, TAG, LogMessages.build(" Error setting a PlayerView. Missing implementation 'com.google.android.exoplayer:exoplayer-ui' from gradle. Exception: ").append(e.getClass().getSimpleName()).append(" : ").append(e.getLocalizedMessage()).toString());
        } catch (Throwable t) {
            LogMessages.log(t, LogMessages.appendThrowable(t, LogMessages.build(" Error setting a PlayerView with reason: "), ": "), LoggingBehavior.ERRORS, TAG);
        }
    }

    public final void initPlayer() {
        try {
            // Also refreshes httpSourceFactory as a side effect of buildDataSourceFactory.
            dataSourceFactory = buildDataSourceFactory(bandwidthMeter);

            AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                    new AdaptiveTrackSelection.Factory(bandwidthMeter);

            trackSelector =
                    new DefaultTrackSelector(videoTrackSelectionFactory);

            // The same listener is registered below for player events, audio and video debug
            // events and metadata output, so it is the single place callbacks from this player
            // arrive.
            eventListener = new ExoEventListener(this, trackSelector, listener);
            player = ExoPlayerFactory.newSimpleInstance(context, trackSelector);
            player.addListener(eventListener);
            player.setAudioDebugListener(eventListener);
            player.setVideoDebugListener(eventListener);
            player.setMetadataOutput(eventListener);
            player.setPlaybackParameters(new com.google.android.exoplayer2.PlaybackParameters(this.playbackParameters.speed, this.playbackParameters.pitch));

            if (this.container != null) {
                // Done last so the view is bound to the freshly created player rather than a null
                // one.
                attachPlayerView(this.container);
            }
        } catch (Throwable t) {
            // If creation fails partway, player may still be null; callers check for that before
            // using it.
            Logger.log(LoggingBehavior.ERRORS, TAG, LogMessages.appendThrowable(t, LogMessages.build(" Error initializing ExoPlayerRender. Exception: "), " : ").append(t.getLocalizedMessage()).toString());
            listener.onPlayerError(new Exception(t));
        }
    }

    /**
     * Every call discards the previous player and builds a new one, so calling it again with
     * another URL replaces the current playback.
     */
    public void playMedia(String mediaUrl, boolean playWhenReady) {
        this.mediaUrl = mediaUrl;
        this.playWhenReady = playWhenReady;

        synchronized (this) {
            releasePlayer();
            initPlayer();
        }

        // initPlayer reports its own failure through the listener, so this just stops without a
        // second report.
        if (player == null) return;

        player.setPlayWhenReady(this.playWhenReady);

        Uri uri = Uri.parse(mediaUrl);

        // The type comes from the URI's file extension: for example, a path ending in .m3u8
        // selects HLS and an .mpd path selects DASH, while plain file URLs fall to TYPE_OTHER.
        int type = Util.inferContentType(uri);

        MediaSource mediaSource = null;

        switch (type) {
            case C.TYPE_DASH:
                // Each streaming branch catches NoClassDefFoundError because its format module is
                // an optional dependency; on failure mediaSource stays null and is reported below.
                try {
                    mediaSource = new DashMediaSource(uri, buildDataSourceFactory(bandwidthMeter),
                            new DefaultDashChunkSource.Factory(dataSourceFactory), handler, null);
                } catch (NoClassDefFoundError e) {
                    Logger.log(LoggingBehavior.DEVELOPER_ERRORS, TAG, LogMessages.build("Error playing dash. Missing implementation 'com.google.android.exoplayer:exoplayer-dash' from gradle. Exception: ").append(e.getClass().getSimpleName()).append(" : ").append(e.getLocalizedMessage()).toString());
                } catch (Throwable t) {
                    LogMessages.log(t, LogMessages.appendThrowable(t, LogMessages.build(" Error playing dash with reason: "), ": "), LoggingBehavior.ERRORS, TAG);
                }
                break;
            case C.TYPE_SS:
                try {
                    mediaSource = new SsMediaSource(uri, buildDataSourceFactory(bandwidthMeter),
                            new DefaultSsChunkSource.Factory(dataSourceFactory), handler, null);
                } catch (NoClassDefFoundError e) {
                    Logger.log(LoggingBehavior.DEVELOPER_ERRORS, TAG, LogMessages.build("Error playing smoothstreaming. Missing implementation 'com.google.android.exoplayer:exoplayer-smoothstreaming' from gradle. Exception: ").append(e.getClass().getSimpleName()).append(" : ").append(e.getLocalizedMessage()).toString());
                } catch (Throwable t) {
                    LogMessages.log(t, LogMessages.appendThrowable(t, LogMessages.build(" Error playing smoothstreaming with reason: "), ": "), LoggingBehavior.ERRORS, TAG);
                }
                break;
            case C.TYPE_HLS:
                try {
                    mediaSource = new HlsMediaSource(uri, dataSourceFactory, handler, null);
                } catch (NoClassDefFoundError e) {
                    Logger.log(LoggingBehavior.DEVELOPER_ERRORS, TAG, LogMessages.build("Error playing hls. Missing implementation 'com.google.android.exoplayer:exoplayer-hls' from gradle. Exception: ").append(e.getClass().getSimpleName()).append(" : ").append(e.getLocalizedMessage()).toString());
                } catch (Throwable t) {
                    LogMessages.log(t, LogMessages.appendThrowable(t, LogMessages.build(" Error playing hls with reason: "), ": "), LoggingBehavior.ERRORS, TAG);
                }
                break;
            case C.TYPE_OTHER:
                try {
                    mediaSource = new ExtractorMediaSource(uri, dataSourceFactory,
                            new DefaultExtractorsFactory(), handler, eventListener);
                } catch (Throwable t) {
                    LogMessages.log(t, LogMessages.appendThrowable(t, LogMessages.build(" Error playing media with reason: "), ": "), LoggingBehavior.ERRORS, TAG);
                }
                break;
            default:
                Logger.log(LoggingBehavior.ERRORS, TAG, "Unsupported type");
                break;
        }

        // No source could be built: report it as a playback error instead of preparing nothing.
        if (mediaSource == null) {
            listener.onPlayerError(new Exception("Unable to play " + mediaUrl));
            return;
        }
        player.prepare(mediaSource);
    }

    /**
     * Builds the user agent only when none is set and then keeps it, so later calls reuse the same
     * string; a user agent assigned beforehand is used as given.
     */
    public DataSource.Factory buildDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        if (this.userAgent == null || this.userAgent.isEmpty()) {
            // the app part of the user agent is "<package>/<version>", or "?" when it can't be read
            String appInfo = "?";
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                appInfo = packageInfo.packageName + "/" + packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
            }
            this.userAgent = OblenoMediaPlayer.class.getSimpleName() + "/6.11.12/ExoPlayerLib/2.9.6 (Linux;Android " + Build.VERSION.RELEASE + ") " + appInfo;
        }

        this.httpSourceFactory = new HttpDataSourceFactory(this.userAgent, bandwidthMeter);
        // The default factory routes http and https URIs to the HTTP factory and handles local
        // schemes such as file and asset itself.
        return new DefaultDataSourceFactory(context, bandwidthMeter, httpSourceFactory);
    }

    /**
     * Returns null below API level 16, so callers must check the result before use.
     */
    public static ExoPlayerRenderer createRenderer(Context context, OblenoMediaPlayer.PlaybackListener listener) {
        if (Build.VERSION.SDK_INT >= 16)
            return new ExoPlayerRenderer(context, listener);
        else {
            Logger.log(LoggingBehavior.DEVELOPER_ERRORS, TAG, " API level " + 16 + " required to use ExoPlayerRender");
            return null;
        }
    }
}
