package com.obvario.forestwaterfall.free;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import stubs.DeviceGLES20;
import stubs.DeviceGLSurfaceView;

/**
 * The start: runs the app in Robolectric, the Android host, and plays the person's and the
 * system's part from the arguments, settings screen first, then the wallpaper:
 *   mvn -q test -Dtest=Start -Dsettings="tap cbBird; press Open" -Dwallpaper="frames 2"
 * Steps are separated by ';'. After each step it prints what is shown and saves a screenshot of
 * the settings screen under target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {DeviceGLES20.class, DeviceGLSurfaceView.class})
public class Start {
    @Test
    public void run() throws Exception {
        String settings = System.getProperty("settings", "").trim();
        // A missing or empty property skips that part. Both parts can run in one call.
        if (!settings.isEmpty()) {
            SettingsHost host = new SettingsHost().open();
            System.out.println("== open\n" + host.describe());
            host.screenshot(new File("target/start/settings-00.png"));
            int n = 0;
            // Blank pieces, such as those left by a trailing ';', are skipped and use no
            // screenshot number.
            for (String step : settings.split(";")) {
                if (step.isBlank()) continue;
                host.step(step);
                System.out.println("== " + step.trim() + "\n" + host.describe());
                // Screenshots after steps are numbered from 01; settings-00 is the freshly opened
                // screen.
                host.screenshot(new File(String.format("target/start/settings-%02d.png", ++n)));
            }
        }
        String wallpaper = System.getProperty("wallpaper", "").trim();
        if (!wallpaper.isEmpty()) {
            WallpaperHost host = new WallpaperHost().start();
            // One frame is drawn before any step, so describe already has layers to report.
            host.frame();
            System.out.println("== start, first frame: " + host.describe());
            for (String step : wallpaper.split(";")) {
                if (step.isBlank()) continue;
                host.step(step);
                System.out.println("== " + step.trim() + ": " + host.describe());
            }
        }
    }
}
