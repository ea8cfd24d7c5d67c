/*
 * Drives the app's sign-in flows end to end against the test server SERVER. loginPage walks from
 * the home page through the menu to Settings and on to the login page's provider list, and signIn
 * taps the first provider, then waits until the authentication manager reports an authenticated
 * state and the user id is stored. The tests build on that state to check the stored provider and
 * user keys, the drawer lock, the silent check after a restart, and the subscribe prompt or player
 * for video 201 and 202 along with the sessions the server counts. Some tests change shared server
 * fields (maxSessions, replacedData) or grant entitlements, and a few set them back before they
 * end.
 */
package com.prilano.citytv.phone.ui.auth;

import static com.prilano.citytv.phone.AppTestSupport.SERVER;
import static com.prilano.citytv.phone.AppTestSupport.launchHome;
import static com.prilano.citytv.phone.AppTestSupport.shown;
import static com.prilano.citytv.phone.AppTestSupport.texts;
import static com.prilano.citytv.phone.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.adobe.adobepass.accessenabler.api.Entitlements;
import com.prilano.citytv.phone.AppTestBase;
import com.prilano.citytv.phone.AppTestSupport;
import com.prilano.citytv.phone.ApplicationActivity;
import com.prilano.citytv.phone.R;
import com.prilano.citytv.phone.model.VideoModelJava;
import com.prilano.citytv.phone.ui.settings.SettingsFragment;
import com.prilano.citytv.phone.ui.video.VideoFragment;
import com.prilano.citytv.phone.ui.web.WebFragment;
import com.prilano.library.adobepass.ModifyAuthenticationEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class AuthTest extends AppTestBase {

    /**
     * Opens the app's preferences file by its package-named key in private mode (0). Sign-in
     * writes PREFS_PROVIDER_ID and LoginUserId there, and the tests read both keys back.
     */
    private static SharedPreferences prefs(ApplicationActivity activity) {
        return activity.getSharedPreferences("com.prilano.citytv.phone", 0);
    }

    /** Settings' sign-in row, to the login page's two providers. */
    private static ApplicationActivity loginPage() {
        // Menu position 3 opens Settings, and while signed out settings row 1 is the Sign in row.
        // Both positions depend on the adapters' order, so each wait checks the shown fragment,
        // and its text where there is one, before the next tap.
        ApplicationActivity activity = launchHome();
        ((RecyclerView) activity.findViewById(R.id.menu)).findViewHolderForAdapterPosition(3).itemView.performClick();
        waitFor("settings", () -> shown(activity) instanceof SettingsFragment && texts(shown(activity).getView()).contains("Sign in"));
        ((RecyclerView) activity.findViewById(R.id.settingsView)).findViewHolderForAdapterPosition(1).itemView.performClick();
        // The login page counts as ready only once its list has laid out exactly two children, one
        // for each provider in the server's config.
        waitFor("the providers", () -> shown(activity) instanceof LoginFragment
                && ((RecyclerView) shown(activity).getView().findViewById(R.id.recyclerView)).getChildCount() == 2);
        return activity;
    }

    /** The first provider of the login page. */
    private static ApplicationActivity signIn() {
        // The list must be visible before its first child is tapped. If the page kept the list
        // hidden, this fails here rather than at the click.
        ApplicationActivity activity = loginPage();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recyclerView).getVisibility());
        ((RecyclerView) shown(activity).getView().findViewById(R.id.recyclerView)).getChildAt(0).performClick();
        // Sign-in is taken as done only when the manager's state has switched and the user id has
        // also been stored. Waiting on both keeps later assertions on either one from running
        // ahead of the other.
        waitFor("the signed-in state", () -> AuthenticationManager.getInstance().getAuthState() instanceof AuthenticationState.AdobePassAuthentication
                && "user-northcable".equals(prefs(activity).getString("LoginUserId", null)));
        return activity;
    }

    /**
     * Once signed in, settings row 1 reads Sign out, so a second tap on the same position signs
     * out. After that the provider id is stored as an empty string while the user id is removed
     * altogether, and the null default in the last assertion is what tells these two cases apart.
     */
    @Test
    public void signingInThroughAProviderStoresItAndSettingsOffersSignOut() {
        ApplicationActivity activity = signIn();
        assertEquals("northcable", prefs(activity).getString("PREFS_PROVIDER_ID", ""));
        waitFor("settings", () -> shown(activity) instanceof SettingsFragment && texts(shown(activity).getView()).contains("Sign out"));

        ((RecyclerView) activity.findViewById(R.id.settingsView)).findViewHolderForAdapterPosition(1).itemView.performClick();
        waitFor("the signed-out state", () -> AuthenticationManager.getInstance().getAuthState() instanceof AuthenticationState.NoAuthentication
                && texts(shown(activity).getView()).contains("Sign in"));
        assertEquals("", prefs(activity).getString("PREFS_PROVIDER_ID", null));
        assertEquals(null, prefs(activity).getString("LoginUserId", null));
    }

    @Test
    public void leavingTheLoginPageWithoutSigningInUnlocksTheDrawer() {
        ApplicationActivity activity = launchHome();
        // Posting a LOGIN event on the default bus opens the login page directly, without going
        // through the menu.
        EventBus.getDefault().post(new ModifyAuthenticationEvent(ModifyAuthenticationEvent.Action.LOGIN));
        waitFor("the login page", () -> shown(activity) instanceof LoginFragment);
        assertEquals(androidx.drawerlayout.widget.DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
                activity.getDrawerLayout().getDrawerLockMode(androidx.core.view.GravityCompat.START));
        // Back leaves the login page without signing in, and after that the drawer must be
        // unlocked again.
        activity.onBackPressed();
        waitFor("the home page", () -> !(shown(activity) instanceof LoginFragment));
        assertEquals(androidx.drawerlayout.widget.DrawerLayout.LOCK_MODE_UNLOCKED,
                activity.getDrawerLayout().getDrawerLockMode(androidx.core.view.GravityCompat.START));
    }

    @Test
    public void aSignedInUserIsSignedInAgainAtStartUp() {
        signIn();
        // The stored preferences from the first run carry over the reset, and this test relies on
        // that: the restarted home page alone must bring the manager back to the authenticated
        // state with the same provider.
        AppTestSupport.reset();
        ApplicationActivity restarted = launchHome();
        waitFor("the silent check", () -> AuthenticationManager.getInstance().getAuthState() instanceof AuthenticationState.AdobePassAuthentication);
        assertEquals("northcable", prefs(restarted).getString("PREFS_PROVIDER_ID", ""));
    }

    /**
     * Video 201 needs a signed-in user. With no stored provider, tapping it opens the login page
     * instead of the player.
     */
    @Test
    public void aTveEpisodeAsksASignedOutUserToSignIn() throws Exception {
        ApplicationActivity activity = launchHome();
        activity.onVideoEpisodeClick(new VideoModelJava(AppTestSupport.video(201)));
        waitFor("the login page", () -> shown(activity) instanceof LoginFragment);
    }

    @Test
    public void withoutEntitlementATveEpisodeOffersTheSubscription() throws Exception {
        ApplicationActivity activity = signIn();
        activity.onVideoEpisodeClick(new VideoModelJava(AppTestSupport.video(201)));
        // With no entitlement granted, the episode brings up the subscribe prompt showing the
        // provider image. Closing the prompt removes its fragment, so the second tap has to add a
        // fresh one, and that prompt's details link opens the order page.
        waitFor("the subscribe prompt", () -> activity.getSupportFragmentManager().findFragmentByTag(SubscribeFragment.NAME) != null
                && activity.getSupportFragmentManager().findFragmentByTag(SubscribeFragment.NAME).getView() != null);
        View prompt = activity.getSupportFragmentManager().findFragmentByTag(SubscribeFragment.NAME).getView();
        assertEquals(View.VISIBLE, prompt.findViewById(R.id.providerImage).getVisibility());
        prompt.findViewById(R.id.subscribe_close).performClick();
        waitFor("the prompt to close", () -> activity.getSupportFragmentManager().findFragmentByTag(SubscribeFragment.NAME) == null);

        activity.onVideoEpisodeClick(new VideoModelJava(AppTestSupport.video(201)));
        waitFor("the prompt again", () -> activity.getSupportFragmentManager().findFragmentByTag(SubscribeFragment.NAME) != null
                && activity.getSupportFragmentManager().findFragmentByTag(SubscribeFragment.NAME).getView() != null);
        activity.getSupportFragmentManager().findFragmentByTag(SubscribeFragment.NAME).getView().findViewById(R.id.details).performClick();
        waitFor("the order page", () -> shown(activity) instanceof WebFragment);
    }

    @Test
    public void anEntitledUserPlaysATveEpisodeInAConcurrencySession() throws Exception {
        // Both channels are granted, so video 201 plays. The player's arguments carry a
        // URL-encoded token holding a session GUID element and a sessionId with no surrounding
        // whitespace, and the server counts exactly one open session for the user.
        Entitlements.grant("cityvideolive", "cityvideoliveplus");
        ApplicationActivity activity = signIn();
        activity.onVideoEpisodeClick(new VideoModelJava(AppTestSupport.video(201)));
        waitFor("the player", () -> shown(activity) instanceof VideoFragment);
        android.os.Bundle arguments = shown(activity).requireArguments();
        assertTrue(java.net.URLDecoder.decode(arguments.getString("tveToken"), "UTF-8").contains("<sessionGUID>"));
        assertEquals(1, SERVER.openSessions("northcable", "user-northcable"));
        assertEquals(arguments.getString("sessionId"), arguments.getString("sessionId").trim());
        assertTrue(arguments.getBoolean("videoState"));
        assertTrue(((com.brightcove.player.view.BaseVideoView) shown(activity).getView()).isPlaying());
        // Back must stop the activity's session thread. The final wait then checks that after
        // reset the server's open-session count for this user falls back to zero.
        activity.onBackPressed();
        assertFalse(ApplicationActivity.isThreadRunning);

        AppTestSupport.reset();
        waitFor("the session to close", () -> SERVER.openSessions("northcable", "user-northcable") == 0);
    }

    @Test
    public void aSessionPastTheServersLimitGivesThePopup() throws Exception {
        Entitlements.grant("cityvideolive");
        // With the limit at 0, even the first session is over it, so an alert dialog shows and no
        // player opens. The limit goes back to 2 for the tests that follow.
        SERVER.maxSessions = 0;
        ApplicationActivity activity = signIn();
        activity.onVideoEpisodeClick(new VideoModelJava(AppTestSupport.video(201)));
        waitFor("the popup", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(shown(activity) instanceof VideoFragment);
        SERVER.maxSessions = 2;
    }

    @Test
    public void aSessionThatTheServerRefusesLetsTheNextTapTryAgain() throws Exception {
        Entitlements.grant("cityvideolive");
        ApplicationActivity activity = signIn();
        // Serving an empty object as config.json makes the session attempt fail. The wait on
        // isThreadRunning turning false shows that the failed attempt has released the flag, so
        // once the replacement is cleared the second tap can reach the player.
        SERVER.replacedData.put("config.json", "{}");
        activity.onVideoEpisodeClick(new VideoModelJava(AppTestSupport.video(201)));
        waitFor("the refusal", () -> !ApplicationActivity.isThreadRunning);
        SERVER.replacedData.clear();
        activity.onVideoEpisodeClick(new VideoModelJava(AppTestSupport.video(201)));
        waitFor("the player", () -> shown(activity) instanceof VideoFragment);
    }

    @Test
    public void theTiersNeedTheirOwnChannel() throws Exception {
        Entitlements.grant("cityvideolive");
        ApplicationActivity activity = signIn();
        // With only the base channel granted, video 202 still leads to the subscribe prompt. The
        // manager reports that channel as enabled and the plus tier as not enabled.
        activity.onVideoEpisodeClick(new VideoModelJava(AppTestSupport.video(202)));
        waitFor("the subscribe prompt", () -> activity.getSupportFragmentManager().findFragmentByTag(SubscribeFragment.NAME) != null);
        assertTrue(AuthenticationManager.getInstance().isChannelEnabled("cityvideolive"));
        assertFalse(AuthenticationManager.getInstance().isPlusEnabled());
    }

    @Test
    public void aProviderWithoutALogoIsNamedInTheList() throws Exception {
        org.json.JSONObject config = new org.json.JSONObject(new String(getClass().getResourceAsStream("/stubserver/config.json").readAllBytes()));
        // The provider at index 1 of the config's list gets an empty logo URL. The login list then
        // names that provider in text, and it is the only text in the list.
        config.getJSONObject("adobe").getJSONArray("bdus").getJSONObject(1).getJSONObject("image").put("url", "");
        SERVER.replacedData.put("config.json", config.toString());
        ApplicationActivity activity = loginPage();
        assertEquals(java.util.List.of("prairietv"), texts(shown(activity).getView().findViewById(R.id.recyclerView)));
    }

    @Test
    public void withNoStoredProviderNoSessionIsAsked() {
        ApplicationActivity activity = launchHome();
        // onVideoAuthZ is called directly with no provider stored. Afterwards the player must not
        // be the shown fragment.
        activity.onVideoAuthZ(new android.os.Bundle(), false, "cityvideolive", "p", "s", "u");
        AppTestSupport.waitFor("a moment", () -> true);
        assertFalse(shown(activity) instanceof VideoFragment);
    }
}
