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
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static ActivityController<ApplicationActivity> launch(Intent intent) {
        server();
        return Robolectric.buildActivity(ApplicationActivity.class, intent).setup();
    }

    /** Launches the app and waits for its home page. */
    public static ApplicationActivity launchHome() {
        ApplicationActivity activity = launch(null).get();
        waitFor("the home page", () -> shown(activity) instanceof com.prilano.citytv.phone.ui.home.HomeFragment);
        return activity;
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
