/*
 * Builds a Brightcove player over a BaseVideoView in onCreateView, then in onViewCreated reads the
 * arguments, picks the account, video id, ads and start position, and starts playback. The player
 * field is created with the view and used by onViewCreated, onPause and onDestroyView, so all of
 * them rely on onCreateView having run first. Player callbacks feed two paths: track sends start
 * and complete states to the activity's static analytics, and report hands the reached position to
 * the activity's watch history. isLive, set once from the arguments, switches both paths and the
 * start position.
 */
package com.prilano.citytv.phone.ui.video;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.brightcove.player.view.BaseVideoView;
import com.prilano.citytv.phone.ApplicationActivity;
import com.prilano.citytv.phone.R;
import com.prilano.citytv.phone.model.ShowModel;
import com.prilano.citytv.phone.model.VideoCmsJava;
import com.prilano.citytv.phone.model.VideoModelJava;
import com.prilano.citytv.phone.model.WatchedContent;
import com.prilano.citytv.phone.util.extensions.ActivityExtKt;
import com.prilano.library.util.Activities;
import com.prilano.library.util.Devices;
import com.prilano.library.video.brightcove.BrightcovePlayer;
import com.prilano.library.video.brightcove.ExtendedBrightcoveMediaController;
import com.prilano.library.video.brightcove.OnEventCallbacks;
import com.prilano.library.video.brightcove.Parameters;
import com.prilano.library.video.brightcove.VideoInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * The player screen. Plays the episode, clip or live stream that the arguments hold ("videoJson",
 * "isLive" with "bcid", "tveToken" for TV-provider videos) from its Brightcove account, resumes an
 * episode where the watch history left it, and reports how far it got when the user leaves,
 * pauses or the video completes.
 */
public class VideoFragment extends Fragment {

    public static final String NAME = VideoFragment.class.getSimpleName();

    /**
     * Created in onCreateView and bound to the video view returned there; stopped in onDestroyView
     * together with that view.
     */
    private BrightcovePlayer player;
    private VideoModelJava video;
    private boolean isLive;

    public static Fragment newInstance(final Bundle bundle) {
        final VideoFragment fragment = new VideoFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final BaseVideoView videoView = new BaseVideoView(inflater.getContext());
        player = new BrightcovePlayer(videoView);
        return videoView;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final ApplicationActivity activity = (ApplicationActivity) requireActivity();
        final Bundle arguments = requireArguments();
        // Read first, since the video id, the start position, report and track all branch on it.
        isLive = arguments.getBoolean("isLive", false);
        // A missing "videoJson" parses as an empty object; text that is not JSON gives a model
        // built from null instead of an exception.
        try {
            video = new VideoModelJava(new JSONObject(arguments.getString("videoJson", "{}")));
        } catch (JSONException e) {
            video = new VideoModelJava(null);
        }
        activity.setToolbarVisible(false);
        // Phones are turned to landscape, following the sensor between its two sides; tablets keep
        // the orientation they had.
        if (!Devices.isTabletScreen(activity)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        // The video's account id picks its CMS entry; when none is found the player gets bare
        // Parameters and no ads, since both byId and withAds need the account.
        final VideoCmsJava account = VideoCmsJava.getVideoCMS(video.account_id);
        // Live streams take their id from the "bcid" argument, not from the video JSON.
        final String videoId = isLive ? arguments.getString("bcid", "") : video.bc_id;
        final Parameters parameters = account == null ? new Parameters()
                : BrightcovePlayer.byId(account.account_id, account.policy_key, videoId);
        parameters.mediaController(new ExtendedBrightcoveMediaController.Builder((BaseVideoView) view, 0)
                .showAdMarkers(getResources().getColor(R.color.city_red), 4f, 8)
                .build());
        // TV-provider videos pass their token as a "token" query parameter; without "tveToken"
        // nothing is added.
        if (arguments.getString("tveToken") != null) {
            parameters.addQueryParameter("token", arguments.getString("tveToken"));
        }
        // Ads are added only when the account, the video's show and a non-empty ad zone are all
        // known; a show whose ad zone is "" plays without them.
        final ShowModel show = activity.getShowModelMap() != null ? activity.getShowModelMap().get(video.show_id) : null;
        if (account != null && show != null && !show.getAd_zone().isEmpty()) {
            parameters.withAds(show.getAd_zone(), account.cms_id, adParameters -> {
            });
        }
        // onReady and onComplete feed track, onPause and onComplete feed report, so a completed
        // video records both its end state and its final position.
        parameters.onEventCallbacks(new OnEventCallbacks() {
            @Override
            public void onReady(final VideoInfo videoInfo) {
                track("video start");
            }

            @Override
            public void onPause(final VideoInfo videoInfo) {
                report(videoInfo.positionMs);
            }

            @Override
            public void onComplete(final VideoInfo videoInfo) {
                track("video complete");
                report(videoInfo.positionMs);
            }

            @Override
            public void onError(final VideoInfo videoInfo, final String errorDetails) {
                ActivityExtKt.showErrorDialog(getActivity());
            }
        });

        // Live streams and videos missing from the watch history start at 0; others resume at the
        // stored progress, looked up by reference id.
        final WatchedContent watched = isLive || activity.getWatchedContentMap() == null ? null : activity.getWatchedContentMap().get(video.referenceid);
        player.play(parameters, watched != null ? watched.getProgress() : 0);
    }

    /** The position (ms) reached goes into the watch history; live streams have none. */
    private void report(final int positionMs) {
        // getActivity returns null when the fragment is detached, where requireActivity would
        // throw, so the validity check gates the call.
        final ApplicationActivity activity = (ApplicationActivity) getActivity();
        if (!isLive && Activities.isValid(activity)) {
            activity.onVideoPlaybackInterrupted(video, positionMs);
        }
    }

    private void track(final String action) {
        // Nothing is sent while the activity's static analytics is null.
        if (ApplicationActivity.analytics != null) {
            final HashMap<String, Object> data = new HashMap<>();
            // Live streams are named by the "liveTitle" argument, other videos by their title; the
            // type is "live", "episode" when "isEpisode" is true, else "clip" (also when
            // "isEpisode" is absent).
            data.put("contentName", isLive ? requireArguments().getString("liveTitle", "") : video.title);
            data.put("contentType", isLive ? "live" : requireArguments().getBoolean("isEpisode") ? "episode" : "clip");
            ApplicationActivity.analytics.trackVideoStateSection(action, data);
        }
    }

    @Override
    public void onPause() {
        // Playback pauses whenever the fragment pauses, such as when the app goes to the
        // background.
        player.pause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Stops the player that is bound to the view being destroyed.
        player.stop();
        // The concurrency session that led here is open: another TV-provider video may start one.
        ApplicationActivity.isThreadRunning = false;
        super.onDestroyView();
    }
}
