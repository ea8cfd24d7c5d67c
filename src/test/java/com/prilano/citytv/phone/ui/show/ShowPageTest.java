/*
 * Tests the show page by driving ApplicationActivity in Robolectric: screens open through activity
 * callbacks or clicks, and waitFor polls until the fragment returned by shown(...) holds the
 * expected texts. The helpers showPage, seasons, titleRow and cell locate views inside the page's
 * RecyclerView, so each test starts from a bound page. Some tests rewrite the stub server's
 * videos.json through SERVER.replacedData before the app launches, which changes what the page
 * loads. Other tests trace favourites, sharing, push subscriptions, ads, playback progress and
 * expiry text through the same page.
 */
package com.prilano.citytv.phone.ui.show;

import static com.prilano.citytv.phone.AppTestSupport.SERVER;
import static com.prilano.citytv.phone.AppTestSupport.launchHome;
import static com.prilano.citytv.phone.AppTestSupport.shown;
import static com.prilano.citytv.phone.AppTestSupport.texts;
import static com.prilano.citytv.phone.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.prilano.citytv.phone.AppTestBase;
import com.prilano.citytv.phone.AppTestSupport;
import com.prilano.citytv.phone.ApplicationActivity;
import com.prilano.citytv.phone.R;
import com.prilano.citytv.phone.model.VideoModelJava;
import com.prilano.citytv.phone.ui.allshows.AllShowsFragment;
import com.prilano.library.ad.dfp.DisplayAdView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ShowPageTest extends AppTestBase {

    /**
     * Launches home, opens the show with a second argument of 0, and returns only after the page
     * shows both "ABOUT" and "1. Episode 1", so callers can read title and episode rows without
     * waiting again.
     */
    private static ApplicationActivity showPage(int showId) {
        ApplicationActivity activity = launchHome();
        activity.onShowClick(showId, 0);
        // Both texts are checked because the fragment can be a ShowPageFragment before its rows
        // are bound; waiting only on the type would let later findViewHolderForAdapterPosition
        // calls return null.
        waitFor("the show page", () -> shown(activity) instanceof ShowPageFragment
                && texts(shown(activity).getView()).contains("ABOUT") && texts(shown(activity).getView()).contains("1. Episode 1"));
        return activity;
    }

    /** Opens the season selector from the title row and returns its list, once filled. */
    private static RecyclerView seasons(ApplicationActivity activity) {
        // The seasons button sits in the title row at adapter position 0, so the page must already
        // be bound when this helper is called.
        titleRow(activity).findViewById(R.id.seasons).performClick();
        // The fragment is found by its tag first, and its view is checked as well because getView
        // stays null until the fragment has created its view; the next line dereferences both.
        waitFor("the selector", () -> activity.getSupportFragmentManager().findFragmentByTag(SeasonSelectionFragment.NAME) != null
                && activity.getSupportFragmentManager().findFragmentByTag(SeasonSelectionFragment.NAME).getView() != null);
        RecyclerView seasons = activity.getSupportFragmentManager().findFragmentByTag(SeasonSelectionFragment.NAME).getView().findViewById(R.id.seasons_rv);
        // The list exists before its adapter has bound any rows, so getChildAt on it would return
        // null without this wait.
        waitFor("the seasons", () -> seasons.getChildCount() > 0);
        return seasons;
    }

    /**
     * Adapter position 0 of showPagePortrait is the row that holds the seasons, favourite, share
     * and notify buttons and the sponsor container, as the tests below use it.
     */
    private static View titleRow(ApplicationActivity activity) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so this
        // helper is only called after showPage or another wait has bound the page.
        return ((RecyclerView) activity.findViewById(R.id.showPagePortrait)).findViewHolderForAdapterPosition(0).itemView;
    }

    @Test
    public void aShowOpensFromAllShowsWithItsLatestSeasonAndAbout() {
        // Menu position 1 opens the all-shows list, and position 0 of that list is the show whose
        // description is "A city council drama.".
        ApplicationActivity activity = launchHome();
        ((RecyclerView) activity.findViewById(R.id.menu)).findViewHolderForAdapterPosition(1).itemView.performClick();
        // The wait requires exactly three texts in the list, so the click below only happens once
        // the rows are filled.
        waitFor("all shows", () -> shown(activity) instanceof AllShowsFragment && texts(shown(activity).getView()).size() == 3);
        ((RecyclerView) activity.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor("the show page", () -> shown(activity) instanceof ShowPageFragment && texts(shown(activity).getView()).contains("A city council drama."));
        List<String> texts = texts(shown(activity).getView());
        // The first texts are "SEASON 2" and then its first episode, so a show opened this way
        // starts on its latest season rather than season 1.
        assertEquals(List.of("SEASON 2", "1. Episode 1"), texts.subList(0, 2));
        // The page ends with the last episode's description, then the "ABOUT" header, then the
        // show's description, in that order.
        assertEquals(List.of("Episode 2 of season 2.", "ABOUT", "A city council drama."), texts.subList(texts.size() - 3, texts.size()));
    }

    @Test
    public void theFeaturedShowOpensItsPage() {
        ApplicationActivity activity = launchHome();
        // The featured pager is found only after its logo view exists, since it is located from
        // that view.
        waitFor("the featured pager", () -> activity.findViewById(R.id.showLogo) != null);
        // The logo's grandparent is the ViewPager; this depends on the page layout nesting the
        // logo exactly two levels below the pager.
        ViewPager pager = (ViewPager) activity.findViewById(R.id.showLogo).getParent().getParent();
        // Child 0 is the first page built by the pager, and clicking it opens the same show as the
        // all-shows test.
        pager.getChildAt(0).performClick();
        waitFor("the show page", () -> shown(activity) instanceof ShowPageFragment && texts(shown(activity).getView()).contains("A city council drama."));
    }

    @Test
    public void theSeasonSelectorListsSeasonsAndClipsAndRebuildsThePage() {
        ApplicationActivity activity = showPage(42);
        RecyclerView seasons = seasons(activity);
        // Show 42 has two seasons and clips, so the selector lists both seasons and then a single
        // "EXTRA CLIPS" row.
        assertEquals(List.of("SEASON 1", "SEASON 2", "EXTRA CLIPS"), texts(seasons));

        // Choosing row 0 rebuilds the same ShowPageFragment type with season 1, which the wait
        // detects by season 1's episode text.
        seasons.getChildAt(0).performClick();
        waitFor("season 1", () -> shown(activity) instanceof ShowPageFragment && texts(shown(activity).getView()).contains("Episode 1 of season 1."));
        assertTrue(texts(shown(activity).getView()).contains("SEASON 1"));

        // The selector is opened again through the helper before row 2, "EXTRA CLIPS", is picked;
        // the page then lists the clip titles.
        seasons(activity).getChildAt(2).performClick();
        waitFor("the clips", () -> shown(activity) instanceof ShowPageFragment && texts(shown(activity).getView()).contains("Behind the council doors"));
        assertTrue(texts(shown(activity).getView()).contains("EXTRA CLIPS"));
    }

    @Test
    public void extraClipsAreListedOnceHoweverManyClipsAShowHas() throws Exception {
        // The stub's own videos.json is read from the test resources so that one extra video can
        // be appended to the real list.
        JSONArray videos = new JSONArray(new String(getClass().getResourceAsStream("/stubserver/videos.json").readAllBytes()));
        // The extra clip is a copy of video 901 with id 903 and a new title, so it belongs to the
        // same show as the existing clip.
        JSONObject second = new JSONObject(AppTestSupport.video(901).toString()).put("id", 903).put("title", "More");
        // The reference_id is changed as well, so the copy differs from video 901 in id and
        // reference id and is not a duplicate entry.
        second.getJSONObject("cmsinfo").put("reference_id", "ref-903");
        // The replaced data must be stored before showPage launches the app, because the page
        // reads videos.json while it loads.
        SERVER.replacedData.put("videos.json", videos.put(second).toString());
        ApplicationActivity activity = showPage(42);
        RecyclerView seasons = seasons(activity);
        // With two clips the selector still lists one "EXTRA CLIPS" row; clips are grouped, not
        // listed one per clip.
        assertEquals(List.of("SEASON 1", "SEASON 2", "EXTRA CLIPS"), texts(seasons));
    }

    @Test
    public void aShowWithoutClipsListsOnlyItsSeasons() {
        ApplicationActivity activity = showPage(15);
        RecyclerView seasons = seasons(activity);
        // Show 15 has one season and no clips, so the selector holds only "SEASON 1" and no clips
        // row.
        assertEquals(List.of("SEASON 1"), texts(seasons));
    }

    @Test
    public void theClipsOfAShowThatIsNotListedOpenAnEmptyPage() {
        ApplicationActivity activity = launchHome();
        // Show 999 is not in the show list; FLAG_CLIPS asks for its clips page directly.
        activity.onShowClick(999, ShowPageFragment.FLAG_CLIPS);
        // Only a non-null view is awaited here, because an empty page offers no text to wait for.
        waitFor("the page", () -> shown(activity) instanceof ShowPageFragment && shown(activity).getView() != null);
        assertFalse(texts(shown(activity).getView()).contains("Behind the council doors"));
    }

    @Test
    public void aDoubleTapOnCloseShutsTheSelector() {
        ApplicationActivity activity = showPage(15);
        seasons(activity);
        // The close button is looked up through the selector fragment's own view, found by its
        // tag.
        View close = activity.getSupportFragmentManager().findFragmentByTag(SeasonSelectionFragment.NAME).getView().findViewById(R.id.seasons_close);
        // Two clicks in a row test that a second close does not also pop the show page off the
        // stack.
        close.performClick();
        close.performClick();
        // The selector is gone once its tag no longer resolves to a fragment, and the assertion
        // below checks the show page is still on screen.
        waitFor("the selector to close", () -> activity.getSupportFragmentManager().findFragmentByTag(SeasonSelectionFragment.NAME) == null);
        assertTrue(shown(activity) instanceof ShowPageFragment);
    }

    @Test
    public void theFavouriteTogglesMyListAndOutlivesARestart() {
        // Show 7 is "Harbour Lights", the title the MY LIST row is checked for after the restart.
        ApplicationActivity activity = showPage(7);
        ImageView favourite = titleRow(activity).findViewById(R.id.favourite);
        // A click adds show 7 to the list and switches the icon to icon_favourite_showpage,
        // checked through the drawable's resource id.
        favourite.performClick();
        assertEquals(R.drawable.icon_favourite_showpage, shadowOf(favourite.getDrawable()).getCreatedFromResId());
        // favourite(7, false) returns 1 while show 7 is in the list.
        assertEquals(1, activity.favourite(7, false));

        // reset() clears the running app so the next launchHome starts fresh; the favourite must
        // come back from storage to pass.
        AppTestSupport.reset();
        ApplicationActivity restarted = launchHome();
        assertEquals(1, restarted.favourite(7, false));
        waitFor("my list", () -> texts(restarted.findViewById(R.id.content)).contains("MY LIST"));
        assertTrue(texts(restarted.findViewById(R.id.content)).contains("Harbour Lights"));

        // Traced return values: the call with true returns 0, and afterwards the call with false
        // returns -1 for show 7.
        assertEquals(0, restarted.favourite(7, true));
        assertEquals(-1, restarted.favourite(7, false));
        // An id of -1 returns -1 from the call with true as well.
        assertEquals(-1, restarted.favourite(-1, true));
    }

    @Test
    public void shareOffersTheShowsSubjectAndBody() {
        // installApps runs before the page opens, ahead of the share click below.
        AppTestSupport.installApps();
        ApplicationActivity activity = showPage(7);
        titleRow(activity).findViewById(R.id.share).performClick();
        // The started activity is a chooser; Intent.EXTRA_INTENT carries the share intent whose
        // subject and text are checked.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Watch Harbour Lights", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("I'm watching Harbour Lights on City Video."));
    }

    @Test
    public void theNotifyPanelSubscribesEachSwitchOnThePushService() throws Exception {
        ApplicationActivity activity = showPage(42);
        ImageView notify = titleRow(activity).findViewById(R.id.notify);
        notify.performClick();
        SwitchCompat episodes = activity.findViewById(R.id.notifyNewEpisodeApp);
        episodes.setChecked(true);
        // The device id of the application is the key under which the stub server records this
        // device's subscriptions.
        String device = ((com.prilano.citytv.phone.Application) activity.getApplication()).getNotificationDeviceId();
        // Turning on the app switch sends one subscription for show 42 of type "episode" in city
        // "toronto".
        waitFor("the subscription", () -> SERVER.subscriptionsOf(device).size() == 1);
        JSONObject subscription = SERVER.subscriptionsOf(device).get(0);
        assertEquals("42", subscription.getString("show_id"));
        assertEquals("episode", subscription.getString("type"));
        assertEquals("toronto", subscription.getString("city"));
        // The switch states are stored in the preference file named by
        // preference_notification_identity, opened in mode 0.
        android.content.SharedPreferences reminders = activity.getSharedPreferences(activity.getString(R.string.preference_notification_identity), 0);
        // The key is type, city and show id joined with no separator: "episode" + "toronto" + "42"
        // gives "episodetoronto42". The default of false keeps the wait going until the value is
        // stored as true.
        waitFor("the stored switch", () -> reminders.getBoolean("episodetoronto42", false));
        assertEquals(R.drawable.icon_notify_pressed, shadowOf(notify.getDrawable()).getCreatedFromResId());

        ((SwitchCompat) activity.findViewById(R.id.notifyNewEpisodeCity)).setChecked(true);
        // The city switch adds a second subscription whose type is "schedule", recorded after the
        // episode one at index 1.
        waitFor("the schedule subscription", () -> SERVER.subscriptionsOf(device).size() == 2);
        assertEquals("schedule", SERVER.subscriptionsOf(device).get(1).getString("type"));
        // Turning the app switch off removes its subscription and leaves one.
        episodes.setChecked(false);
        // getBoolean uses true as its default here, so a missing key does not end the wait; the
        // stored value must be false.
        waitFor("the episode subscription to end", () -> SERVER.subscriptionsOf(device).size() == 1 && !reminders.getBoolean("episodetoronto42", true));
        // The bell keeps its pressed icon while the schedule switch is still on.
        assertEquals(R.drawable.icon_notify_pressed, shadowOf(notify.getDrawable()).getCreatedFromResId());

        // Back closes the notify panel first, so its switches leave the layout while the show page
        // stays.
        activity.onBackPressed();
        waitFor("the panel to close", () -> activity.findViewById(R.id.notifyNewEpisodeApp) == null);
    }

    @Test
    public void theShowAdsFillTheSponsorContainerAndTheAdRow() {
        ApplicationActivity activity = showPage(42);
        // The sponsor container in the title row ends up with a single DisplayAdView that reports
        // itself loaded.
        waitFor("the sponsor ad", () -> {
            ViewGroup sponsor = titleRow(activity).findViewById(R.id.sponsorAdViewContainer);
            return sponsor.getChildCount() == 1 && ((DisplayAdView) sponsor.getChildAt(0)).isLoaded();
        });
        RecyclerView page = activity.findViewById(R.id.showPagePortrait);
        // Adapter position 3 of the page is an ad row; it is awaited until it holds exactly one
        // DisplayAdView.
        ViewGroup adRow = (ViewGroup) page.findViewHolderForAdapterPosition(3).itemView;
        waitFor("the ad row", () -> adRow.getChildCount() == 1 && adRow.getChildAt(0) instanceof DisplayAdView);
    }

    /**
     * Returns the bound item view at any adapter position of the page, under the same non-null
     * precondition as titleRow.
     */
    private static View cell(ApplicationActivity activity, int position) {
        return ((RecyclerView) activity.findViewById(R.id.showPagePortrait)).findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void episodeCellsShowTheirProgressAndLeaveItPastNinetyFivePercent() throws Exception {
        // Position 1 of show 42's page is the episode cell for video 101, whose progress line is
        // traced below.
        ApplicationActivity activity = showPage(42);
        VideoModelJava episode = new VideoModelJava(AppTestSupport.video(101));
        // Stopping at half the duration saves that position; integer division rounds an odd
        // duration down.
        activity.onVideoPlaybackInterrupted(episode, episode.duration / 2);
        // The line fills its parent until the binding gives it an explicit width, so a width other
        // than MATCH_PARENT means the progress was applied.
        waitFor("the progress line", () -> cell(activity, 1).findViewById(R.id.progressLine).getLayoutParams().width != ViewGroup.LayoutParams.MATCH_PARENT);
        View line = cell(activity, 1).findViewById(R.id.progressLine);
        // The expected width is half the background's width in pixels, matching the half-way stop.
        assertEquals(cell(activity, 1).findViewById(R.id.progressBackground).getWidth() / 2, line.getLayoutParams().width);
        RecyclerView page = activity.findViewById(R.id.showPagePortrait);
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) page.getAdapter()).bindViewHolder(page.findViewHolderForAdapterPosition(1), 1);
        // The cell is bound again and the looper is run for one second, then layout is requested
        // and run, so a width set later in layout would show in the assertion.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        line.requestLayout();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(cell(activity, 1).findViewById(R.id.progressBackground).getWidth() / 2, line.getLayoutParams().width);

        // Multiplying before dividing keeps the 96 percent exact in integer math; a duration of
        // 1000 gives 960.
        activity.onVideoPlaybackInterrupted(episode, episode.duration * 96 / 100);
        // Past 95 percent the entry for ref-101 is dropped from the watched map instead of being
        // updated.
        assertFalse(activity.getWatchedContentMap().containsKey("ref-101"));
        waitFor("no progress line", () -> cell(activity, 1).findViewById(R.id.progressLine).getVisibility() != View.VISIBLE);
    }

    @Test
    public void theHistoryKeepsTheTwentyLatestVideos() throws Exception {
        ApplicationActivity activity = launchHome();
        // Twenty-one entries are saved under reference ids "ref-x1" to "ref-x21", one more than
        // the history keeps.
        for (int i = 1; i <= 21; i++) {
            JSONObject json = AppTestSupport.video(101);
            // Each copy of video 101 gets its own reference_id, which is the key of the watched
            // map.
            json.getJSONObject("cmsinfo").put("reference_id", "ref-x" + i);
            activity.onVideoPlaybackInterrupted(new VideoModelJava(json), 60000);
            // A 2 ms pause between saves gives each entry a distinct time, so the oldest entry can
            // be told apart.
            Thread.sleep(2);
        }
        // Only twenty entries remain: the newest two are kept and "ref-x1", saved first, is gone.
        assertEquals(20, activity.getWatchedContentMap().size());
        assertTrue(activity.getWatchedContentMap().containsKey("ref-x21"));
        assertTrue(activity.getWatchedContentMap().containsKey("ref-x20"));
        assertFalse(activity.getWatchedContentMap().containsKey("ref-x1"));
    }

    @Test
    public void expiryTextFollowsTheAccountTierAndSignIn() throws Exception {
        JSONArray videos = new JSONArray(new String(getClass().getResourceAsStream("/stubserver/videos.json").readAllBytes()));
        // The end time is 30 hours ahead, written with Locale.ROOT so the digits are not
        // localised; the L makes the millisecond product a long.
        String soon = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ROOT).format(new Date(System.currentTimeMillis() + 30 * 3600 * 1000L));
        // The third video of the stub list gets this end time in its schedule.
        videos.getJSONObject(2).getJSONObject("schedule").put("online_end_datetime", soon);
        SERVER.replacedData.put("videos.json", videos.toString());

        ApplicationActivity activity = launchHome();
        // The second argument here is 1; the wait below looks for season 1's second episode.
        activity.onShowClick(42, 1);
        waitFor("the DRM episodes", () -> shown(activity) instanceof ShowPageFragment && texts(shown(activity).getView()).contains("Episode 2 of season 1."));
        // Cell 1 shows "Locking tomorrow" for the end time 30 hours ahead; the texts of the cell
        // are given as the failure message.
        assertTrue(texts(cell(activity, 1)).toString(), texts(cell(activity, 1)).contains("Locking tomorrow"));
        assertFalse(texts(cell(activity, 2)).toString().contains("Locking"));

        activity.onBackPressed();
        // Show 7 is opened on the same activity after back leaves show 42.
        activity.onShowClick(7, 0);
        waitFor("the TVE episodes", () -> shown(activity) instanceof ShowPageFragment && texts(shown(activity).getView()).contains("Episode 2 of season 1."));
        // Cell 1 of show 7 shows the subscribe_signed_out string, as no account is signed in
        // during the test.
        assertTrue(texts(cell(activity, 1)).contains(activity.getString(R.string.subscribe_signed_out)));
    }
}
