/*
 * Runs the wallpaper under Robolectric with the GL driver and GL thread shadowed, and drives it
 * through one shared host that takes text steps and draws frames on demand. Each test sends steps
 * joined by semicolons, draws a frame, then reads either the host's text description of what was
 * drawn or static fields of Executor, Renderer, GraphicLoader and MusicLoader. Settings and scene
 * state outlive a test, so @Before resets a common set and tests restore the others they change.
 */
package com.obvario.forestwaterfall.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.Color;
import com.obvario.forestwaterfall.free.loaders.GraphicLoader;
import com.obvario.forestwaterfall.free.loaders.MusicLoader;
import com.obvario.forestwaterfall.free.workers.Executor;
import com.obvario.forestwaterfall.free.workers.Renderer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import stubs.DeviceGLES20;
import stubs.DeviceGLSurfaceView;

/**
 * The wallpaper's jobs, through the service as the system starts it. The scene keeps its
 * state in statics, so the wallpaper is started once and each test sets what it needs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceGLES20.class, DeviceGLSurfaceView.class})
public class WallpaperTest {
    // Null until the first @Before, then reused by every later test in this class.
    private static WallpaperHost host;

    @Before
    public void startOnce() throws Exception {
        // Every media source reports a 3000 ms duration and a preparation delay of zero, so
        // players created by the wallpaper can prepare under Robolectric's media player shadow.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        if (host == null) host = new WallpaperHost().start();
        // Robolectric drops sensor listeners between tests; the wallpaper registers again on resume.
        run("pause; resume; rotate 0; tilt 0,0; set cbOnOffAutoTime=false; set imageList=4; set cbSetCustomScrolling=false; set cbMusic=true");
        // 150 frames are drawn after the reset, so each test starts from a scene that has already
        // run for a while with these settings.
        for (int i = 0; i < 150; i++) host.frame();
    }

    // Steps are not trimmed here, so "pause; resume" hands the host "pause" and " resume" with its
    // leading space; a trailing semicolon adds no empty step because split drops trailing empty
    // strings.
    private static void run(String steps) throws Exception {
        for (String step : steps.split(";")) host.step(step);
    }

    // A frame is drawn first, so the description reflects settings changed by the steps just run.
    private static String shown() {
        host.frame();
        return host.describe();
    }

    @Test
    public void startDrawsSkyEdgesHillsWaterfallAndMask() {
        String shown = shown();
        // The trailing space after background_4 keeps the check from matching a longer name that
        // begins with it.
        assertTrue(shown, shown.contains("background_4 ") && shown.contains("background_1_0 background_0_0 waterfall_0_0"));
        assertTrue(shown, shown.endsWith("mask_main"));
        // Sky and its eight mirrored edges, then five edges for each hill layer.
        assertTrue(shown, DeviceGLES20.drawCalls > 20);
        assertEquals(24, Executor.animWaterfall.getKeyFrames().length);
    }

    @Test
    public void backgroundFromSettingsPicksImageMaskAndNight() throws Exception {
        run("set imageList=10; set sbDarkness=8");
        String shown = shown();
        assertTrue(shown, shown.startsWith("background background_10, night"));
        assertTrue(shown, shown.contains("background_10 star_bright perseids"));
        // With sbDarkness 8 the mask's alpha reads 0.75.
        assertEquals(0.75f, Executor.sMask.getColor().a, 0.001f);
        // The background shown for many frames before is freed once another is picked.
        assertFalse(GraphicLoader.assetManager.isLoaded("gfx/background_4.jpg"));

        run("set imageList=2");
        shown = shown();
        assertTrue(shown, shown.startsWith("background background_2, day"));
        assertFalse(shown, shown.contains("star_bright"));
        assertEquals(new Color(1f, 1f, 0.2f, 0.05f), Executor.sMask.getColor());
    }

    // Fakes the local clock by replacing the default time zone, turns automatic backgrounds on,
    // draws two frames, and returns the imageList setting the wallpaper stored.
    private static String autoBackgroundAt(int hour, int minute, boolean allBackgrounds) throws Exception {
        TimeZone zone = TimeZone.getDefault();
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Offset in ms that makes local time equal hour:minute: at 10:15 UTC asking for 8:00 gives
        // (480 - 615) * 60000 = -8,100,000, a zone of UTC-2:15. Both times lie within one day, so
        // the offset stays under ±24 hours.
        int offset = ((hour * 60 + minute) - (now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE))) * 60000;
        TimeZone.setDefault(new SimpleTimeZone(offset, "test"));
        try {
            run("set cbOnOffAutoTime=true; set cbOpenedAllBackgrounds=" + allBackgrounds);
            host.frame();
            host.frame();
            return Renderer.preferences.getString("imageList");
        } finally {
            // Restored even when a step throws, so later tests see the real zone.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void automaticBackgroundFollowsTheClock() throws Exception {
        // At 8:00 the basic set gives background 0 and the full set gives 1; at 23:30 they give 11
        // and 9.
        assertEquals("0", autoBackgroundAt(8, 0, false));
        assertEquals("1", autoBackgroundAt(8, 0, true));
        assertEquals("11", autoBackgroundAt(23, 30, false));
        assertEquals("9", autoBackgroundAt(23, 30, true));
    }

    @Test
    public void sceneElementsFollowTheirSettings() throws Exception {
        run("set cbBird=true; set cbEagle=true; set cbEagle2=true; set cbTree=true; set cbRainbow=true; set cbBalloons=true;"
                + "set cbClouds=false; set cbBatterflies=false; set sbStars=2; set sbStarFall=3");
        String shown = shown();
        assertTrue(shown, shown.contains("ballon_0_0 ballon_1_0 ballon_2_0 rainbow_0 eagle_0_0 bird_0_0 background_1_0 eagle_1_0"));
        assertTrue(shown, shown.contains("tree_0"));
        assertFalse(shown, shown.contains("cloud_") || shown.contains("batterfly_"));
        // sbStars 2 yields 14 stars and sbStarFall 3 yields 15 falling stars.
        assertEquals(14, Executor.iStars);
        assertEquals(15, Executor.iStarFall);
        // @Before does not reset these settings, so they are put back here for later tests.
        run("set cbBird=false; set cbEagle=false; set cbEagle2=false; set cbTree=false; set cbRainbow=false; set cbBalloons=false;"
                + "set cbClouds=true; set cbBatterflies=true");
    }

    @Test
    public void homeScreenOffsetMovesTheCamera() throws Exception {
        run("offset -1080");
        assertEquals(768f, Renderer.camera.position.x, 0.01f);
    }

    @Test
    public void customScrollingStepsByTheChosenSpeedWithinBounds() throws Exception {
        // Expected x positions are written in scene units and scaled by this factor, e.g. 384 *
        // 1920 / 1080 ≈ 682.67.
        float factor = 1920f / 1080f;
        run("set cbSetCustomScrolling=true; set imageListScrollSpeed=2; fling left; frames 40");
        assertEquals(384 * factor, Renderer.camera.position.x, 0.01f);
        run("fling right; frames 5"); // the fling draws a frame too
        // Five frames plus the one drawn by the fling make six steps of 16: 384 - 96 = 288.
        assertEquals((384 - 6 * 16) * factor, Renderer.camera.position.x, 0.01f);
        run("frames 60");
        // Sixty more frames would pass 128, but the view stops there, so 128 is the lower bound.
        assertEquals(128 * factor, Renderer.camera.position.x, 0.01f);
        run("fling right; frames 10");
        assertEquals(128 * factor, Renderer.camera.position.x, 0.01f);

        // Dragging back toward where the fling came from steps by the speed too.
        run("set imageListScrollSpeed=0; frames 1; fling left; frames 40");
        assertEquals(192 * factor, Renderer.camera.position.x, 0.01f);
        run("pan 2000");
        // A long pan moves the view below 192 but by at most ten steps of 4, to no less than 152.
        assertTrue(Renderer.camera.position.x < 192 * factor && Renderer.camera.position.x >= (192 - 10 * 4) * factor - 0.01f);
        // A second fling past the bound while the view is still moving lets it arrive.
        run("release; set imageListScrollSpeed=2; frames 1; fling right; frames 40; fling left; fling left; frames 40");
        assertEquals(384 * factor, Renderer.camera.position.x, 0.01f);
    }

    @Test
    public void tiltIsFilteredClampedAndFollowsTheRotation() throws Exception {
        run("tilt 5,3; frames 1");
        // After one frame the reading is a tenth of the tilt (5, 3), which matches a filter that
        // starts from zero; 200 frames bring it to 5.
        assertEquals(0.5f, Executor.fGravity[0], 0.001f);
        assertEquals(0.3f, Executor.fGravity[1], 0.001f);
        run("frames 200");
        assertEquals(5f, Executor.fGravity[0], 0.01f);

        run("rotate 90; frames 200");
        // With the screen rotated 90 degrees, tilt (5, 3) comes out as (-3, 5).
        assertEquals(-3f, Executor.fGravity[0], 0.01f);
        assertEquals(5f, Executor.fGravity[1], 0.01f);
        assertEquals(256f, Renderer.camera.position.x, 0.01f);

        run("rotate 0; tilt 40,-40; frames 200");
        // A tilt of (40, -40) is held to (10, -10).
        assertEquals(10f, Executor.fGravity[0], 0.001f);
        assertEquals(-10f, Executor.fGravity[1], 0.001f);
    }

    @Test
    public void doubleTapTogglesSoundAndMusicOffStopsIt() throws Exception {
        run("doubletap");
        assertTrue(MusicLoader.mPlay.isPlaying());
        run("doubletap");
        assertFalse(MusicLoader.mPlay.isPlaying());
        // With music turned off, a double tap no longer starts playback.
        run("doubletap; set cbMusic=false; frames 1");
        assertFalse(MusicLoader.mPlay.isPlaying());
        run("doubletap");
        assertFalse(MusicLoader.mPlay.isPlaying());
    }

    @Test
    public void resumePlaysSilence() throws Exception {
        run("pause; resume");
        assertTrue(MusicLoader.mSilence.isPlaying());
    }

    @Test
    public void resizeUpdatesTheViewport() throws Exception {
        run("resize 1920 1080");
        assertEquals(1920, Renderer.viewport.getScreenWidth());
        assertEquals(1080, Renderer.viewport.getScreenHeight());
        // Restores portrait size, because the host and its viewport are shared by later tests.
        run("resize 1080 1920");
    }
}
