package com.prilano.citytv.phone;

import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Runs the app in its host here: Robolectric has no API outside JUnit, so this drives
 * LaunchScenario through JUnitCore (mvn -q test-compile exec:exec@launch).
 */
public final class Launcher {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Request.method(LaunchScenario.class, "launch"));
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.out.println("[launcher] " + (result.wasSuccessful() ? "OK" : "FAILED"));
        // Robolectric's main thread is not a daemon: without exit() the JVM stays up.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
