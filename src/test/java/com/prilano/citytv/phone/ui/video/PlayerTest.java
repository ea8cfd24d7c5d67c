/*
 * Tests playback through VideoFragment, whose root view is a Brightcove BaseVideoView. The play
 * helper opens a video and waits until it is playing, while ShadowLooper.idleMainLooper advances
 * the main looper by a set span so that saved progress, the end of a video and the watched map can
 * be checked. Other tests cover the live stream, an unknown account and the seek bar markers.
 */
package com.prilano.citytv.phone.ui.video;

import static com.prilano.citytv.phone.AppTestSupport.launchHome;
import static com.prilano.citytv.phone.AppTestSupport.shown;
import static com.prilano.citytv.phone.AppTestSupport.texts;
import static com.prilano.citytv.phone.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.brightcove.player.mediacontroller.BrightcoveSeekBar;
import com.brightcove.player.view.BaseVideoView;
import com.prilano.citytv.phone.AppTestBase;
import com.prilano.citytv.phone.AppTestSupport;
import com.prilano.citytv.phone.ApplicationActivity;
import com.prilano.citytv.phone.R;
import com.prilano.citytv.phone.model.VideoModelJava;
import com.prilano.citytv.phone.ui.home.HomeFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class PlayerTest extends AppTestBase {

    /**
     * Opens a video built from the stub JSON for videoId through the episode click path and
     * returns the player view once it reports playing.
     */
    private static BaseVideoView play(ApplicationActivity activity, int videoId) throws Exception {
        // The model is built from AppTestSupport.video, the same JSON the stub server serves for
        // that id.
        activity.onVideoEpisodeClick(new VideoModelJava(AppTestSupport.video(videoId)));
        waitFor("the player", () -> shown(activity) instanceof VideoFragment && ((BaseVideoView) shown(activity).getView()).isPlaying());
        return (BaseVideoView) shown(activity).getView();
    }

    @Test
    public void anEpisodeOfEachAccountAndAClipPlayTheirBrightcoveVideo() throws Exception {
        ApplicationActivity activity = launchHome();
        // Videos 101 and 103 play under Brightcove ids "bc-101" and "bc-103"; back leaves the
        // player between plays.
        assertEquals("bc-101", play(activity, 101).getCurrentVideo().getId());
        activity.onBackPressed();
        assertEquals("bc-103", play(activity, 103).getCurrentVideo().getId());
        activity.onBackPressed();
        // A clip goes through onVideoClipClick rather than the episode path, yet plays in the same
        // VideoFragment.
        activity.onVideoClipClick(new VideoModelJava(AppTestSupport.video(901)));
        waitFor("the clip", () -> shown(activity) instanceof VideoFragment && ((BaseVideoView) shown(activity).getView()).isPlaying());
        assertEquals("bc-901", ((BaseVideoView) shown(activity).getView()).getCurrentVideo().getId());
    }

    @Test
    public void theLiveStreamPlaysWithoutAnEnd() {
        ApplicationActivity activity = launchHome();
        // The live stream is opened with an empty string argument and plays "bc-live-toronto".
        activity.onLiveStreamClick("");
        waitFor("live", () -> shown(activity) instanceof VideoFragment && ((BaseVideoView) shown(activity).getView()).isPlaying());
        BaseVideoView view = (BaseVideoView) shown(activity).getView();
        assertEquals("bc-live-toronto", view.getCurrentVideo().getId());
        // A duration of 0 is what the player reports for the live stream.
        assertEquals(0, view.getDuration());
    }

    @Test
    public void leavingSavesTheProgressForContinueWatchingAndTheNextPlayResumesThere() throws Exception {
        ApplicationActivity activity = launchHome();
        play(activity, 102);
        // Ten minutes of looper time means about 600000 ms of playback before back saves the
        // position.
        ShadowLooper.idleMainLooper(10, TimeUnit.MINUTES);
        activity.onBackPressed();
        waitFor("the home page", () -> shown(activity) instanceof HomeFragment);
        int progress = activity.getWatchedContentMap().get("ref-102").getProgress();
        // The saved progress falls between 600000 and 610000 ms, so the ten minutes of idling are
        // counted.
        assertTrue(progress >= 600000 && progress < 610000);
        waitFor("continue watching", () -> texts(activity.findViewById(R.id.content)).contains("CONTINUE WATCHING"));

        BaseVideoView again = play(activity, 102);
        // Playing again starts at or after the saved position instead of from zero.
        assertTrue(again.getCurrentPosition() >= progress);
    }

    @Test
    public void playingToTheEndDropsTheVideoFromTheHistory() throws Exception {
        ApplicationActivity activity = launchHome();
        play(activity, 101);
        ShadowLooper.idleMainLooper(10, TimeUnit.MINUTES);
        activity.onBackPressed();
        assertTrue(activity.getWatchedContentMap().containsKey("ref-101"));
        play(activity, 101);
        // Forty further minutes run video 101 to its end, after which its entry is removed from
        // the history.
        ShadowLooper.idleMainLooper(40, TimeUnit.MINUTES);
        assertFalse(activity.getWatchedContentMap().containsKey("ref-101"));
    }

    @Test
    public void aVideoOfNoKnownAccountShowsTheErrorDialog() throws Exception {
        ApplicationActivity activity = launchHome();
        JSONObject json = AppTestSupport.video(101);
        json.getJSONObject("cmsinfo").put("account_id", "999");
        // replaceFragment opens the player directly with a bundle, so the JSON can carry
        // account_id "999" without going through a click handler.
        activity.replaceFragment(VideoFragment.NAME, bundle(json));
        waitFor("the error", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.video_error_message), org.robolectric.Shadows.shadowOf(dialog).getMessage().toString());
    }

    /**
     * Builds the arguments the player reads: the whole video JSON as a string under "videoJson".
     */
    private static android.os.Bundle bundle(JSONObject json) {
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putString("videoJson", json.toString());
        return bundle;
    }

    @Test
    public void theSeekBarMarksTheAdBreaks() throws Exception {
        ApplicationActivity activity = launchHome();
        BaseVideoView view = play(activity, 101);
        BrightcoveSeekBar seekBar = view.findViewById(R.id.seek_bar);
        // Video 101 gets a single marker at position 0 on the seek bar.
        assertEquals(List.of(0), seekBar.getMarkers());
    }
}
