package com.prilano.citytv.phone;

import android.net.ConnectivityManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The app's tests run on the server stand-in, each in a process state as new.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public abstract class AppTestBase {

    static {
        // Before the application starts: it asks for its splash ad at once.
        AppTestSupport.server();
    }

    @Before
    public void resetProcess() {
        AppTestSupport.reset();
        AppTestSupport.server();
        AppTestSupport.network(ConnectivityManager.TYPE_WIFI);
    }

    @After
    public void finishActivities() {
        AppTestSupport.reset();
    }
}
