package com.prilano.citytv.phone;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Starts the server stand-in once, points the app at it, and launches ApplicationActivity the way
 * the system does, waiting for the main looper's work and the background loads in turn.
 */
public final class AppTestSupport {

    public static final StubServer SERVER = new StubServer();
    private static String base;

    private AppTestSupport() {
    }

    public static synchronized String server() {
        if (base == null) {
            try {
                base = SERVER.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty("content.server", base);
        return base;
    }

    /** Runs the main looper and waits for background work until the condition holds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static final List<ActivityController<ApplicationActivity>> launched = new ArrayList<>();

    public static ActivityController<ApplicationActivity> launch(Intent intent) {
        server();
        ActivityController<ApplicationActivity> controller = Robolectric.buildActivity(ApplicationActivity.class, intent);
        launched.add(controller);
        return controller.setup();
    }

    /**
     * The process-wide state that a new process starts without: the app's static lists and
     * singletons, the server's replaced data, and the activities of the last test.
     */
    public static void reset() {
        for (ActivityController<ApplicationActivity> controller : launched) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already finished or destroyed
            }
        }
        launched.clear();
        SERVER.replacedData.clear();
        com.adobe.adobepass.accessenabler.api.Entitlements.revoke();
        SERVER.region = "toronto";
        com.prilano.citytv.phone.ui.viewmodel.ViewModelData.listofclip.clear();
        com.prilano.citytv.phone.ui.viewmodel.ViewModelData.listofschedule.clear();
        com.prilano.citytv.phone.ui.viewmodel.ViewModelData.location = null;
        com.prilano.citytv.phone.model.SettingsJava.settingsModelList.clear();
        com.prilano.citytv.phone.model.Spotlightjava.spotlightModelList.clear();
        com.prilano.citytv.phone.model.VideoCmsJava.listofVideoCms.clear();
        com.prilano.citytv.phone.model.BduModelJava.bduModelList.clear();
        ApplicationActivity.isThreadRunning = false;
        ApplicationActivity.analytics = null;
        try {
            java.lang.reflect.Field instance = com.prilano.citytv.phone.ui.auth.AuthenticationManager.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Launches the app and waits for its home page. */
    public static ApplicationActivity launchHome() {
        ApplicationActivity activity = launch(null).get();
        waitFor("the home page", () -> shown(activity) instanceof com.prilano.citytv.phone.ui.home.HomeFragment);
        return activity;
    }

    /** The active network, connected, of this type. */
    public static void network(int type) {
        android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        org.robolectric.Shadows.shadowOf(connectivity).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, type, 0, true, android.net.NetworkInfo.State.CONNECTED));
    }

    /**
     * The apps that the app hands intents to: a store and browser (market:, http:, https:), an
     * e-mail app (mailto:), an app that shares text, and the system chooser.
     */
    public static void installApps() {
        install("browser", Intent.ACTION_VIEW, null, "market", "http", "https");
        install("mail", Intent.ACTION_SENDTO, null, "mailto");
        install("share", Intent.ACTION_SEND, "text/plain");
        install("chooser", Intent.ACTION_CHOOSER, null);
    }

    private static void install(String name, String action, String type, String... schemes) {
        android.content.ComponentName component = new android.content.ComponentName("com.example." + name, "com.example." + name + ".Main");
        android.content.IntentFilter filter = new android.content.IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        for (String scheme : schemes) filter.addDataScheme(scheme);
        try {
            if (type != null) filter.addDataType(type);
        } catch (android.content.IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalArgumentException(e);
        }
        org.robolectric.shadows.ShadowPackageManager packageManager = org.robolectric.Shadows.shadowOf(
                org.robolectric.RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.addActivityIfNotPresent(component);
        packageManager.addIntentFilterForActivity(component, filter);
    }

    /** The video with this id in the server's data. */
    public static org.json.JSONObject video(int id) throws Exception {
        org.json.JSONArray videos = new org.json.JSONArray(new String(AppTestSupport.class.getResourceAsStream("/stubserver/videos.json").readAllBytes()));
        for (int i = 0; i < videos.length(); i++) {
            if (videos.getJSONObject(i).getInt("id") == id) return videos.getJSONObject(i);
        }
        throw new IllegalArgumentException("no video " + id);
    }

    public static Fragment shown(ApplicationActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /** Every text that the view and its children show, in tree order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
