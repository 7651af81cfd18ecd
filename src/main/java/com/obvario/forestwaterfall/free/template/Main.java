/*
 * Game entry point that creates the WallpaperScreen once, keeping it in a static so a repeated
 * create reuses it, and disposes it before the Game itself.
 */
package com.obvario.forestwaterfall.free.template;

import com.obvario.forestwaterfall.free.screens.WallpaperScreen;
import com.badlogic.gdx.Game;

public class Main extends Game {
    public static WallpaperScreen mainScreen;
    public static float xPixelOffset;

    @Override
    public void create() {
        if (mainScreen == null)
            mainScreen = new WallpaperScreen();
        setScreen(mainScreen);
    }

    @Override
    public void dispose() {
        if (mainScreen != null)
            mainScreen.dispose();
        super.dispose();
    }
}
