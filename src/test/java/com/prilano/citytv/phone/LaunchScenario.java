package com.prilano.citytv.phone;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Not a Surefire test (its name does not end in Test): Launcher runs it. Starts the server
 * stand-in, launches the app on it, waits for the home page, prints the texts it shows and draws
 * the window to a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchScenario {

    static {
        AppTestSupport.server();
    }

    @Test
    public void launch() throws IOException {
        ApplicationActivity activity = AppTestSupport.launchHome();
        AppTestSupport.waitFor("the home rows", () -> AppTestSupport.texts(activity.getWindow().getDecorView()).size() > 5);
        View root = activity.getWindow().getDecorView();
        for (String text : AppTestSupport.texts(root)) System.out.println("[launcher] " + text);

        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File(System.getProperty("launcher.png", "target/screenshots/home.png"));
        out.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("[launcher] wrote " + out.getAbsolutePath());
    }
}
