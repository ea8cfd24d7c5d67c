/*
 * Hosts every screen of the app in one content container, swapping page fragments by tag and
 * keeping the back stack in step with the side menu. At startup it runs six data loads in parallel
 * through the shared view model, compares the server's minimum app version, loads the schedule,
 * initializes authentication and then opens the home page; a failure at any step shows an error
 * dialog. Episodes, clips and live streams are routed by account id, tier and entitlement, and
 * live video is authorized remotely first. Watch progress from local playback, and from a cast
 * session polled on the main looper, is kept in the view model and written to a JSON file when the
 * activity stops. Page-view analytics are built in one shared map that every screen reuses.
 */
package com.prilano.citytv.phone;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.adobe.adobepass.accessenabler.api.AccessEnabler;
import com.adobe.adobepass.accessenabler.models.MetadataKey;
import com.adobe.adobepass.accessenabler.models.MetadataStatus;
import com.adobe.adobepass.accessenabler.utils.SerializableNameValuePair;
import com.adobe.mobile.Config;
import com.brightcove.cast.GoogleCastComponent;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.material.snackbar.Snackbar;
import com.prilano.citytv.phone.analytics.Analytics;
import com.prilano.citytv.phone.library.Cities;
import com.prilano.citytv.phone.library.Location;
import com.prilano.citytv.phone.model.AdbModelJava;
import com.prilano.citytv.phone.model.BroadcastScheduleJava;
import com.prilano.citytv.phone.model.DeviceModelJava;
import com.prilano.citytv.phone.model.LiveModel;
import com.prilano.citytv.phone.model.ShowModel;
import com.prilano.citytv.phone.model.UserFavShows;
import com.prilano.citytv.phone.model.VideoCmsJava;
import com.prilano.citytv.phone.model.VideoModelJava;
import com.prilano.citytv.phone.model.WatchedContent;
import com.prilano.citytv.phone.model.WatchedShow;
import com.prilano.citytv.phone.ui.allshows.AllShowsFragment;
import com.prilano.citytv.phone.ui.auth.AuthenticationManager;
import com.prilano.citytv.phone.ui.auth.AuthenticationState;
import com.prilano.citytv.phone.ui.auth.LoginFragment;
import com.prilano.citytv.phone.ui.auth.SessionManagerHttpOK;
import com.prilano.citytv.phone.ui.auth.SubscribeFragment;
import com.prilano.citytv.phone.ui.home.HomeFragment;
import com.prilano.citytv.phone.ui.menu.MenuAdapter;
import com.prilano.citytv.phone.ui.menu.OnMenuClickEvent;
import com.prilano.citytv.phone.ui.schedule.ScheduleFragment;
import com.prilano.citytv.phone.ui.settings.SettingsFragment;
import com.prilano.citytv.phone.ui.show.ShowPageFragment;
import com.prilano.citytv.phone.ui.video.VideoFragment;
import com.prilano.citytv.phone.ui.viewmodel.NewViewModel;
import com.prilano.citytv.phone.ui.viewmodel.ViewModelData;
import com.prilano.citytv.phone.ui.web.WebFragment;
import com.prilano.citytv.phone.util.extensions.ActivityExtKt;
import com.prilano.library.ad.dfp.AdView;
import com.prilano.library.adobepass.AccessEnablerDelegate;
import com.prilano.library.adobepass.AdobePassManager;
import com.prilano.library.adobepass.Channel;
import com.prilano.library.adobepass.ModifyAuthenticationEvent;
import com.prilano.library.adobepass.Provider;
import com.prilano.library.adobepass.Providers;
import com.prilano.library.network.OkHttp;
import com.prilano.library.util.Activities;
import com.prilano.library.util.Devices;
import com.prilano.library.util.Dialogs;
import com.prilano.library.util.Intents;
import com.prilano.library.util.Logs;
import com.prilano.library.util.Networks;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.threeten.bp.Clock;

public class ApplicationActivity extends AppCompatActivity {
    public static int statusCode = 0;

    /**
     * Local broadcast sent through LocalBroadcastManager each time the window gains focus; losing
     * focus sends nothing, so receivers only learn when the activity becomes the focused window
     * again.
     */
    public static final String ACTION_WINDOW_FOCUS_CHANGED = "com.prilano.citytv.phone.ACTION_WINDOWS_FOCUS_CHANGED";
    public static final String NAME = ApplicationActivity.class.getSimpleName();

    /**
     * Rate prompt state in the main preference file: WILL_RATE_KEY turns the prompt off for good
     * once false, RATE_THRESHOLD_KEY is the launch count at which it appears, and
     * LAUNCH_ATTEMPTS_KEY counts calls of displayRateUsDialogIfNecessary.
     */
    private static final String WILL_RATE_KEY = "userWillRate";
    private static final String RATE_THRESHOLD_KEY = "rateThresholdKey";
    private static final String RATE_AT_LAUNCH_X_KEY = "rateAtLaunchKey";
    private static final String LAUNCH_ATTEMPTS_KEY = "launchAttempts";

    /**
     * Menu categories carried by MenuAdapter models; onEventBusEvent maps each to a fragment tag,
     * and the analytics code prefixes them with "city : " to form section names such as "city :
     * schedule".
     */
    public static final String ALL_SHOWS = "all shows";
    public static final String SCHEDULE = "schedule";
    public static final String HOME = "home";
    public static final String SETTINGS = "settings";

    /**
     * Main-looper handler that brings work back to the UI thread from network callbacks
     * (notification preference writes), and also runs toolbar changes and the splash fade;
     * onDestroy drops everything still queued on it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Tag on the phone notification panel view inside the content container; onBackPressed
     * searches for it so a back press closes the panel before touching the fragment back stack.
     */
    private static final String NOTIFICATIONS_CONTAINER_TAG = "nootifcations_container_tag";

    /**
     * Prefixes of the per-show notification preference keys, also sent as the NOTIFICATION_TYPE
     * header of the subscription request for the matching switch.
     */
    public static final String SCHEDULE_NOTIFICATIONS_TAG = "schedule";
    public static final String EPISODE_NOTIFICATIONS_TAG = "episode";
    public static final String EXPIRE_NOTIFICATIONS_TAG = "expire";

    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private RecyclerView menuList;
    private MenuAdapter menuAdapter;
    /**
     * Shared data holder taken from the Application in onCreate before any load starts; it keeps
     * the config JSON, shows, watched content and schedule, and most getters below read it without
     * a null check, so they must not run before onCreate has set it.
     */
    @SuppressWarnings("WeakerAccess")
    ViewModelData mViewModel;
    NewViewModel mNewViewModel;
    /**
     * Set up in onCreate, handed to the login fragment and released in onDestroy.
     */
    private Dialogs dialogs = new Dialogs();

    /**
     * Main preference file: current city, saved provider id, mobile data permission, global
     * notification flag and the rate prompt counters all live here.
     */
    public static final String SHARED_PREF_KEY = "com.prilano.citytv.phone";

    /**
     * When true and the device is on a mobile network, video may open without Wi-Fi; it defaults
     * to false, so a fresh install needs Wi-Fi for video.
     */
    public static final String DATA_ALLOWED_KEY = "DATA_ALLOWED";

    /**
     * Turned on by setNotify whenever any per-show switch is on; nothing in this activity turns it
     * off again.
     */
    public static final String GLOBAL_NOTIFICATION_ALLOWED_KEY = "GLOBAL_NOTIFICATION_ALLOWED";

    public boolean devApp;
    /**
     * Holds the startup observer so onDestroy can dispose it and the combined load result is not
     * delivered to a destroyed activity.
     */
    private final CompositeDisposable observers = new CompositeDisposable();
    public static final String CURRENT_CITY_KEY = "CURRENT_CITY";

    private static final String SCHEDULE_JSON = "SCHEDULE_JSON";
    private static final String CONFIG_JSON = "CONFIG_JSON";

    /**
     * Static, so it outlives a single activity instance; it is created in onCreate only after the
     * network check passes, which is why the tracking code checks it for null.
     */
    public static Analytics analytics;
    public static Boolean isThreadRunning = false;
    /**
     * Recomputed from authState every time a page view is tracked, just before it is written to
     * analyticsData.
     */
    public boolean isAuthenticated = false;
    public boolean isEntitled;

    /**
     * Hosts every page fragment. Its tag holds the name of the page last committed, and the back
     * stack listener resets it to the top entry's name, so replaceFragment can compare it with the
     * requested tag and skip a page that is already showing.
     */
    private FrameLayout contentContainer;
    private static final String DEEP_LINK_PREFIX = "cityvideo://app/";

    private ProgressBar progressBar;
    /**
     * Splash layer with separate portrait and landscape images; displayLoadingAndProgress fades it
     * out and then puts the preloader ad into preloaderAdViewContainer.
     */
    RelativeLayout preLoaderContainer;
    private ViewGroup preloaderAdViewContainer;


    /**
     * pages holds the last section tracked from onBackPressed. The three global_ values are set by
     * onVideoAuthZ and read in onStop, which ends the playback session only when all three are
     * non-empty.
     */
    public String pages = "", global_provider_name, global_session_id, global_user_id;

    /**
     * One map reused for every page-view event. Keys are overwritten, never cleared, so a key
     * written by only one screen, such as NotificationText from the home view, is still present in
     * later events.
     */
    public HashMap<String, Object> analyticsData = new HashMap<>();

    private ImageView city_logo;
    /**
     * Built on the first call of displayRateUsDialogIfNecessary and reused afterwards.
     */
    private AlertDialog rateUsDialog;

    /**
     * Last authentication state seen by authObserver; null until the first value arrives, which
     * only happens after initAdobe succeeds and registers the observer.
     */
    public AuthenticationState authState;
    /**
     * Reacts to authentication changes. The first value is only stored, so startup shows no
     * sign-in message. After that, a move from no authentication to provider sign-in shows a
     * message and requests the userID metadata, and a move back shows a signed-out message and
     * removes the saved LoginUserId. A value that is the same object as the stored one does
     * nothing, and any exception leaves the stored state unchanged.
     */
    private Observer<AuthenticationState> authObserver = authState -> {
        if (this.authState == null) {
            this.authState = authState;
        } else if (authState != this.authState) {
            try {
                AccessEnabler mAccessEnabler = AccessEnabler.Factory.getInstance(this, AdbModelJava.software_statement, getString(R.string.redirect_uri));
                if (authState instanceof AuthenticationState.AdobePassAuthentication && this.authState instanceof AuthenticationState.NoAuthentication) {
                    Snackbar.make(contentContainer, "Sign In Successful", Snackbar.LENGTH_LONG).show();
                    MetadataKey metadataKey = new MetadataKey(MetadataKey.USER_META);
                    metadataKey.addArgument(new SerializableNameValuePair("user_metadata_name", "userID"));
                    // The delegate is installed before getMetadata is called so the metadata
                    // result is handled here, where the returned user id becomes userUpStreamID
                    // and is saved under LoginUserId.
                    AccessEnabler.setDelegate(new AccessEnablerDelegate() {
                        @Override
                        public void setMetadataStatus(final MetadataKey metadataKey, final MetadataStatus metadataStatus) {
                            System.out.println("METADATA KEY AND STATUS==============>>>" + metadataKey + ", " + metadataStatus);
                            AuthenticationManager.getInstance().userUpStreamID = metadataStatus.getUserMetadataResult().toString();
                            AuthenticationManager.getInstance().save("LoginUserId", AuthenticationManager.getInstance().userUpStreamID);
                        }
                    });
                    mAccessEnabler.getMetadata(metadataKey);
                } else if (authState instanceof AuthenticationState.NoAuthentication && this.authState instanceof AuthenticationState.AdobePassAuthentication) {
                    Snackbar.make(contentContainer, "Signed Out", Snackbar.LENGTH_LONG).show();
                    AuthenticationManager.getInstance().remove("LoginUserId");
                }
                // Stored only after both comparisons above, because each of them needs the
                // previous state.
                this.authState = authState;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };


    /**
     * Null when no cast context is available; each use of this field below checks for that before
     * touching the session manager.
     */
    private CastContext castContext;

    private Handler sessionHandler = new Handler(Looper.getMainLooper());

    /**
     * Guards the poll loop so startSessionHandler never posts the runnable a second time, which
     * would run two loops and save twice as often, and so stopSessionHandler only removes
     * callbacks while a loop is running.
     */
    private boolean isHandlerRunning = false;

    /**
     * Starts the progress poll when a session starts or resumes and stops it when the session
     * ends; on end the home and show pages are set up again so they reflect the progress saved
     * while casting. The other callbacks only log.
     */
    private SessionManagerListener<CastSession> sessionListener = new SessionManagerListener<CastSession>() {
        @Override
        public void onSessionStarting(CastSession castSession) {
            Log.d(NAME, "CastSession: STARTING");
        }

        @Override
        public void onSessionStarted(CastSession castSession, String s) {
            Log.d(NAME, "CastSession: STARTED");

            startSessionHandler();
        }

        @Override
        public void onSessionStartFailed(CastSession castSession, int i) {
            Log.d(NAME, "CastSession: START FAILED");
        }

        @Override
        public void onSessionEnding(CastSession castSession) {
            Log.d(NAME, "CastSession: ENDING");
        }

        @Override
        public void onSessionEnded(CastSession castSession, int i) {
            Log.d(NAME, "CastSession: ENDED");

            stopSessionHandler();

            refreshHomeFragment();

            refreshShowPageFragment();
        }

        @Override
        public void onSessionResuming(CastSession castSession, String s) {
            Log.d(NAME, "CastSession: RESUMING");
        }

        @Override
        public void onSessionResumed(CastSession castSession, boolean b) {
            Log.d(NAME, "CastSession: RESUMED");

            startSessionHandler();
        }

        @Override
        public void onSessionResumeFailed(CastSession castSession, int i) {
            Log.d(NAME, "CastSession: RESUME FAILED");
        }

        @Override
        public void onSessionSuspended(CastSession castSession, int i) {
            Log.d(NAME, "CastSession: STARTED");
        }
    };


    // Polls the cast session every 10 seconds to save playback progress
    private Runnable sessionRunnable = () -> {
        try {
            Log.d("CACA", "CastSession: READING");

            // The handler runs on the main looper, so runOnUiThread executes readCastMedia
            // straight away rather than queueing it.
            runOnUiThread(this::readCastMedia);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            // Reposting in finally keeps the loop going even when reading throws; the loop ends
            // only when stopSessionHandler removes this pending post.
            sessionHandler.postDelayed(this.sessionRunnable, 10000L);
        }
    };


    /**
     * Saves progress only when there is a current session whose remote client has media with
     * custom data. That custom data is turned back into a video model, and the approximate stream
     * position, truncated to int, is passed to savePlayback as the position.
     */
    private void readCastMedia() {
        if (castContext != null && castContext.getSessionManager() != null) {
            CastSession session = castContext.getSessionManager().getCurrentCastSession();

            if (session != null) {
                RemoteMediaClient rmc = session.getRemoteMediaClient();

                MediaInfo mInfo = rmc != null ? rmc.getMediaInfo() : null;

                if (rmc != null && mInfo != null && mInfo.getCustomData() != null) {
                    Log.d(NAME, "CastSession: VIDEO FOUND, SAVING PROGRESS");

                    savePlayback(new
                            VideoModelJava(mInfo.getCustomData()), (int) rmc.getApproximateStreamPosition());
                }
            }
        }
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_WINDOW_FOCUS_CHANGED));
        }
    }


    /**
     * Opens the show page first, then, when analytics exists and the show is known to the view
     * model, records a page view. The section is always the all-shows list and the show name is
     * appended for the subsection; for a show named "Kitchen Live" the subsection and pages both
     * become "city : all shows : kitchen live". The season number is only passed on to the show
     * page.
     */
    public void onShowClick(int showId, int seasonNumber) {
        Bundle bundle = new Bundle();
        bundle.putInt("SHOW_ID", showId);
        bundle.putInt("SEASON_NUMBER", seasonNumber);

        replaceFragment(ShowPageFragment.NAME, bundle);

        if (analytics != null) {
            ShowModel show = mViewModel.getShow(showId);

            if (show != null) {
                // The bundle built above has no devApp entry, so this resolves to the false
                // default.
                devApp = bundle.getBoolean("devApp", false);

                String authentication = "";

                // When authState is still null neither branch runs, so the provider stays empty
                // and isAuthenticated keeps its previous value.
                if (authState instanceof AuthenticationState.AdobePassAuthentication) {
                    authentication = ((AuthenticationState.AdobePassAuthentication) authState).provider.title.toLowerCase();
                    isAuthenticated = true;
                } else if (authState instanceof AuthenticationState.NoAuthentication) {
                    authentication = "na";
                    isAuthenticated = false;
                }

                String json = null;

                if (show.name != null) {
                    json = "city : " + "all shows" + " : " + show.name.toLowerCase();
                }
                // A show without a name falls back to the bare section, and its subSection is
                // written as null.
                String page = json != null ? json : "city : all shows";
                String userFavourites = UserFavShows.getUserFavourites(this);
                userFavourites = userFavourites == null ? "no favourites" : userFavourites;

                Analytics.previousMenu = "city : all shows";

                if (show.name != null) {
                    Analytics.currentMenu = "city : all shows" + " : " + show.name.toLowerCase();
                }

                analyticsData.put("section", "city : all shows");
                analyticsData.put("subSection", json);
                analyticsData.put("subSection2", "na");
                analyticsData.put("contentName", (show.name != null ? show.name.toLowerCase() : ""));
                analyticsData.put("contentType", "show page");
                analyticsData.put("category", "shows");
                analyticsData.put("authenticationStatus", isAuthenticated ? "authenticated" : "not-authenticated");
                analyticsData.put("pages", page);
                analyticsData.put("devApp", devApp);
                analyticsData.put("bduProvider", authentication);
                analyticsData.put("pageType", "video-hub");
                analyticsData.put("entitlementStatus", "entitled");
                analyticsData.put("authenticationType", "na");
                analyticsData.put("notificationType", "show app notification");
                analyticsData.put("previousString", Analytics.previousMenu);
                analyticsData.put("notificationPermissions", analytics.getNotificationStatus(this) ? "granted" : "denied");
                analyticsData.put("casting", "true");
                analyticsData.put("location", ViewModelData.location.region);
                analyticsData.put("authenticationID", AuthenticationManager.getAuthID());
                analyticsData.put("userFavourites", userFavourites.toLowerCase());

                analyticsData.put(Analytics.VISITTIMEINFO_KEY, Analytics.visitInfo());

                analytics.trackPageSection("city : all shows", analyticsData);

            }
        }


    }



    /**
     * Runs on the UI thread, so it can be called from network callbacks. The OK button is looked
     * up only after show() because the dialog's custom layout is inflated when the dialog is first
     * shown.
     */
    public void sessionExceedPopup() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog alertDialog = new AlertDialog.Builder(ApplicationActivity.this).setView(R.layout.login_exceeded_dialog).create();
                alertDialog.show();

                alertDialog.findViewById(R.id.tvOkayBtn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                    }
                });
            }
        });

    }

    /**
     * Routes an episode by its account id. The VideoCmsJava.CITYTVE account needs a signed-in user
     * and an entitlement for the video's tier before a session is started; the non-DRM account
     * opens the player directly with the current sign-in status; the DRM account opens the player
     * directly; any other account id does nothing. A null video is ignored.
     */
    public void onVideoEpisodeClick(VideoModelJava video) {
        if (video == null)
            return;

        try {
            // The resume position is written into the video JSON so it travels to the player
            // inside the videoJson string.
            video.json.put("position", video.position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Bundle bundle = new Bundle();
        bundle.putString("videoJson", video.json.toString());
        bundle.putBoolean("isEpisode", true);

        Analytics.sequenceCounter = Analytics.sequenceCounter + 1;

        // Run against the config's videocms array before the account comparisons below.
        VideoCmsJava.getVideoCmsAcId(mViewModel.configJson.optJSONArray("videocms"));
        String accountID = video.account_id;

        if (VideoCmsJava.CITYTVE.equals(accountID)) {
            if (authState instanceof AuthenticationState.NoAuthentication) {
                // Not signed in: a LOGIN event is posted, which onModifyAuthenticationEvent turns
                // into the login page; the video does not open.
                EventBus.getDefault().post(new ModifyAuthenticationEvent(ModifyAuthenticationEvent.Action.LOGIN));
            } else if (authState instanceof AuthenticationState.AdobePassAuthentication) {
                mViewModel.configJson.optJSONObject("adobe");
                String resourceID = video.tier;

                // Signed in with no enabled entitlement: the subscribe prompt is shown whatever
                // the tier.
                if (AuthenticationManager.getInstance().getEnabledEntitlements().isEmpty()) {
                    showSubscribePrompt();
                } else {
                    // The tier picks the entitlement check: the plus tier needs isPlusEnabled, the
                    // cityvideolive tier needs that channel enabled, and any other tier does
                    // nothing. The tier must not be null here.
                    if (resourceID.equals("cityvideoliveplus")) {
                        if (AuthenticationManager.getInstance().isPlusEnabled()) {
                            String providerId = getSharedPreferences(SHARED_PREF_KEY, Context.MODE_PRIVATE).getString("PREFS_PROVIDER_ID", "");
                            // The provider id comes from the main preferences and is empty when
                            // none was saved; the bundle is handed over with it.
                            SessionManagerHttpOK.initSession(this, bundle, resourceID, providerId, AuthenticationManager.getInstance().getLoginUserID());

                        } else {
                            showSubscribePrompt();
                        }
                    } else if (resourceID.equals("cityvideolive")) {
                        if (AuthenticationManager.getInstance().isChannelEnabled(resourceID)) {
                            String providerId = getSharedPreferences(SHARED_PREF_KEY, Context.MODE_PRIVATE).getString("PREFS_PROVIDER_ID", "");
                            SessionManagerHttpOK.initSession(this, bundle, resourceID, providerId, AuthenticationManager.getInstance().getLoginUserID());
                        } else {
                            showSubscribePrompt();
                        }
                    }
                }
            }
        } else if (VideoCmsJava.CITYNONDRM.equals(accountID)) {
            // Non-DRM video opens straight away; authenticationStatus is true only for provider
            // sign-in.
            bundle.putBoolean("authenticationStatus", authState instanceof AuthenticationState.AdobePassAuthentication);
            bundle.putBoolean("videoState", false);
            replaceFragment(VideoFragment.NAME, bundle);
        } else if (VideoCmsJava.CITYDRM.equals(accountID)) {
            replaceFragment(VideoFragment.NAME, bundle);
        }

    }


    /**
     * Clips skip every entitlement check and go straight to the player, which replaceFragment
     * still blocks when the network rule fails.
     */
    public void onVideoClipClick(VideoModelJava video) {
        Analytics.sequenceCounter = Analytics.sequenceCounter + 1;
        Bundle bundle = new Bundle();
        bundle.putString("videoJson", video.json.toString());
        bundle.putBoolean("isEpisode", false);
        bundle.putBoolean("authenticationStatus", authState instanceof AuthenticationState.AdobePassAuthentication);
        bundle.putBoolean("videoState", false);
        replaceFragment(VideoFragment.NAME, bundle);
    }

    /**
     * Authorizes the cityvideolive channel with webView set, so a successful check opens the web
     * player page with the token instead of the native player.
     */
    public void onLiveStreamWebView(String bc_id, String title) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isLive", true);
        bundle.putString("bcid", bc_id);
        bundle.putString("liveTitle", title);

        onVideoAuthZ(bundle, true, "cityvideolive", null, null, null);
    }

    /**
     * Plays the live stream for the view model's current region. While a cast device is connected
     * or connecting, a dialog says casting is not supported and the player is not opened. With no
     * live model for the region nothing happens.
     */
    public void onLiveStreamClick(String bc_id) {

        Bundle bundle = new Bundle();
        LiveModel live = getLive();
        if (live != null) {

            if ((castContext != null && CastContext.getSharedInstance(this).getCastState() == CastState.CONNECTED ) || CastContext.getSharedInstance(this).getCastState() == CastState.CONNECTING) {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.cast_not_supported_title)
                        .setMessage(R.string.cast_not_supported_message)
                        .setPositiveButton("Ok", (dialog, which) -> {
                            dialog.dismiss();
                        })
                        .create()
                        .show();
            } else {
                bundle.putString("videoJson", live.json.toString());
                bundle.putString("cityLive", "");
                bundle.putBoolean("isLive", true);
                bundle.putString("bcid", live.getBc_id());
                bundle.putString("liveTitle", live.getTitle());
                VideoCmsJava.getVideoCmsAcId(mViewModel.configJson.optJSONArray("videocms"));
                replaceFragment(VideoFragment.NAME, bundle);
            }
        }
    }

    /**
     * Checks live playback rights remotely. The provider, session and user ids are kept for
     * onStop. Nothing happens unless a provider id is saved; the saved id is matched against the
     * known providers, falling back to Provider.EMPTY, and the channel id against the known
     * channels, falling back to CHANNEL_CITY.
     */
    public void onVideoAuthZ(Bundle bundle, boolean webView, String channel, String providername, String sessionid, String userid) {
        global_provider_name = providername;
        global_session_id = sessionid;
        global_user_id = userid;

        String providerId = getSharedPreferences(SHARED_PREF_KEY, Context.MODE_PRIVATE).getString("PREFS_PROVIDER_ID", "");
        if (!providerId.isEmpty()) {

            Provider provider = Provider.EMPTY;
            for (Provider p : AuthenticationManager.getInstance().getDetails().getProviders()) {
                if (p.id.equals(providerId)) {
                    provider = p;
                    break;
                }
            }

            AuthenticationManager manager = AuthenticationManager.getInstance();
            Channel c = manager.CHANNEL_CITY;
            for (Channel c1 : manager.getDetails().getChannels()) {
                if (c1.id.equals(channel)) {
                    c = c1;
                    break;
                }
            }

            // Both callbacks are empty; the object is passed to checkAuthZRemotely, and its
            // channel field supplies the channel argument.
            Providers mAdobeProviderManager = new Providers(manager.getAdobePassManager(), c) {
                @Override
                public void onUpdate(List<Provider> providers) {
                }

                @Override
                public void onProviderAuthenticationCompleted() {
                }
            };

            // Fades out the splash if it is still shown and turns the spinner on until the result
            // callback below.
            displayLoadingAndProgress(false, true);
            manager.getAdobePassManager().checkAuthZRemotely(this, mAdobeProviderManager,
                    provider, mAdobeProviderManager.channel,
                    (authnProvider, authnChannel, token, responseStatusCode, errorBody) -> {
                        // Passing the splash's current visibility leaves the splash as it is; the
                        // spinner is hidden only when the splash is not showing, because progress
                        // changes are skipped whenever displaySplash is true.
                        displayLoadingAndProgress(isPreLoaderContainerShown(), false);
                        // Success needs a non-empty provider and NO_ERROR. Anything else
                        // asks the manager to check authentication again.
                        if (!authnProvider.isEmpty && responseStatusCode == AdobePassManager.NO_ERROR) {
                            Logs.i(NAME, "checkAuthZ | posting AdobePassAuthentication()'");
                            // Publishing the new state lets authObserver and other observers of
                            // the manager see the sign-in.
                            manager.getAuthenticationStateLiveData().postValue(
                                    new AuthenticationState.AdobePassAuthentication(authnProvider, authnChannel, token));
                            if (webView) {
                                // The web player address is built from the saved city, defaulting
                                // to toronto, with the token URL-encoded as a query value.
                                onUrlClick("https://www.citytv.com/" + getSharedPreferences(SHARED_PREF_KEY, Context.MODE_PRIVATE).getString(CURRENT_CITY_KEY, "toronto") + "/androidplayer/?token=" + URLEncoder.encode(token));
                            } else {
                                String tveToken = URLEncoder.encode(token);
                                bundle.putString("tveToken", tveToken);
                                bundle.putBoolean("cityLive", true);
                                bundle.putBoolean("authenticationStatus", authState instanceof AuthenticationState.AdobePassAuthentication);
                                bundle.putBoolean("videoState", true);
                                // Each id is added only when given; onLiveStreamWebView passes
                                // null for all three.
                                if (providername != null) {
                                    bundle.putString("providerName", providername);
                                }
                                if (sessionid != null) {
                                    bundle.putString("sessionId", sessionid);
                                }
                                if (userid != null) {
                                    bundle.putString("accountId", userid);
                                }
                                replaceFragment(VideoFragment.NAME, bundle);
                            }
                        } else {
                            Logs.i(NAME, "checkAuthZ | posting NoAuthentication()'");
                            manager.checkAuthentication();
                        }
                    });
        }
    }

    /**
     * Opens a web page in the content container and hides the toolbar for it.
     */
    public void onUrlClick(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("ARGS_URL", url);

        replaceFragment(WebFragment.NAME, bundle);
        setToolbarVisible(false);
    }

    /**
     * Back press order: on phones an open notification panel is closed first and consumes the
     * press; otherwise one back stack entry is popped. If the new top is one of the four menu
     * pages, the menu selection is re-posted, a page view is tracked, orientation is reset and the
     * toolbar is shown; if it is the show page, orientation is reset and the toolbar hidden. With
     * an empty stack before or after the pop, default handling finishes the activity.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public void onBackPressed() {
        DisplayMetrics metrics = Devices.screenDetails(this);

        // The panel slides down by a full screen height over 400 ms and is removed only when the
        // animation ends.
        if (contentContainer != null) {
            View view = contentContainer.findViewWithTag(NOTIFICATIONS_CONTAINER_TAG);
            if (view != null) {
                if (!Devices.isTabletScreen(this))
                    view.animate().translationY(metrics.heightPixels).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            contentContainer.removeView(view);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    }).setDuration(400).start();

                return;
            }
        }

        // The four drawer pages; returning to one of these counts as a menu navigation.
        final List<String> checkPages = new ArrayList<String>() {{
            add(HomeFragment.NAME);
            add(AllShowsFragment.NAME);
            add(ScheduleFragment.NAME);
            add(SettingsFragment.NAME);
        }};


        FragmentManager fragmentManager = getSupportFragmentManager();

        if (fragmentManager.getBackStackEntryCount() == 0) {
            super.onBackPressed();
        } else {
            // Popping immediately makes the count and top entry read next reflect the pop already.
            fragmentManager.popBackStackImmediate();

            // Example: a stack of home then show page pops to home, which is a menu page; a stack
            // of just home pops to empty and the activity finishes.
            if (fragmentManager.getBackStackEntryCount() > 0) {
                FragmentManager.BackStackEntry backStackEntry = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1);
                String name = backStackEntry.getName();

                if (checkPages.contains(name)) {//if its a main menu page do this.
                    int image = 0;
                    int imageRed = 0;
                    String title = "";
                    String category = "";
                    String section = "";
                    String casting = "true";
                    String typeOfPage = "other";

                    // currentMenu moves to previousMenu before the branches overwrite it; the home
                    // branch leaves currentMenu unchanged.
                    Analytics.previousMenu = Analytics.currentMenu;
                    if (name.equals(HomeFragment.NAME)) {
                        title = getString(R.string.menu_home);
                        image = R.drawable.icon_home;
                        imageRed = R.drawable.icon_home_red;
                        category = "home";
                        section = "city : " + "home";
                        typeOfPage = "homepage";
                        casting = "false";

                    } else if (name.equals(AllShowsFragment.NAME)) {
                        title = getString(R.string.menu_all_shows);
                        image = R.drawable.icon_shows;
                        imageRed = R.drawable.icon_shows_red;
                        category = ApplicationActivity.ALL_SHOWS;
                        section = "city : " + ApplicationActivity.ALL_SHOWS;
                        typeOfPage = "navigation";
                        Analytics.currentMenu = "city : " + ApplicationActivity.ALL_SHOWS;
                    } else if (name.equals(ScheduleFragment.NAME)) {
                        title = getString(R.string.menu_schedule);
                        image = R.drawable.icon_schedule;
                        imageRed = R.drawable.icon_schedule_red;
                        category = ApplicationActivity.SCHEDULE;
                        section = "city : " + ApplicationActivity.SCHEDULE;
                        Analytics.currentMenu = "city : " + ApplicationActivity.SCHEDULE;

                    } else if (name.equals(SettingsFragment.NAME)) {
                        title = getString(R.string.menu_settings);
                        image = R.drawable.icon_settings;
                        imageRed = R.drawable.icon_settings_red;
                        category = ApplicationActivity.SETTINGS;
                        section = "city : " + ApplicationActivity.SETTINGS;
                        Analytics.currentMenu = "city : " + ApplicationActivity.SETTINGS;
                        casting = "false";
                    }

                    // The selected model keeps the drawer in step with the page. onEventBusEvent
                    // also receives this event and calls replaceFragment for the same page, which
                    // skips the commit when the container tag already names it.
                    OnMenuClickEvent event = new OnMenuClickEvent(new MenuAdapter.MenuModel(R.layout.menu_primary_list_cell, category, title, image, imageRed, "").setIsSelected(true));
                    EventBus.getDefault().post(event);


                    if (analytics != null && !section.equals("")) {
                        pages = section;
                        String json = "city : " + section != null ? pages : pages;

                        String bduProvider = "na", authenticationType = "na";

                        // authenticationType stays "na" unless a provider sign-in is active.
                        if (authState instanceof AuthenticationState.AdobePassAuthentication) {
                            isAuthenticated = true;
                            bduProvider = ((AuthenticationState.AdobePassAuthentication) authState).provider.title.toLowerCase();
                            authenticationType = "tv_subscriber_login";
                        } else {
                            isAuthenticated = false;
                            bduProvider = "na";
                        }

                        String userFavourites = UserFavShows.getUserFavourites(this);
                        userFavourites = userFavourites == null ? "no favourites" : userFavourites;
                        analyticsData.put("section", section);
                        analyticsData.put("subSection", "na");
                        analyticsData.put("subSection2", "na");
                        analyticsData.put("contentName", "na");
                        analyticsData.put("contentType", "non-content");
                        analyticsData.put("category", category);
                        analyticsData.put("authenticationStatus", isAuthenticated ? "authenticated" : "not-authenticated");
                        analyticsData.put("pages", pages);
                        analyticsData.put("devApp", devApp);
                        analyticsData.put("bduProvider", bduProvider);
                        analyticsData.put("pageType", typeOfPage);
                        analyticsData.put("entitlementStatus", "entitled");
                        analyticsData.put("authenticationType", authenticationType);
                        analyticsData.put("notificationType", "na");
                        analyticsData.put("previousString", Analytics.previousMenu);
                        analyticsData.put("notificationPermissions", analytics.getNotificationStatus(this) ? "granted" : "denied");
                        analyticsData.put("casting", casting);

                        analyticsData.put("location", ViewModelData.location.region);
                        analyticsData.put("authenticationID", AuthenticationManager.getAuthID());
                        analyticsData.put("userFavourites", userFavourites.toLowerCase());

                        analyticsData.put(Analytics.VISITTIMEINFO_KEY, Analytics.visitInfo());
                        analytics.trackPageSection(section, analyticsData);

                    }

                    // Phones go back to portrait on menu pages; tablets may rotate freely.
                    if (!Devices.isTabletScreen(this)) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }else{
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    }


                    setToolbarVisible(true);
                }

                // The show page gets the same orientation rule but hides the toolbar.
                if (name.equals(ShowPageFragment.NAME)) {
                    if (!Devices.isTabletScreen(this)) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }else{
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    }
                    setToolbarVisible(false);


                }
            } else {
                super.onBackPressed();
            }

        }
    }

    /**
     * Only tablets react: the splash image matching the new orientation is shown and the other
     * hidden. Phones are locked to portrait in onCreate, and a missing splash or image ends the
     * method early.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (!Activities.isValid(this))
            return;

        if (!Devices.isTabletScreen(this))
            return;

        if (preLoaderContainer == null || preLoaderContainer.findViewById(R.id.preLoaderImagePortrait) == null || preLoaderContainer.findViewById(R.id.preLoaderImageLandscape) == null)
            return;

        if (Devices.isPortrait(this)) {
            preLoaderContainer.findViewById(R.id.preLoaderImagePortrait).setVisibility(View.VISIBLE);
            preLoaderContainer.findViewById(R.id.preLoaderImageLandscape).setVisibility(View.GONE);
        } else {
            preLoaderContainer.findViewById(R.id.preLoaderImagePortrait).setVisibility(View.GONE);
            preLoaderContainer.findViewById(R.id.preLoaderImageLandscape).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the notification panel for one show with three switches: new episode, city schedule
     * and expiry. Each switch state is stored under tag + city + showId in the notification
     * preference file. For example, city toronto and show 42 give episodetoronto42,
     * scheduletoronto42 and expiretoronto42. The city is read from the main preferences and
     * defaults to empty.
     */
    public void onNotifyClick(int showId, ImageView imageView) {

        String url = getString(R.string.push_notifications_url);
        // Sent as the DEVICE_TOKEN header of every subscription request made from this panel.
        String deviceId = ((Application) getApplicationContext()).getNotificationDeviceId();
        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.preference_notification_identity), Context.MODE_PRIVATE);

        String name = getSharedPreferences(SHARED_PREF_KEY, Context.MODE_PRIVATE).getString(CURRENT_CITY_KEY, "");

        String schedule_pref_key = SCHEDULE_NOTIFICATIONS_TAG + name + showId;
        String episode_pref_key = EPISODE_NOTIFICATIONS_TAG + name + showId;
        String expire_pref_key = EXPIRE_NOTIFICATIONS_TAG + name + showId;

        View notificationView = getLayoutInflater().inflate(R.layout.notifications_layout_showpage, contentContainer, false);
        notificationView.setTag(NOTIFICATIONS_CONTAINER_TAG);
        // Setting any click listener, even null, makes the view clickable, so taps on the panel
        // are consumed instead of reaching the page below.
        notificationView.setOnClickListener(null);
        Application application = (Application) getApplication();
        SwitchCompat notify_newepisode_app = notificationView.findViewById(R.id.notifyNewEpisodeApp);
        SwitchCompat notify_newepisode_city = notificationView.findViewById(R.id.notifyNewEpisodeCity);
        SwitchCompat notify_newepisode_expire = notificationView.findViewById(R.id.notifyNewEpisodeExpire);

        notify_newepisode_app.setTypeface(application.getCustomFonts().novaRegular);
        notify_newepisode_city.setTypeface(application.getCustomFonts().novaRegular);
        notify_newepisode_expire.setTypeface(application.getCustomFonts().novaRegular);

        boolean episodePrefState = sharedPreferences.getBoolean(episode_pref_key, false);
        boolean schedulePrefState = sharedPreferences.getBoolean(schedule_pref_key, false);
        boolean expirePrefState = sharedPreferences.getBoolean(expire_pref_key, false);

        // The switches are set before their listeners are attached, so restoring the saved state
        // sends no requests.
        notify_newepisode_app.setChecked(episodePrefState);
        notify_newepisode_city.setChecked(schedulePrefState);
        notify_newepisode_expire.setChecked(expirePrefState);

        // All three switches share this builder; each toggle sets its own NOTIFICATION_TYPE and
        // ON_OFF_MODE on it before building.
        Request.Builder builder = new Request.Builder()
                .url(url)
                .addHeader("DEVICE_TOKEN", deviceId)
                .addHeader("NOTIFICATION_TYPE", EPISODE_NOTIFICATIONS_TAG)
                .addHeader("SHOW_ID", Integer.toString(showId))
                .addHeader("CITY_NAME", name)
                .addHeader("PLATFORM", "android")
                .post(RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), ""));

        // On a successful response the tracker records the change, then the preference and the
        // show page icon are updated on the main thread. A failed or unsuccessful request changes
        // nothing stored, even though the switch already shows the new position.
        notify_newepisode_app.setOnCheckedChangeListener((compoundButton, state) -> {
            try {
                // header() replaces any earlier value with the same name, so each request carries
                // exactly one NOTIFICATION_TYPE and one ON_OFF_MODE even though the builder is
                // shared; ON_OFF_MODE is "1" for on and "0" for off.
                Request request = builder.header("NOTIFICATION_TYPE", EPISODE_NOTIFICATIONS_TAG).header("ON_OFF_MODE", state ? "1" : "0").build();
                final Call requestCall = OkHttp.getOkHttpClient().newCall(request);
                requestCall.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {

                            Application application = (Application) getApplication();

                            if (state) {
                                application.getTracker().trackEvent("Notify-New-Episode-Alert", new String[]{"Show-Name"}, new String[]{application.getSingleShowName(showId)}, null);
                            } else {
                                application.getTracker().trackEvent("DeNotify-New-Episode-Alert", new String[]{"Show-Name"}, new String[]{application.getSingleShowName(showId)}, null);
                            }

                            handler.post(() -> {
                                sharedPreferences.edit().putBoolean(episode_pref_key, state).apply();
                                setNotify(sharedPreferences, showId, imageView);
                            });
                        }
                        // Closing the response releases the connection whether or not the call
                        // succeeded.
                        response.close();
                    }
                });

            } catch (IllegalStateException e) {
                Logs.printStackTrace(e);
            }
        });

        // Same flow as the episode switch, for the schedule key; its tracker event carries the
        // city region and the show name.
        notify_newepisode_city.setOnCheckedChangeListener((compoundButton, state) -> {
            try {
                Request request = builder.header("NOTIFICATION_TYPE", SCHEDULE_NOTIFICATIONS_TAG).header("ON_OFF_MODE", state ? "1" : "0").build();
                final Call requestCall = OkHttp.getOkHttpClient().newCall(request);
                requestCall.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {

                            Application application = (Application) getApplication();

                            if (state) {
                                application.getTracker().trackEvent("Show-Page-Notifications", new String[]{getString(R.string.notifications_subscribe_type_schedule)}, new String[]{application.getCityNameRegion()}, new String[]{application.getSingleShowName(showId)});
                            } else {
                                application.getTracker().trackEvent("Show-Page-Notifications", new String[]{getString(R.string.notifications_unsubscribe_type_schedule)}, new String[]{application.getCityNameRegion()}, new String[]{application.getSingleShowName(showId)});
                            }

                            handler.post(() -> {
                                sharedPreferences.edit().putBoolean(schedule_pref_key, state).apply();
                                setNotify(sharedPreferences, showId, imageView);
                            });
                        }
                        response.close();
                    }
                });

            } catch (IllegalStateException e) {
                Logs.printStackTrace(e);
            }
        });

        // Same flow again for the expire key and its own tracker events.
        notify_newepisode_expire.setOnCheckedChangeListener((compoundButton, state) -> {
            try {
                Request request = builder.header("NOTIFICATION_TYPE", EXPIRE_NOTIFICATIONS_TAG).header("ON_OFF_MODE", state ? "1" : "0").build();
                final Call requestCall = OkHttp.getOkHttpClient().newCall(request);
                requestCall.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {

                            Application application = (Application) getApplication();

                            if (state) {
                                application.getTracker().trackEvent("Notify-Expire-Episode-Alert", new String[]{"Show-Name"}, new String[]{application.getSingleShowName(showId)}, null);
                            } else {
                                application.getTracker().trackEvent("DeNotify-Expire-Episode-Alert", new String[]{"Show-Name"}, new String[]{application.getSingleShowName(showId)}, null);
                            }

                            handler.post(() -> {
                                sharedPreferences.edit().putBoolean(expire_pref_key, state).apply();
                                setNotify(sharedPreferences, showId, imageView);
                            });
                        }
                        response.close();
                    }
                });

            } catch (IllegalStateException e) {
                Logs.printStackTrace(e);
            }
        });

        // Phones: the panel is added to the container, placed one screen height down and slid up
        // over 300 ms; disabling child clipping keeps it drawn while it moves. Tablets: it is
        // shown in a cancelable dialog instead.
        if (!Devices.isTabletScreen(this)) {

            contentContainer.addView(notificationView);
            contentContainer.setClipChildren(false);
            DisplayMetrics metrics = Devices.screenDetails(this);
            notificationView.setY(metrics.heightPixels);
            notificationView.animate().translationYBy(-metrics.heightPixels).setDuration(300).start();
        } else {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this).setView(notificationView).setCancelable(true);
            dialogBuilder.create().show();
        }
    }

    /**
     * Shows the pressed bell when any of the show's three keys is on for the current city, and the
     * plain bell otherwise. Example: with city vancouver, show 7 and only expirevancouver7 true,
     * the pressed icon is used and the global notification flag is turned on.
     */
    public void setNotify(SharedPreferences sharedPreferences, int showid, ImageView imageView) {
        String name = getSharedPreferences(SHARED_PREF_KEY, Context.MODE_PRIVATE).getString(CURRENT_CITY_KEY, "");

        String schedule_pref_key = SCHEDULE_NOTIFICATIONS_TAG + name + showid;
        String episode_pref_key = EPISODE_NOTIFICATIONS_TAG + name + showid;
        String expire_pref_key = EXPIRE_NOTIFICATIONS_TAG + name + showid;

        boolean state = false;

        if (sharedPreferences.getBoolean(episode_pref_key, false)) {
            state = true;
        } else if (sharedPreferences.getBoolean(schedule_pref_key, false)) {
            state = true;
        } else if (sharedPreferences.getBoolean(expire_pref_key, false)) {
            state = true;
        }

        if (state) {
            imageView.setImageResource(R.drawable.icon_notify_pressed);

            // The global flag is written only when it is not already on.
            SharedPreferences universal_prefs = getSharedPreferences(ApplicationActivity.SHARED_PREF_KEY, Context.MODE_PRIVATE);
            if (!universal_prefs.getBoolean(GLOBAL_NOTIFICATION_ALLOWED_KEY, false))
                universal_prefs.edit().putBoolean(GLOBAL_NOTIFICATION_ALLOWED_KEY, true).apply();
        } else {
            imageView.setImageResource(R.drawable.icon_notify);
        }

    }

    public void promptUserToChooseCity() {
    }

    /**
     * Saves the position, then sets up the home and show pages again so they are built with it.
     */
    public void onVideoPlaybackInterrupted(VideoModelJava video, int currentTime) {
        savePlayback(video, currentTime);

        refreshHomeFragment();

        refreshShowPageFragment();
        Logs.w(NAME, " onVideoPlaybackInterrupted");
    }

    /**
     * Maps the menu category to a page tag. Entries with another category, such as the secondary
     * links with an empty category, only close the drawer.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusEvent(OnMenuClickEvent event) {
        String fragmentTag = "";

        if (event.model.category.equals(ApplicationActivity.HOME))
            fragmentTag = HomeFragment.NAME;
        else if (event.model.category.equals(ApplicationActivity.ALL_SHOWS))
            fragmentTag = AllShowsFragment.NAME;
        else if (event.model.category.equals(ApplicationActivity.SCHEDULE))
            fragmentTag = ScheduleFragment.NAME;
        else if (event.model.category.equals(ApplicationActivity.SETTINGS))
            fragmentTag = SettingsFragment.NAME;

        drawerLayout.closeDrawers();

        if (fragmentTag != null && !fragmentTag.isEmpty()) {
            replaceFragment(fragmentTag, null);
        }

    }

    /**
     * LOGIN shows the login page, hides the toolbar and locks the drawer closed; the login
     * fragment's callbacks in replaceFragment unlock it. LOGOUT is handed to the authentication
     * manager.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onModifyAuthenticationEvent(ModifyAuthenticationEvent event) {
        if (event.action == ModifyAuthenticationEvent.Action.LOGIN) {
            replaceFragment(LoginFragment.NAME, null);
            setToolbarVisible(false);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else if (event.action == ModifyAuthenticationEvent.Action.LOGOUT) {
            AuthenticationManager.getInstance().logout(this);
        }
    }


    /**
     * Returns null while no view model is set; the getters below assume it is set.
     */
    public Map<Integer, ShowModel> getShowModelMap() {
        if (mViewModel != null) {
            return mViewModel.getShowModelMap();
        }
        return null;
    }

    public ShowModel getShow(int id) {
        return mViewModel.getShow(id);
    }

    public Map<Integer, WatchedShow> getWatchedShowMap() {
        return mViewModel.getWatchedShowMap();
    }

    public Map<String, WatchedContent> getWatchedContentMap() {
        return mViewModel.getWatchedContentMap();
    }

    public TreeMap<String, TreeMap<String, BroadcastScheduleJava>> getScheduleMap() {
        return mViewModel.getScheduleMap();
    }

    public Map<String, List<VideoModelJava>> getVodPlaylists() {
        return mViewModel.getVodPlaylists();
    }

    public List<BroadcastScheduleJava> getLiveScheduleList() {
        return mViewModel.getLiveScheduleList();
    }

    /**
     * Looks up the live model for the view model's current location region; onLiveStreamClick does
     * nothing when this is null.
     */
    public LiveModel getLive() {
        return mViewModel.getLive(mViewModel.getLocation().region);
    }

    public List<VideoCmsJava> getBrightcoveAccounts() {
        return mViewModel.getBrightcoveAccounts();
    }

    /**
     * Without a press, returns the stored like value, or -1 when the show has no entry; with a
     * press, toggles the like and returns the new value after the home page is set up again.
     * Changes stay in the view model's map and reach disk through saveToFile in onStop. An id of
     * -1 always returns -1.
     */
    public int favourite(int id, boolean isPressed) {
        if (id == -1) return -1;

        WatchedShow ws = mViewModel.watchedShowMap.get(id);
        if (!isPressed) {
            if (ws != null)
                return ws.getLike();
            else
                return -1;
        } else {
            if (ws == null) {
                //You are trying to like a show, you need to add it
                long currentTime = System.currentTimeMillis() / 1000;
                ws = new WatchedShow(null, 1, 0, currentTime, id, false);
                mViewModel.watchedShowMap.put(id, ws);
                refreshHomeFragment();
                return 1;
            } else if (ws.getLike() == 1) {
                //You are trying to dislike a show, just change the like value to 0 and do whatever need to be done
                ws.setLike(0);
                //You need to check if it was just a like entry (numWatch = 0), then you need to remove it
                if (ws.getNumWatch() == 0)
                    mViewModel.watchedShowMap.remove(id);
                refreshHomeFragment();
                return 0;
            } else {
                //You are trying to like a shows that has already been seen, just change the like value to 1
                ws.setLike(1);
                refreshHomeFragment();
                return 1;
            }
        }
    }


    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    public AdbModelJava getAdb() {
        return mViewModel.getAdb();
    }

    public Cities getCities() {
        return mViewModel.getCities();
    }

    public Analytics getAnalytics() {
        return analytics;
    }

    public Location getLocation() {
        return mViewModel.getLocation();
    }

    /**
     * Runs once startup has loaded everything (from initAdobe). Clears the container tag, posts
     * the home menu event that onEventBusEvent turns into the home fragment, then handles a launch
     * deep link or the rate prompt, and finally tracks the home page view.
     */
    public void initHomeFragment() {
        if (contentContainer != null) {
            // Clearing the tag lets replaceFragment commit home, since a matching tag would make
            // it skip.
            contentContainer.setTag(null);
            getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.city_light_grey)));
        }

        //set home as the main menu page
        EventBus.getDefault().post(new OnMenuClickEvent(new MenuAdapter.MenuModel(R.layout.menu_primary_list_cell, ApplicationActivity.HOME, getString(R.string.menu_home), R.drawable.icon_home, R.drawable.icon_home_red, "").setIsSelected(true)));

        // Handle cityvideo://app/ deep links, otherwise maybe ask for a rating
        if (getIntent() != null) {
            Uri data = getIntent().getData();

            // Only intents whose scheme is cityvideo and host app, compared without case, are
            // treated as deep links; any other intent, including one with no data, leads to the
            // rate prompt instead.
            if (data != null && data.getScheme().equalsIgnoreCase("cityvideo") && data.getHost().equalsIgnoreCase("app")) {
                if (data.getPath().contains("video")) {
                    try {
                        String videoId = data.getLastPathSegment();
                        boolean found = false;
                        VideoModelJava videoModel = null;
                        for (ShowModel showModel : mViewModel.showModelMap.values()) {
                            // Only the latest season of each show is searched, comparing video_id
                            // as text with the last path segment; for a path ending in 123 the
                            // first episode whose id prints as 123 is played.
                            for (VideoModelJava video : showModel.getEpisodesForSeason(showModel.latestSeason)) {
                                if (String.valueOf(video.video_id).equals(videoId)) {
                                    videoModel = video;
                                    found = true;
                                    break;
                                }
                            }
                            if (found)
                                break;
                        }
                        if(found && videoModel != null) {
                            // A found video skips the home page view tracking below; an unknown id
                            // falls through to it.
                            onVideoEpisodeClick(videoModel);
                            return;
                        }
                    } catch (NumberFormatException exception) {
                        exception.printStackTrace();
                    }
                } else if (data.getPath().contains("show")) {
                    try {
                        String showId = data.getLastPathSegment();
                        // Show links open with season 0; a segment that is not a number is caught,
                        // and either way the home page view below is still tracked.
                        onShowClick(Integer.parseInt(showId), 0);
                    } catch (NumberFormatException exception) {
                        exception.printStackTrace();
                    }
                }
            } else {
                // The rate prompt is considered only when the intent is not a deep link.
                displayRateUsDialogIfNecessary();
            }
        }

        if (analytics != null) {
            String name = "home";

            String authentication = "na", authenticationType = "na";

            if (authState instanceof AuthenticationState.AdobePassAuthentication) {
                isAuthenticated = true;
                authentication = ((AuthenticationState.AdobePassAuthentication) authState).provider.title.toLowerCase();
                authenticationType = "tv_subscriber_login";
            } else {
                isAuthenticated = false;
                authentication = "na";
            }

            String location = mViewModel.getLocation().region;
            System.out.println("Value of Liocation .." + location);


            String userFavourites = UserFavShows.getUserFavourites(this);
            userFavourites = userFavourites == null ? "no favourites" : userFavourites;

            String newCity = "city : " + name.toLowerCase();

            analyticsData.put("section", newCity);
            analyticsData.put("subSection", "na");
            analyticsData.put("subSection2", "na");
            analyticsData.put("contentName", "na");
            analyticsData.put("contentType", "non-content");
            analyticsData.put("category", "homepage");
            analyticsData.put("authenticationStatus", isAuthenticated ? "authenticated" : "not-authenticated");
            analyticsData.put("pages", "na");
            analyticsData.put("devApp", devApp);
            analyticsData.put("bduProvider", authentication);
            analyticsData.put("pageType", "homepage");
            analyticsData.put("entitlementStatus", "entitled");
            analyticsData.put("authenticationType", authenticationType);
            analyticsData.put("notificationType", "app notification");
            // Read from the notification preference file and null when no show name was stored.
            analyticsData.put("NotificationText", retrive("showname"));
            analyticsData.put("previousString", "na");
            analyticsData.put("notificationPermissions", analytics.getNotificationStatus(this) ? "granted" : "denied");
            analyticsData.put("casting", "false");
            analyticsData.put("location", location);
            analyticsData.put("authenticationID", AuthenticationManager.getAuthID());
            analyticsData.put("userFavourites", userFavourites.toLowerCase());

            analyticsData.put(Analytics.VISITTIMEINFO_KEY, Analytics.visitInfo());
            analytics.trackPageSection(newCity, analyticsData);

        }

    }

    /**
     * Reads a string from the notification preference file, returning null when the key is absent.
     */
    public String retrive(String key) {

        SharedPreferences preferences = getSharedPreferences(getString(R.string.preference_notification_identity), Context.MODE_PRIVATE);

        if (preferences.getString(key, null) != null) {
            return preferences.getString(key, null);
        } else {
            return null;
        }
    }

    /**
     * Startup: the cast listener and view models are set first, then a missing network ends
     * startup with a close or restart dialog. Otherwise the six loads start, the layout and drawer
     * are built, and analytics is created. Load results are observed on the main thread, so they
     * arrive after onCreate returns and the views exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dialogs.setup(this, "MyApplication_preferences");
        castContext = ActivityExtKt.getCastContext(this);


        if (castContext != null) {

            castContext.getSessionManager().addSessionManagerListener(sessionListener,

                    CastSession.class);
        }
        mViewModel = ((Application) getApplication()).getViewModel();
        mNewViewModel = ((Application) this.getApplication()).getNewViewModel();

        if (Networks.hasNetwork(this) == null) {

            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.error_network_down))
                    .setPositiveButton(getString(R.string.close), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setNegativeButton(getString(R.string.application_restart), new DialogInterface.OnClickListener() {
                        // Restart relaunches the same intent after finishing this instance.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent mIntent = getIntent();
                            finish();
                            startActivity(mIntent);
                        }
                    })
                    .setTitle(getString(R.string.application_name))
                    .create()
                    .show();

            return;
        }

        // A file of this name left in the app's files directory is deleted before loading.
        File file = new File(getFilesDir(), "savedcityvideo.json");
        if (file.exists()) {
            file.delete();
        }

        DisposableSingleObserver<Boolean> observer = new DisposableSingleObserver<Boolean>() {
            @Override
            public void onSuccess(Boolean bool) {
                if (bool) {
                    // A min_app_version above 5202 hands over to dialogs.killSwitch with the
                    // update texts, and the rest of startup does not run.
                    if (DeviceModelJava.currentDeviceModel.min_app_version > 5202) {
                        dialogs.killSwitch(5202, DeviceModelJava.currentDeviceModel.min_app_version, "https://play.google.com/store/apps/details?id=com.prilano.citytv.phone", getString(R.string.application_need_update_title), getString(R.string.application_need_update_description), getString(R.string.close), getString(R.string.application_update), true);
                    } else {
                        // The schedule is loaded only after the combined loads succeed; success
                        // continues to initAdobe, and a false result or an error shows the failure
                        // dialog.
                        mViewModel.initScheduleAPICall().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DisposableSingleObserver<Boolean>() {
                            @Override
                            public void onSuccess(Boolean bool) {
                                if (bool) {
                                    initAdobe();
                                } else {
                                    initFailed();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                Logs.printStackTrace(e);
                                initFailed();
                            }
                        });
                    }
                } else {
                    initFailed();
                }
            }

            @Override
            public void onError(Throwable e) {
                initFailed();
                Logs.printStackTrace(e);
            }
        };

        observers.add(observer);

        // All six loads run on the io scheduler and zip waits for all of them; the first error
        // from any one of them skips the combiner and goes straight to onError.
        Single
                .zip(
                        mViewModel.initConfigAPICall(true),
                        mViewModel.initLocation(),
                        mViewModel.initWatchedContent(),
                        mViewModel.initShowsAPICall(),
                        mViewModel.initVideoAPICall(),
                        mViewModel.initSpotlight(),
                        (configAPICall, locationAPICall, watchedContentAPICall, showAPICall, videoApicall, spotlightAPICall) -> {
                            //all calls have completed here; succeed only if everything parses
                            return configAPICall && locationAPICall && mViewModel.parseConfigAPI() && mViewModel.parseShowAPI() && mViewModel.parseVideoAPI() && mViewModel.parseSpotlightAPI();
                        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);


        setContentView(R.layout.applicationactivity);

        contentContainer = findViewById(R.id.content);
        preLoaderContainer = findViewById(R.id.preLoaderContainer);


        // Phones are locked to portrait; tablets show whichever splash image matches the current
        // orientation.
        if (!Devices.isTabletScreen(getApplicationContext())) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            if (preLoaderContainer != null) {
                if (Devices.isPortrait(this)) {
                    if (preLoaderContainer.findViewById(R.id.preLoaderImagePortrait) != null)
                        preLoaderContainer.findViewById(R.id.preLoaderImagePortrait).setVisibility(View.VISIBLE);
                } else {
                    if (preLoaderContainer.findViewById(R.id.preLoaderImageLandscape) != null)

                        preLoaderContainer.findViewById(R.id.preLoaderImageLandscape).setVisibility(View.VISIBLE);

                }
            }
        }


        // Gives the analytics SDK the app context before onResume starts lifecycle collection.
        Config.setContext(getApplicationContext());

        toolbar = findViewById(R.id.toolbar);
        drawerLayout = findViewById(R.id.drawer_layout);
        menuList = drawerLayout.findViewById(R.id.menu);
        // Found inside the splash layer, so the layout must contain both.
        preloaderAdViewContainer = preLoaderContainer.findViewById(R.id.preloaderAdViewContainer);
        progressBar = findViewById(R.id.ProgressBar);

        toolbar.setOnClickListener(v -> drawerLayout.openDrawer(GravityCompat.START));

        setSupportActionBar(toolbar);

        // The action bar starts hidden without a title; setToolbarVisible shows it for the menu
        // pages.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().hide();
        }

        menuList.setHasFixedSize(true);
        menuList.setLayoutManager(new LinearLayoutManager(this));
        // Model order sets the drawer order; home starts selected.
        menuAdapter = new MenuAdapter(this, updateMenuDrawer());
        menuList.setAdapter(menuAdapter);

        MenuAdapter.disableTestValues();

        analytics = new Analytics(this);

        if (analytics != null) {
            // Keeps the container tag equal to the name of the top back stack entry after every
            // change. When the stack becomes empty the tag is left as it was.
            getSupportFragmentManager().addOnBackStackChangedListener(() -> {
                int fragmentSize = getSupportFragmentManager().getBackStackEntryCount();

                if (fragmentSize > 0) {
                    contentContainer.setTag(getSupportFragmentManager().getBackStackEntryAt(fragmentSize - 1).getName());
                }

            });


        }
    }


    /**
     * Adds the menu and its cast route button.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.applicationactivity, menu);
        GoogleCastComponent.setUpMediaRouteButton(this, menu);
        return true;
    }

    /**
     * Registered here and unregistered in onStop, so bus events reach this activity only while it
     * is started.
     */
    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.comscore.Analytics.notifyEnterForeground();
        Config.collectLifecycleData(this);


        // Covers a session that is already connected when the activity resumes; isHandlerRunning
        // prevents a second loop.
        if (castContext != null && castContext.getSessionManager() != null && castContext.getCastState() == CastState.CONNECTED && !isHandlerRunning) {
            startSessionHandler();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.comscore.Analytics.notifyExitForeground();
        Config.pauseCollectingLifecycleData();
    }

    /**
     * Removes the next-up view, writes watched data to disk, stops bus delivery and ends the
     * playback session when onVideoAuthZ stored all three ids.
     */
    @Override
    protected void onStop() {
        if (contentContainer != null) {
            View nextUpView = contentContainer.findViewWithTag(getString(R.string.playlist_nextup_container_tag));
            if (nextUpView != null)
                contentContainer.removeView(nextUpView);
        }
        saveToFile();
        EventBus.getDefault().unregister(this);
        if(global_session_id!=null && global_provider_name!=null &&global_user_id!=null){
            if(!global_session_id.isEmpty() && !global_provider_name.isEmpty() && !global_user_id.isEmpty()) {
                SessionManagerHttpOK.sessionTerminate(global_provider_name,global_user_id, global_session_id);
            }
        }

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        View adView = preloaderAdViewContainer != null && preloaderAdViewContainer.getChildCount() > 0 ? preloaderAdViewContainer.getChildAt(0) : null;

        if (adView instanceof AdView) {
            ((AdView) adView).destroy();
        }
        handler.removeCallbacksAndMessages(null);
        Logs.w(NAME + ".onDestroy()");
        dialogs.destroy();

        // The observer was added with observeForever, so it stays attached until removed; removing
        // it here keeps the authentication manager from calling into a destroyed activity.
        AuthenticationManager.getInstance().getAuthenticationStateLiveData().removeObserver(authObserver);

        // Disposing cancels the pending startup loads.
        observers.dispose();

        stopSessionHandler();

        if (castContext != null) {
            castContext.getSessionManager().removeSessionManagerListener(sessionListener,
                    CastSession.class);
        }

        super.onDestroy();
    }

    /**
     * Only replaces the stored intent; deep links are read from getIntent in initHomeFragment, so
     * a new intent is acted on only when that method runs again.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        setIntent(intent);
        Logs.w(NAME + ".onNewIntent() :: " + intent.getExtras());
    }

    /**
     * Keeps a video's resume position in the view model's watched map, keyed by referenceid. A
     * video without a referenceid is ignored. A position past 95% of the duration counts as
     * finished and becomes 0, which removes an existing entry and never creates a new one.
     * Example: 5400 of 6000 is 90% and is saved; 5800 is about 96.7% and becomes 0. A zero
     * duration turns any positive position into infinity percent, so it also becomes 0.
     */
    private void savePlayback(VideoModelJava value, int position) {
        WatchedContent wc = null;
        if (value != null) {
            if (TextUtils.isEmpty(value.referenceid))
                return;
            float percentage = ((float) position / (float) value.duration) * 100;
            if (percentage > 95)
                position = 0;
            wc = mViewModel.watchedContentMap.get(value.referenceid);
        }

        if (wc == null) {
            if (position == 0) {
                return;
            }
            wc = new WatchedContent(value, position, System.currentTimeMillis());
            // The list holds at most 20 entries. When it is full, the 19 entries other than the
            // one watched longest ago are copied into a new LinkedHashMap and the new entry is
            // appended, so the size stays 20. The view model's old map is cleared and then
            // replaced by the copy.
            if (mViewModel.watchedContentMap.size() == 20) {
                WatchedContent oldest = null;
                // The entry with the smallest lastWatchedMillis is treated as oldest; on a tie the
                // first one met in iteration order is kept.
                for (WatchedContent content : mViewModel.watchedContentMap.values()) {
                    if (oldest == null || content.getLastWatchedMillis() < oldest.getLastWatchedMillis()) oldest = content;
                }
                Iterator<Map.Entry<String, WatchedContent>> iter = mViewModel.watchedContentMap.entrySet().iterator();
                Map<String, WatchedContent> watchedContentMap = new LinkedHashMap<>();
                while (iter.hasNext() && watchedContentMap.size() != 19) {
                    WatchedContent mWatchedContent = iter.next().getValue();
                    if (mWatchedContent != oldest) watchedContentMap.put(mWatchedContent.getVideo().referenceid, mWatchedContent);
                }
                watchedContentMap.put(value.referenceid, wc);
                mViewModel.watchedContentMap.clear();
                mViewModel.watchedContentMap = watchedContentMap;
            } else {
                mViewModel.watchedContentMap.put(value.referenceid, wc);
            }
        } else {
            // An existing entry moved to 0 is removed; otherwise its progress and time are updated
            // in place.
            if (value != null && position == 0) {
                mViewModel.watchedContentMap.remove(value.referenceid);
            } else {
                wc.setProgress(position);
                wc.setLastWatchedMillis(System.currentTimeMillis());
            }
        }
    }

    /**
     * Writes one JSON object with a watched_content array and a watched_shows array to the private
     * file named by application_saved_name, replacing its previous content. At most 20 content
     * entries are written, in map iteration order. Any exception abandons the write.
     */
    private void saveToFile() {
        // && binds before ||, so this returns when the shows map is null, or when both maps are
        // empty; one non-empty map is enough to write.
        if (mViewModel.watchedShowMap == null || mViewModel.watchedShowMap.isEmpty() && mViewModel.watchedContentMap.isEmpty()) {
            return;
        }
        Iterator<Map.Entry<Integer, WatchedShow>> showIterator = mViewModel.watchedShowMap.entrySet().iterator();
        Iterator<Map.Entry<String, WatchedContent>> iter = mViewModel.watchedContentMap.entrySet().iterator();

        try (FileOutputStream fos = openFileOutput(getString(R.string.application_saved_name), Context.MODE_PRIVATE)) {
            JSONArray watched_shows = new JSONArray();
            JSONArray watched_content = new JSONArray();

            while (showIterator.hasNext())
                watched_shows.put(showIterator.next().getValue().getJSON());

            while (iter.hasNext() && watched_content.length() < 20)
                watched_content.put(iter.next().getValue().getJSON());

            JSONObject array = new JSONObject();
            array.put("watched_content", watched_content);
            array.put("watched_shows", watched_shows);
            fos.write(array.toString().getBytes());
        } catch (Exception exception) {
            // saving is best-effort
        }
    }

    /**
     * Builds the drawer: four primary pages with home selected, a header, three secondary entries
     * with an empty category whose last value is a package name string, and a version label. The
     * primary categories must match the ones onEventBusEvent maps to pages.
     */
    private List<MenuAdapter.MenuModel> updateMenuDrawer() {
        List<MenuAdapter.MenuModel> models = new ArrayList<>();
        models.add(new MenuAdapter.MenuModel(R.layout.menu_primary_list_cell, ApplicationActivity.HOME, getString(R.string.menu_home), R.drawable.icon_home, R.drawable.icon_home_red, "").setIsSelected(true));
        models.add(new MenuAdapter.MenuModel(R.layout.menu_primary_list_cell, ApplicationActivity.ALL_SHOWS, getString(R.string.menu_all_shows), R.drawable.icon_shows, R.drawable.icon_shows_red, ""));
        models.add(new MenuAdapter.MenuModel(R.layout.menu_primary_list_cell, ApplicationActivity.SCHEDULE, getString(R.string.menu_schedule), R.drawable.icon_schedule, R.drawable.icon_schedule_red, ""));
        models.add(new MenuAdapter.MenuModel(R.layout.menu_primary_list_cell, ApplicationActivity.SETTINGS, getString(R.string.menu_settings), R.drawable.icon_settings, R.drawable.icon_settings_red, ""));
        models.add(new MenuAdapter.MenuModel(R.layout.menu_list_header_cell, "", getString(R.string.menu_more_rogers), 0, 0, ""));
        models.add(new MenuAdapter.MenuModel(R.layout.menu_secondary_list_cell, "", getString(R.string.menu_fx), 0, 0, getString(R.string.fx_canada_package_name)));
        models.add(new MenuAdapter.MenuModel(R.layout.menu_secondary_list_cell, "", getString(R.string.menu_citynews), 0, 0, getString(R.string.city_news_package_name)));
        models.add(new MenuAdapter.MenuModel(R.layout.menu_secondary_list_cell, "", getString(R.string.menu_breakfast_television), 0, 0, getString(R.string.breakfast_television_package_name)));
        models.add(new MenuAdapter.MenuModel(R.layout.version_text_cell, "", "v5.7", 0, 0, ""));
        return models;
    }

    /**
     * Calls setupFragment on the home page only when a fragment with that tag exists; otherwise
     * does nothing.
     */
    public void refreshHomeFragment() {
        if (getSupportFragmentManager().findFragmentByTag(HomeFragment.NAME) != null) {
            HomeFragment homeFragment = (HomeFragment) getSupportFragmentManager().findFragmentByTag(HomeFragment.NAME);
            homeFragment.setupFragment();
        }
    }

    public void refreshShowPageFragment() {
        if (getSupportFragmentManager().findFragmentByTag(ShowPageFragment.NAME) != null) {
            ShowPageFragment showPageFragment = (ShowPageFragment) getSupportFragmentManager().findFragmentByTag(ShowPageFragment.NAME);
            showPageFragment.setupFragment();
        }
    }

    /**
     * Swaps the page shown in the content container. A request equal to the container tag does
     * nothing. Every committed transaction adds its tag to the back stack and uses the same slide
     * animations. Home clears the stack first so it ends up alone at the bottom; show page and
     * login drop their earlier entry; all shows needs loaded shows; video first checks the network
     * rule.
     */
    public void replaceFragment(String fragmentTag, Bundle bundle) {
        final List<String> checkPages = new ArrayList<String>() {{
            add(HomeFragment.NAME);
            add(AllShowsFragment.NAME);
            add(ScheduleFragment.NAME);
            add(SettingsFragment.NAME);
        }};


        // A tag that is not null and not a String blocks every change in the same way as a
        // matching tag.
        if (!(contentContainer.getTag() instanceof String) && contentContainer.getTag() != null) {
            Logs.e(NAME, "Nothing to commit | fragment is already visible");
            return;
        } else if ((contentContainer.getTag() instanceof String) && contentContainer.getTag().equals(fragmentTag)) {
            // Case in which a fragment is already in the contentContainer.
            Logs.e(NAME, "Nothing to commit | fragment is already visible");
            return;
        } else if (checkPages.contains(fragmentTag)) {

            int size = getSupportFragmentManager().getBackStackEntryCount();
            String topEntryName = "null";

            if (size > 0) {
                FragmentManager.BackStackEntry entry = getSupportFragmentManager().getBackStackEntryAt(size - 1);
                topEntryName = entry.getName();
            }

            if (fragmentTag.equals(HomeFragment.NAME)) {
                FragmentManager.BackStackEntry entry = null;

                if (size > 0) {
                    entry = getSupportFragmentManager().getBackStackEntryAt(0);
                }
                if (entry != null) {
                    // Popping entry 0 inclusive empties the stack before home is added. Example:
                    // home, all shows, show page becomes empty, then home alone.
                    getSupportFragmentManager().popBackStackImmediate(entry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
                getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.in_up, R.anim.out_down, R.anim.in_up, R.anim.out_down).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).addToBackStack(fragmentTag).replace(R.id.content, new HomeFragment(), fragmentTag).commit();
                contentContainer.setTag(fragmentTag);
                // Committing home hides the splash if it is shown, which starts its fade, and
                // hides the spinner.
                displayLoadingAndProgress(false, false);
            } else if (fragmentTag.equals(AllShowsFragment.NAME)) {
                // Without loaded shows the list page is not opened and the request is dropped with
                // a log entry.
                if (mViewModel.showModelMap == null || mViewModel.showModelMap.isEmpty()) {
                    Logs.e(NAME, "showMap is null or empty");
                    return;
                }
                AllShowsFragment fragment;
                // An existing instance found by the tag is reused rather than created again.
                if (getSupportFragmentManager().findFragmentByTag(fragmentTag) != null)
                    fragment = (AllShowsFragment) getSupportFragmentManager().findFragmentByTag(fragmentTag);
                else
                    fragment = new AllShowsFragment();

                getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.in_up, R.anim.out_down, R.anim.in_up, R.anim.out_down).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).addToBackStack(fragmentTag).replace(R.id.content, fragment, fragmentTag).commit();
                contentContainer.setTag(fragmentTag);
            } else if (fragmentTag.equals(ScheduleFragment.NAME)) {
                ScheduleFragment fragment;
                if (getSupportFragmentManager().findFragmentByTag(fragmentTag) != null)
                    fragment = (ScheduleFragment) getSupportFragmentManager().findFragmentByTag(fragmentTag);
                else
                    fragment = new ScheduleFragment();
                getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.in_up, R.anim.out_down, R.anim.in_up, R.anim.out_down).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).addToBackStack(fragmentTag).replace(R.id.content, fragment, fragmentTag).commit();
                contentContainer.setTag(fragmentTag);
            } else if (fragmentTag.equals(SettingsFragment.NAME)) {
                SettingsFragment fragment;
                if (getSupportFragmentManager().findFragmentByTag(fragmentTag) != null)
                    fragment = (SettingsFragment) getSupportFragmentManager().findFragmentByTag(fragmentTag);
                else
                    fragment = new SettingsFragment();

                getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.in_up, R.anim.out_down, R.anim.in_up, R.anim.out_down).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).addToBackStack(fragmentTag).replace(R.id.content, fragment, fragmentTag).commit();
                contentContainer.setTag(fragmentTag);
            }
        } else if (fragmentTag.equals(ShowPageFragment.NAME)) {

            if (getSupportFragmentManager().findFragmentByTag(fragmentTag) != null) {
                // popBackStack is queued and the commit below is queued after it, so the earlier
                // show page and everything above it are gone before the new one is added. Example:
                // home, show page, video becomes home, then home and the new show page.
                getSupportFragmentManager().popBackStack(fragmentTag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.in_up, R.anim.out_down, R.anim.in_up, R.anim.out_down).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).addToBackStack(fragmentTag).replace(R.id.content, ShowPageFragment.newInstance(bundle), fragmentTag).commit();
            contentContainer.setTag(fragmentTag);
            // Hides the splash if it is still shown and turns the spinner on.
            displayLoadingAndProgress(false, true);
        } else if (fragmentTag.equals(VideoFragment.NAME)) {
            // Video needs Wi-Fi, or mobile data together with the data-allowed preference. When
            // blocked, devices with telephony support get the mobile data dialog and others the
            // network error dialog.
            if (!Networks.isWifi(this) && !mobileDataOnAndAllowed()) {
                if (!Networks.isWifi(this) && Devices.hasTelephonySupport(this) && !mobileDataOnAndAllowed()) {
                    Logs.e(NAME, "No Transaction to commit, check network settings");
                    displayMobileDataDialog();
                } else {
                    Logs.e(NAME, "No Transaction to commit, unknown network error");
                    displayNetworkErrorDialog();
                }
                return;
            } else {
                // commitAllowingStateLoss does not throw when state is already saved, which
                // matters because this branch is also reached from the asynchronous authorization
                // callback in onVideoAuthZ.
                getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.in_up, R.anim.out_down, R.anim.in_up, R.anim.out_down).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).addToBackStack(fragmentTag).replace(R.id.content, VideoFragment.newInstance(bundle), fragmentTag).commitAllowingStateLoss();
                contentContainer.setTag(fragmentTag);
            }

        } else if (fragmentTag.equals(WebFragment.NAME)) {
            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.in_up, R.anim.out_down, R.anim.in_up, R.anim.out_down).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).addToBackStack(fragmentTag).replace(R.id.content, WebFragment.newInstance(bundle), fragmentTag).commit();
            contentContainer.setTag(fragmentTag);
        } else if (fragmentTag.equals(LoginFragment.NAME)) {
            if (getSupportFragmentManager().findFragmentByTag(LoginFragment.NAME) != null)
                getSupportFragmentManager().popBackStack(LoginFragment.NAME, FragmentManager.POP_BACK_STACK_INCLUSIVE);

            // On completion authentication is checked again and the drawer unlocked with the
            // toolbar hidden; on cancel the drawer is unlocked and the toolbar shown again.
            LoginFragment fragment = LoginFragment.create(dialogs, Channel.EMPTY, () -> {
                AuthenticationManager.getInstance().checkAuthentication();
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                setToolbarVisible(false);
            }, () -> {
                Log.v(LoginFragment.NAME, "adobe cancel");
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                setToolbarVisible(true);
            });

            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.in_up, R.anim.out_down, R.anim.in_up, R.anim.out_down).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).addToBackStack(fragmentTag).replace(R.id.content, fragment, fragmentTag).commit();
        }
    }

    /**
     * Adds the subscribe prompt on top of the current page instead of replacing it, after removing
     * any earlier one. It reads the provider logo from authState, and each caller reaches it only
     * while a provider sign-in is active.
     */
    private void showSubscribePrompt() {
        Fragment f = getSupportFragmentManager().findFragmentByTag(SubscribeFragment.NAME);
        if (f != null)
            getSupportFragmentManager().beginTransaction().remove(f).commit();
        String logo = ((AuthenticationState.AdobePassAuthentication) authState).provider.imageUri.toString();
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.in_up, R.anim.out_down, R.anim.in_up, R.anim.out_down).add(R.id.content, SubscribeFragment.newInstance(logo), SubscribeFragment.NAME).addToBackStack(SubscribeFragment.NAME).commit();
    }

    /**
     * Both conditions must hold; the preference defaults to false.
     */
    private boolean mobileDataOnAndAllowed() {
        return getSharedPreferences(SHARED_PREF_KEY, Context.MODE_PRIVATE).getBoolean(DATA_ALLOWED_KEY, false) && Networks.isMobile(this);
    }

    /**
     * Not cancelable, so only its OK button dismisses it; the video stays closed.
     */
    private void displayMobileDataDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false).setMessage(getString(R.string.error_mobile_data)).setPositiveButton(getString(R.string.application_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Same shape as the mobile data dialog, with the network-down message.
     */
    private void displayNetworkErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false).setMessage(getString(R.string.error_network_down)).setPositiveButton(getString(R.string.application_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }

    public Clock getUserPreferredCityClock() {
        return mViewModel.getUserPreferredCityClock();
    }

    /**
     * Maps the saved city, ignoring case, to a time zone id; for example calgary and edmonton both
     * give America/Edmonton. Any other city, or none saved, gives an empty string.
     */
    private String getTimeZoneName() {
        SharedPreferences pref = getSharedPreferences(SHARED_PREF_KEY, MODE_PRIVATE);
        String output = "";
        String city = pref.getString(CURRENT_CITY_KEY, "");

        if (city != null) {
            if (city.equalsIgnoreCase("vancouver")) {
                output = "America/Vancouver";
            } else if (city.equalsIgnoreCase("calgary") || city.equalsIgnoreCase("edmonton")) {
                output = "America/Edmonton";
            } else if (city.equalsIgnoreCase("winnipeg")) {
                output = "America/Winnipeg";
            } else if (city.equalsIgnoreCase("toronto") || city.equalsIgnoreCase("montreal")) {
                output = "America/Toronto";
            } else if (city.equalsIgnoreCase("saskatchewan")) {
                output = "America/Regina";
            }
        } else {
            return output;
        }
        return output;
    }

    /**
     * Counts launches that reach this method and shows the rate prompt when the count equals the
     * threshold and rating is still wanted. The first call seeds a threshold of 10. The threshold
     * is read before the count is incremented, and apply updates the in-memory value at once, so
     * the comparison sees the new count. Example: the call that moves the count from 9 to 10 shows
     * the prompt.
     */
    private void displayRateUsDialogIfNecessary() {
        final SharedPreferences preferences = getSharedPreferences(SHARED_PREF_KEY, MODE_PRIVATE);

        if (!preferences.contains(RATE_THRESHOLD_KEY) && !preferences.contains(WILL_RATE_KEY))
            preferences.edit().putInt(RATE_THRESHOLD_KEY, 10).putBoolean(WILL_RATE_KEY, true).apply();

        int currentRateX = preferences.getInt(LAUNCH_ATTEMPTS_KEY, 0);
        int rateThreshold = preferences.getInt(RATE_THRESHOLD_KEY, 0);
        preferences.edit().putInt(LAUNCH_ATTEMPTS_KEY, currentRateX + 1).apply();

        if (rateUsDialog == null) {
            rateUsDialog = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.rate_us_title))
                    .setMessage(getString(R.string.rate_us_message))
                    .setPositiveButton(getString(R.string.application_yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            preferences.edit().putBoolean(WILL_RATE_KEY, false).apply();
                            dialog.dismiss();
                            Intent intent = Intents.playStore(ApplicationActivity.this, Intents.PlayStorePlace.APP_PAGE, getPackageName());
                            if (intent != null)
                                startActivity(intent);
                        }
                    })
                    .setNeutralButton(getString(R.string.rate_us_remind_later), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Remind later sets the threshold to 100 and the count to 0, so the
                            // prompt comes back on the 100th later call. Yes and No both stop it
                            // for good.
                            preferences.edit().putInt(RATE_THRESHOLD_KEY, 100).putInt(LAUNCH_ATTEMPTS_KEY, 0).apply();
                        }
                    })
                    .setNegativeButton(getString(R.string.application_no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            preferences.edit().putBoolean(WILL_RATE_KEY, false).apply();
                            dialog.dismiss();
                        }
                    }).create();
        }

        // Equality, not at-least: once the count passes the threshold the prompt stays away until
        // remind later resets it.
        if (preferences.getInt(LAUNCH_ATTEMPTS_KEY, 0) == rateThreshold)
            if (preferences.getBoolean(WILL_RATE_KEY, false))
                rateUsDialog.show();
    }

    /**
     * isShown is false when the layer or any ancestor is not visible.
     */
    public boolean isPreLoaderContainerShown() {
        return preLoaderContainer != null ? preLoaderContainer.isShown() : false;
    }

    /**
     * Shows or hides the splash and the spinner. Showing the splash is immediate; hiding it fades
     * alpha to 0 over 700 ms, sets it gone, and then on phones without the age gate moves the
     * application's preloader ad into the ad container. The spinner is only changed when
     * displaySplash is false.
     */
    public void displayLoadingAndProgress(final boolean displaySplash, final boolean displayProgress) {
        Logs.w(NAME, "displayLoadingAndProgress", "showSplash :: " + String.valueOf(displaySplash), "showProgress :: " + String.valueOf(displayProgress));
        if (preLoaderContainer != null) {
            if (displaySplash && !preLoaderContainer.isShown()) {
                preLoaderContainer.setVisibility(View.VISIBLE);
            } else if (!displaySplash && preLoaderContainer.isShown()) {
                // Posted to the main handler so the fade starts on the UI thread even when called
                // from a callback thread.
                handler.post(() -> preLoaderContainer.animate()
                        .alpha(0f)
                        .setDuration(700)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                preLoaderContainer.setVisibility(View.GONE);

                                try {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if(!Devices.needsAgeGate(ApplicationActivity.this) && !Devices.isTabletScreen(ApplicationActivity.this)) {
                                                if (((Application) getApplication()).getPreLoaderAdView() != null) {
                                                    View aConstantAdView = ((Application) getApplication()).getPreLoaderAdView().getPreLoaderAdView();
                                                    if(aConstantAdView != null && preloaderAdViewContainer != null) {
                                                        // A view can have only one parent, so it is detached
                                                        // from any earlier one before being added here.
                                                        if (aConstantAdView.getParent() != null) {
                                                            ((Application) getApplication()).getPreLoaderAdView().removeParent(aConstantAdView);
                                                        }
                                                        preloaderAdViewContainer.addView(aConstantAdView);
                                                        // Taps on the container are forwarded to the ad
                                                        // view.
                                                        preloaderAdViewContainer.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View view) {
                                                                View clickedAdView = aConstantAdView;
                                                                clickedAdView.performClick();
                                                            }
                                                        });
                                                    }
                                                }
                                            }
                                        }
                                    });
                                } catch (NullPointerException e) {

                                }


                            }
                        }));
            }

        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressBar != null && !displaySplash) {
                    if (displayProgress && !progressBar.isShown())
                        progressBar.setVisibility(View.VISIBLE);
                    else if (!displayProgress && progressBar.isShown())
                        progressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Posted to the main thread; when no action bar exists at call time nothing is posted.
     */
    public void setToolbarVisible(boolean visible) {
        if (getSupportActionBar() != null)
            handler.post(() -> {
                if (visible)
                    getSupportActionBar().show();
                else
                    getSupportActionBar().hide();
            });
    }

    /**
     * Initializes authentication with the config's adobe object. The state observer is attached
     * only on success, but the home page opens either way.
     */
    private void initAdobe() {
        AuthenticationManager.getInstance().init(this, mViewModel.configJson.optJSONObject("adobe"), success -> {
            if (success)
                AuthenticationManager.getInstance().getAuthenticationStateLiveData().observeForever(authObserver);
            initHomeFragment();
        });
    }

    /**
     * Not cancelable; OK closes the activity. Shown only while the activity is still valid, so a
     * late failure after finish shows nothing.
     */
    private void initFailed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false).setMessage(getString(R.string.error_config_json)).setPositiveButton(getString(R.string.application_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                finish();
            }
        });
        if (Activities.isValid(ApplicationActivity.this))
            builder.create().show();
    }

    /**
     * Posts the poll runnable at once and marks the loop as running; further calls do nothing
     * until stopSessionHandler runs.
     */
    private void startSessionHandler() {
        if (!isHandlerRunning) {
            Log.d(NAME, "CastSession: STARTING RUNNABLE");

            sessionHandler.post(sessionRunnable);

            isHandlerRunning = true;
        }
    }


    /**
     * Removes the pending repost, which ends the loop, and clears the running flag so a later
     * start can post again.
     */
    private void stopSessionHandler() {
        if (isHandlerRunning) {
            Log.d(NAME, "CastSession: STOPPING RUNNABLE");

            sessionHandler.removeCallbacks(sessionRunnable);

            isHandlerRunning = false;
        }
    }

}
