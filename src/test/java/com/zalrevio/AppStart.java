/*
 * Runs the app once the way a user would meet it, then prints what it shows. It starts the stub
 * server, takes the position from system properties, installs the package with one signature made
 * from the stub's certificate, and starts the launcher intent. It then runs the looper in 200 ms
 * slices, answering the first-start dialog and guide by their texts. Finally it prints the texts
 * of the top activity and of any showing dialog and writes a screenshot, and the finally block
 * stops the server even when a step fails.
 */
package com.zalrevio;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.Signature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import stubserver.StubServer;

/**
 * The README's start command: the stub server, then the app from its launcher icon; prints what the
 * screen shows once the app has run for -Dstart.seconds (default 20) and writes a screenshot. On a first
 * start it plays the user's two taps (add the located city, close the guide).
 * The package is installed as a phone holds any build that the publisher did not sign: with one signature,
 * from the certificate that the stub server makes at run time. So the app's check against repackaged builds
 * shows its dialog over the main screen; the start leaves it there.
 * Not part of the test run (surefire leaves it out unless named with -Dtest=AppStart).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        StubServer server = AppHost.startServer();
        try {
            AppHost.setLocation(Double.parseDouble(System.getProperty("start.lat", "39.90")),
                    Double.parseDouble(System.getProperty("start.lon", "116.40")));
            // The certificate under the alias "stub" in the server's key store becomes the
            // package's only signature.
            AppHost.install(new Signature(server.trustStore().getCertificate("stub").getEncoded()));
            // start, not launch: launch would install the package unsigned again and drop that
            // signature.
            Activity screen = AppHost.start(AppHost.launcherIntent());
            // A first start asks to add the located city, then shows the alarm guide once: the user taps
            // "添加" and closes the guide.
            long end = System.currentTimeMillis() + 1000L * Integer.parseInt(System.getProperty("start.seconds", "20"));
            while (System.currentTimeMillis() < end) {
                screen = AppHost.run(screen, 200);
                // When a dialog shows, its "添加" text is tapped; with no dialog, or no such text,
                // the guide's close text is tried instead. A tap that finds nothing does nothing,
                // so the loop always runs for the whole time.
                if (AppHost.dialog() == null || !AppHost.tap(screen, "添加")) {
                    AppHost.tap(screen, "点击任意处关闭");
                }
            }
            System.out.println("=== " + screen.getClass().getSimpleName() + " ===");
            for (String text : AppHost.visibleTexts(screen)) {
                System.out.println(text);
            }
            Dialog dialog = AppHost.dialog();
            if (dialog != null) {
                System.out.println("=== dialog ===");
                for (String text : AppHost.visibleTexts(dialog.getWindow().getDecorView())) {
                    System.out.println(text);
                }
            }
            // The start.screenshot property names the output file; a relative path resolves from
            // the working directory.
            File png = new File(System.getProperty("start.screenshot", "target/start-screen.png"));
            AppHost.screenshot(screen, png);
            System.out.println("=== screenshot: " + png.getAbsolutePath() + " ===");
        } finally {
            AppHost.stopServer();
        }
    }
}
