package com.obvario.forestwaterfall.free;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService;
import com.badlogic.gdx.backends.android.AndroidWallpaperListener;
import com.obvario.forestwaterfall.free.template.Main;

/**
 * The wallpaper service that the system starts. It runs Main with touches (for the gestures) and
 * the accelerometer (for the tilt), and hands the home screen's offset to Main.xPixelOffset.
 */
public class LiveWallpaper extends AndroidLiveWallpaperService {
    @Override
    public void onCreateApplication() {
        super.onCreateApplication();
        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        // Without this flag, libGDX passes no touches to a live wallpaper, and the gestures never
        // reach Main.
        config.getTouchEventsForLiveWallpaper = true;
        config.useAccelerometer = true;
        config.useCompass = false;
        initialize(new WallpaperMain(), config);
    }

    public static class WallpaperMain extends Main implements AndroidWallpaperListener {
        @Override
        public void offsetChange(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
            // Only the pixel offset is kept. The fractional offsets and the steps are ignored.
            Main.xPixelOffset = xPixelOffset;
        }

        @Override
        public void previewStateChange(boolean isPreview) {
        }

        @Override
        public void iconDropped(int x, int y) {
        }
    }
}
