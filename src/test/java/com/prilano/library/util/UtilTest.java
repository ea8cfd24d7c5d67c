/*
 * Exercises the util helpers under Robolectric. The store intent is null until AppTestSupport
 * installs apps; after that, the store, mail and share intents each target an installed app. Logs
 * accepts null parts. Networks reports no network when the active network info is null. Numbers
 * returns an optional integer.
 */
package com.prilano.library.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.prilano.citytv.phone.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void theStoreMailAndShareIntentsGoToTheAppsThatTakeThem() {
        // Before installApps, the store intent is null, so callers must handle there being no app
        // to take it.
        assertNull(Intents.playStore(context, Intents.PlayStorePlace.APP_PAGE, "com.other"));
        AppTestSupport.installApps();

        Intent store = Intents.playStore(context, Intents.PlayStorePlace.APP_PAGE, "com.other");
        assertEquals("https://play.google.com/store/apps/details?id=com.other", store.getDataString());

        // The body goes in with a <br> tag and comes out in the targeted intent's text as a
        // newline.
        Intent mail = Intents.emailChooser(context, "Send", "Subject", "line 1<br>line 2", new String[]{"help@example.com"}, null);
        // Each chooser wraps the app-specific intent in EXTRA_INTENT, and that inner intent's
        // package names the installed app.
        Intent mailApp = mail.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.example.mail", mailApp.getPackage());
        assertEquals("line 1\nline 2", mailApp.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());

        Intent share = Intents.socialChooser(context, "Share", "Watch", "Now");
        Intent shareApp = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.example.share", shareApp.getPackage());
        assertEquals("Now", shareApp.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void logsTakeNullTextsAndNetworksReportOffline() {
        Logs.w("a", null, "b");
        Logs.i(null, null);
        Logs.printStackTrace(new IllegalStateException("x"));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        // The three calls log three entries, so the w entry is third from last. Its null part
        // prints as "null", with the parts joined by spaces.
        assertEquals("a null b", logs.get(logs.size() - 3).msg);

        // Setting the active network info to null simulates being offline. hasNetwork then answers
        // null rather than false.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertNull(Networks.hasNetwork(context));
        assertFalse(Networks.isWifi(context));
        assertFalse(Networks.isMobile(context));
    }

    @Test
    public void numbersParseIntegersOrNothing() {
        // Surrounding spaces are trimmed away, while a decimal such as "1.5" or a null input
        // yields an empty result.
        assertEquals(Integer.valueOf(12), Numbers.parseInteger(" 12 ").get());
        assertFalse(Numbers.parseInteger("1.5").isPresent());
        assertFalse(Numbers.parseInteger(null).isPresent());
    }
}
