/*
 * Tests push opens, cast sessions and analytics through the app's receivers and activity. The
 * Airship receiver is called directly with an opened-notification intent, and the started activity
 * and the Adobe state data are then read back. Cast tests read the shared CastContext options and
 * start and end a session on its session manager, while the last test pauses the activity to check
 * that comScore and Adobe lifecycle collection follow it.
 */
package com.prilano.citytv.phone.urbanairship;

import static com.prilano.citytv.phone.AppTestSupport.launch;
import static com.prilano.citytv.phone.AppTestSupport.launchHome;
import static com.prilano.citytv.phone.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.prilano.citytv.phone.AppTestBase;
import com.prilano.citytv.phone.AppTestSupport;
import com.prilano.citytv.phone.ApplicationActivity;
import com.prilano.citytv.phone.R;
import com.prilano.citytv.phone.ui.show.ShowPageFragment;
import com.urbanairship.AirshipReceiver;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class PushCastAnalyticsTest extends AppTestBase {

    /**
     * After launching home, an opened push records its alert text under "NotificationText" in the
     * Adobe state data and starts ApplicationActivity.
     */
    @Test
    public void anOpenedPushIsTrackedAndOpensTheApp() {
        launchHome();
        Context context = RuntimeEnvironment.getApplication();
        new UrbanAirshipIntentReceiver().onReceive(context,
                new Intent(AirshipReceiver.ACTION_NOTIFICATION_OPENED).putExtra(AirshipReceiver.EXTRA_ALERT, "New episode tonight"));
        assertEquals("New episode tonight", com.adobe.mobile.Analytics.getLastStateData().get("NotificationText"));
        // The started activity is read from the application's shadow, not the activity's, since
        // the receiver gets only a context.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ApplicationActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void aPushOpenedBeforeAnyActivityStillOpensTheApp() {
        Context context = RuntimeEnvironment.getApplication();
        new UrbanAirshipIntentReceiver().onReceive(context,
                new Intent(AirshipReceiver.ACTION_NOTIFICATION_OPENED).putExtra(AirshipReceiver.EXTRA_ALERT, "Tonight"));
        // With no activity launched first, the receiver still starts ApplicationActivity from the
        // application context.
        assertEquals(ApplicationActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theCastOptionsComeFromTheAppsProvider() {
        CastContext cast = CastContext.getSharedInstance(RuntimeEnvironment.getApplication());
        // The receiver id comes from the cast_receiver_app_id string, and the expanded controller
        // is Brightcove's DefaultExpandedControllerActivity.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.cast_receiver_app_id), cast.getCastOptions().getReceiverApplicationId());
        assertEquals(com.brightcove.cast.DefaultExpandedControllerActivity.class.getName(),
                cast.getCastOptions().getCastMediaOptions().getExpandedControllerActivityClassName());
    }

    @Test
    public void aCastSessionSavesTheProgressOfItsMediaAndItsEndRefreshesThePages() throws Exception {
        ApplicationActivity activity = launchHome();
        activity.onShowClick(42, 0);
        waitFor("the show page", () -> AppTestSupport.shown(activity) instanceof ShowPageFragment);
        androidx.mediarouter.app.MediaRouteButton button = activity.findViewById(R.id.media_route_button);
        // The route button's selector category is the cast category followed by "/" and the
        // receiver id.
        assertTrue(button.getRouteSelector().hasControlCategory("com.google.android.gms.cast.CATEGORY_CAST/"
                + activity.getString(R.string.cast_receiver_app_id)));
        // The media's custom data is video 101's JSON, from which the saved progress is keyed as
        // "ref-101".
        MediaInfo media = new MediaInfo.Builder("bc-101").setCustomData(AppTestSupport.video(101)).build();
        CastContext cast = CastContext.getSharedInstance(activity);
        // The remote client is built at position 600000, so starting the session should save at
        // least that much progress.
        cast.getSessionManager().startSession(new CastSession(new RemoteMediaClient(media, 600000)));
        waitFor("the saved progress", () -> activity.getWatchedContentMap().containsKey("ref-101"));
        assertTrue(activity.getWatchedContentMap().get("ref-101").getProgress() >= 600000);
        // Ending the session is followed by the show page showing "ABOUT" again once it is
        // refreshed.
        cast.getSessionManager().endCurrentSession(true);
        waitFor("the refreshed page", () -> AppTestSupport.texts(AppTestSupport.shown(activity).getView()).contains("ABOUT"));
    }

    @Test
    public void pagesReachAnalyticsAndTheLifecycleReachesItsCollectors() {
        // launch(null) returns the controller so the test can pause the activity itself.
        ActivityController<ApplicationActivity> controller = launch(null);
        // The home page reports the section "city : home" to Adobe Analytics.
        waitFor("the home page", () -> "city : home".equals(com.adobe.mobile.Analytics.getLastStateData().get("section")));
        assertTrue(com.comscore.Analytics.isForeground());
        assertTrue(com.adobe.mobile.Config.isCollectingLifecycleData());
        // Pausing turns both comScore foreground state and Adobe lifecycle collection off.
        controller.pause();
        assertTrue(!com.comscore.Analytics.isForeground());
        assertTrue(!com.adobe.mobile.Config.isCollectingLifecycleData());
    }
}
