/*
 * Runs the app from a cold launch against the test server. It checks start-up into the home page,
 * the failure dialogs for no network, an unreadable config and an unknown region, and the forced
 * update. It also covers deep links, drawer navigation, the rate prompt, web pages and the splash
 * ad. Each test launches ApplicationActivity through AppTestSupport and polls the main looper
 * until the expected fragment or text appears.
 */
package com.prilano.citytv.phone;

import static com.prilano.citytv.phone.AppTestSupport.SERVER;
import static com.prilano.citytv.phone.AppTestSupport.launch;
import static com.prilano.citytv.phone.AppTestSupport.launchHome;
import static com.prilano.citytv.phone.AppTestSupport.shown;
import static com.prilano.citytv.phone.AppTestSupport.texts;
import static com.prilano.citytv.phone.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilano.citytv.phone.ui.allshows.AllShowsFragment;
import com.prilano.citytv.phone.ui.home.HomeFragment;
import com.prilano.citytv.phone.ui.schedule.ScheduleFragment;
import com.prilano.citytv.phone.ui.settings.SettingsFragment;
import com.prilano.citytv.phone.ui.show.ShowPageFragment;
import com.prilano.citytv.phone.ui.video.VideoFragment;
import com.prilano.citytv.phone.ui.web.WebFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

public class AppStartTest extends AppTestBase {

    @Test
    public void startUpReachesTheHomePageWithTheServersRows() {
        ApplicationActivity activity = launchHome();
        // Rows arrive from background loads, so the test waits for the last expected row before
        // reading a single snapshot for the asserts.
        waitFor("the rows", () -> texts(activity.findViewById(R.id.content)).contains("S1 E1 | Night Desk"));
        List<String> texts = texts(activity.findViewById(R.id.content));
        assertTrue(texts.toString(), texts.contains("LIVE ON CITY"));
        assertTrue(texts.toString(), texts.contains("S2 E1 | The Citizens"));
        assertTrue(texts.toString(), texts.contains("S1 E1 | Night Desk"));
    }

    @Test
    public void noNetworkGivesItsDialogAndNoPage() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network set by the base class's setup is removed, so the launch sees no active
        // network.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // launch rather than launchHome, because no home page ever comes.
        org.robolectric.android.controller.ActivityController<ApplicationActivity> controller = launch(null);
        ApplicationActivity activity = controller.get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.error_network_down), shadowOf(dialog).getMessage().toString());
        // No view with the content id exists, so the app never built its page area.
        assertEquals(null, activity.findViewById(R.id.content));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The controller is torn down here; reset later catches the RuntimeException if destroying
        // it again fails.
        controller.pause().stop().destroy();
    }

    @Test
    public void aMinimumVersionAboveTheAppsGivesTheUpdateDialogAndStopsThere() throws Exception {
        JSONObject config = new JSONObject(new String(getClass().getResourceAsStream("/stubserver/config.json").readAllBytes()));
        // killSwitch shows its dialog only when the minimum is above the current version, so 5300
        // has to stay above the app's version code.
        config.getJSONObject("device").getJSONObject("killswitch").put("min_app_version", 5300);
        SERVER.replacedData.put("config.json", config.toString());
        // Registers a handler for http, https and market: intents, so the update button's store
        // intent has somewhere to go.
        AppTestSupport.installApps();
        ApplicationActivity activity = launch(null).get();
        // killSwitch builds an androidx AlertDialog, so the wait checks the latest dialog's type.
        waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The positive button is update: it starts the store intent and finishes the activity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.prilano.citytv.phone", store.getDataString());
        // No fragment was placed in the content area, so start-up stopped at the dialog.
        assertEquals(null, shown(activity));
    }

    @Test
    public void theStartUpFailureDialogShowsWhenTheConfigCantBeRead() {
        SERVER.replacedData.put("config.json", "not json");
        ApplicationActivity activity = launch(null).get();
        waitFor("the failure dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(activity.getString(R.string.error_config_json), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aRegionOutsideTheCityListGivesTheFailureDialog() {
        // A region the config has no entry for is expected to give the same message as an
        // unreadable config; reset restores toronto.
        SERVER.region = "halifax";
        ApplicationActivity activity = launch(null).get();
        waitFor("the failure dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(activity.getString(R.string.error_config_json), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void detachingTheMenuReleasesEveryRowFromTheEventBus() {
        ApplicationActivity activity = launchHome();
        RecyclerView menu = activity.findViewById(R.id.menu);
        // This holder was never shown, so the check also covers rows that were never on screen.
        // Once the adapter is removed, it must not stay registered on the default EventBus.
        RecyclerView.ViewHolder spare = menu.getAdapter().createViewHolder(menu, R.layout.menu_primary_list_cell);
        menu.setAdapter(null);
        assertTrue(!org.greenrobot.eventbus.EventBus.getDefault().isRegistered(spare));
    }

    @Test
    public void emptyFeedsStillReachTheHomePage() {
        // With empty video and spotlight feeds, the live row still appears and the LATEST heading
        // does not.
        SERVER.replacedData.put("videos.json", "[]");
        SERVER.replacedData.put("spotlights.json", "[]");
        ApplicationActivity activity = launchHome();
        waitFor("the live row", () -> texts(activity.findViewById(R.id.content)).contains("LIVE ON CITY"));
        assertTrue(!texts(activity.findViewById(R.id.content)).contains("LATEST"));
    }

    @Test
    public void theDrawerOpensEachPageAndASisterAppGivesTheStoreIntent() {
        AppTestSupport.installApps();
        ApplicationActivity activity = launchHome();
        RecyclerView menu = activity.findViewById(R.id.menu);
        Class<?>[] pages = {HomeFragment.class, AllShowsFragment.class, ScheduleFragment.class, SettingsFragment.class};
        // The pages array index equals the menu position: 1 AllShows, 2 Schedule, 3 Settings, then
        // 0 back to Home. Each click changes the page, so a wait can never pass on the page
        // already shown.
        for (int position : new int[]{1, 2, 3, 0}) {
            menu.findViewHolderForAdapterPosition(position).itemView.performClick();
            waitFor("page " + position, () -> pages[position].isInstance(shown(activity)));
        }
        // Position 5 is the sister-app row; its store link uses the package name from
        // fx_canada_package_name.
        menu.findViewHolderForAdapterPosition(5).itemView.performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=" + activity.getString(R.string.fx_canada_package_name), store.getDataString());
    }

    @Test
    public void allShowsListsTheShowsSortedWithoutThe() {
        ApplicationActivity activity = launchHome();
        ((RecyclerView) activity.findViewById(R.id.menu)).findViewHolderForAdapterPosition(1).itemView.performClick();
        // Waiting for exactly three texts makes sure the whole list has loaded before its order is
        // checked.
        waitFor("all shows", () -> shown(activity) instanceof AllShowsFragment && texts(shown(activity).getView()).size() == 3);
        // A leading "The" is ignored when sorting, so "The Citizens" sorts as Citizens: C, then H,
        // then N.
        assertEquals(List.of("The Citizens", "Harbour Lights", "Night Desk"), texts(shown(activity).getView()));
    }

    @Test
    public void aShowLinkOpensTheShowPage() {
        // The show link for id 7 opens the show page, whose description comes from the server's
        // data for that show.
        ApplicationActivity activity = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("cityvideo://app/show/7"))).get();
        waitFor("the show page", () -> shown(activity) instanceof ShowPageFragment);
        waitFor("its description", () -> texts(shown(activity).getView()).contains("Life at the harbour."));
    }

    @Test
    public void aVideoLinkRoutesTheEpisodeToThePlayer() throws Exception {
        ApplicationActivity activity = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("cityvideo://app/video/102"))).get();
        waitFor("the player", () -> shown(activity) instanceof VideoFragment);
        // The player gets the episode as JSON in its videoJson argument, and its id must match the
        // 102 in the link.
        assertEquals(102, new JSONObject(shown(activity).requireArguments().getString("videoJson")).getInt("id"));
    }

    @Test
    public void theRatePromptShowsOnTheTenthLaunchOnly() {
        // reset clears the static state and activities between launches but not stored
        // preferences, so the launch count keeps rising. Launches 1 to 9 must show no prompt and
        // launch 10 must.
        for (int launch = 1; launch <= 10; launch++) {
            ApplicationActivity activity = launchHome();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            boolean rateShown = dialog != null && dialog.isShowing()
                    && activity.getString(R.string.rate_us_message).equals(shadowOf(dialog).getMessage().toString());
            assertEquals("launch " + launch, launch == 10, rateShown);
            AppTestSupport.reset();
        }
    }

    @Test
    public void aWebPageShowsItsUrl() {
        ApplicationActivity activity = launchHome();
        // A server URL passed to onUrlClick opens a WebFragment whose view is the WebView that
        // loaded it; the toolbar is hidden meanwhile.
        activity.onUrlClick(AppTestSupport.server() + "/pages/faq");
        waitFor("the web page", () -> shown(activity) instanceof WebFragment);
        assertEquals(AppTestSupport.server() + "/pages/faq", shadowOf((WebView) shown(activity).getView()).getLastLoadedUrl());
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar).getVisibility());
    }

    @Test
    public void theSplashTakesThePreLoaderAdAndPassesTapsToIt() {
        ApplicationActivity activity = launchHome();
        android.view.ViewGroup container = activity.findViewById(R.id.preloaderAdViewContainer);
        waitFor("the pre-loader ad", () -> container.getChildCount() == 1);
        // A one-element array, because the lambda can only change the contents of an effectively
        // final local.
        boolean[] clicked = {false};
        container.getChildAt(0).setOnClickListener(view -> clicked[0] = true);
        // The click goes to the container, and the test passes only if it reaches the ad view's
        // own listener.
        container.performClick();
        assertTrue(clicked[0]);
    }
}
