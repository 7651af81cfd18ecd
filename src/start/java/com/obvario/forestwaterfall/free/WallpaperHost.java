/*
 * Hosts the live wallpaper under Robolectric and plays the system's and a person's part to it.
 * start creates the service and its engine, fills in the system's engine wrapper, gives the engine
 * a 1080x1920 surface and keeps the shadowed GL view and the GL10 handle; frame then calls that
 * view's renderer directly, sending surface-created once and surface-changed whenever the view's
 * size has moved. step turns short commands into touches, offsets, sensor events, display
 * rotation, resizes and visibility changes, and describe reads the textures drawn in the last
 * frame together with the app's static fields. start must run before frame, step and describe.
 */
package com.obvario.forestwaterfall.free;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.Texture;
import com.obvario.forestwaterfall.free.loaders.GraphicLoader;
import com.obvario.forestwaterfall.free.loaders.MusicLoader;
import com.obvario.forestwaterfall.free.template.Main;
import com.obvario.forestwaterfall.free.workers.Executor;
import com.obvario.forestwaterfall.free.workers.Renderer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

import stubs.DeviceGLES20;
import stubs.DeviceGLSurfaceView;

/**
 * The system's and the person's part for the wallpaper: starts the service, gives its engine a
 * 1080x1920 surface, makes it visible, draws frames by calling the renderer as the GL thread
 * would, and sends touches, offsets, tilts and rotations. Run with the shadows DeviceGLES20 and
 * DeviceGLSurfaceView.
 */
public class WallpaperHost {
    public LiveWallpaper service;
    public WallpaperService.Engine engine;
    /**
     * One accelerometer instance, added to the sensor manager here and added again on resume when
     * none is listed.
     */
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private DeviceGLSurfaceView view;
    private GL10 gl;
    /**
     * Whether onSurfaceCreated has gone to the renderer; set by the first frame.
     */
    private boolean created;
    /**
     * Last size sent to onSurfaceChanged; starting at 0x0 makes the first frame send the real
     * size.
     */
    private int width, height;
    /**
     * Draw calls of the last frame alone, taken as the difference of DeviceGLES20's running total.
     */
    private int drawCalls;

    public WallpaperHost() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(accelerometer);
        // Every music source reports a 3000 ms duration and no preparation delay, so the app's
        // players can prepare.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    /**
     * Saves a setting into "preferences" with the type the settings screen saves it with; once the
     * scene runs, through the scene's own handle on that file.
     */
    public static void set(String key, String value) {
        // Only the exact strings true and false count as booleans; keys starting with sb are saved
        // as ints, everything else as strings. Example: sbStars=9 stores int 9, imageList=6 stores
        // string "6".
        boolean flag = value.equals("true") || value.equals("false");
        // Once the scene exists, writes go through Renderer.preferences and a flush, the handle
        // the scene reads from.
        if (Main.mainScreen != null) {
            if (flag) Renderer.preferences.putBoolean(key, Boolean.parseBoolean(value));
            else if (key.startsWith("sb")) Renderer.preferences.putInteger(key, Integer.parseInt(value));
            else Renderer.preferences.putString(key, value);
            Renderer.preferences.flush();
            return;
        }
        // Before that, the file is written directly and committed, so the service reads it when it
        // starts.
        SharedPreferences.Editor editor = RuntimeEnvironment.getApplication()
                .getSharedPreferences("preferences", Context.MODE_PRIVATE).edit();
        if (flag) editor.putBoolean(key, Boolean.parseBoolean(value));
        else if (key.startsWith("sb")) editor.putInt(key, Integer.parseInt(value));
        else editor.putString(key, value);
        editor.commit();
    }

    /** The system starts the service and shows its engine on a 1080x1920 surface. */
    public WallpaperHost start() throws Exception {
        // setupService creates the service, which runs onCreate and so onCreateApplication.
        service = Robolectric.setupService(LiveWallpaper.class);
        engine = service.onCreateEngine();
        // The system's engine wrapper; the engine only asks it whether this is a preview.
        Field unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        unsafe.setAccessible(true);
        Object wrapper = ((sun.misc.Unsafe) unsafe.get(null)).allocateInstance(
                Class.forName("android.service.wallpaper.WallpaperService$IWallpaperEngineWrapper"));
        ReflectionHelpers.setField(engine, "mIWallpaperEngine", wrapper);
        SurfaceHolder holder = engine.getSurfaceHolder();
        // The engine gets the calls in the system's order: create, surface created, then surface
        // changed with the size.
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGBX_8888, 1080, 1920);
        // frame reads the renderer, configChooser, width and height fields of this shadow of the
        // libGDX GL view.
        view = Shadow.extract(((AndroidGraphics) Gdx.graphics).getView());
        // The GL10 handle of the current EGL context, handed to the renderer as the GL thread
        // would.
        gl = (GL10) ((EGL10) EGLContext.getEGL()).eglGetCurrentContext().getGL();
        visible(true);
        return this;
    }

    private void visible(boolean visible) {
        // mReportedVisible is set first so the engine's isVisible agrees with the visibility it is
        // told.
        ReflectionHelpers.setField(engine, "mReportedVisible", visible);
        engine.onVisibilityChanged(visible);
    }

    /** One frame, as the GL thread draws it. */
    public void frame() {
        if (!created) {
            EGL10 egl = (EGL10) EGLContext.getEGL();
            view.renderer.onSurfaceCreated(gl, view.configChooser.chooseConfig(egl, egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY)));
            created = true;
        }
        // A resize changes the view's size; the next frame sends onSurfaceChanged before drawing,
        // as the GL thread does.
        if (view.width != width || view.height != height) {
            width = view.width;
            height = view.height;
            view.renderer.onSurfaceChanged(gl, width, height);
        }
        int before = DeviceGLES20.drawCalls;
        // Cleared per frame so describe names only textures from this frame.
        DeviceGLES20.drawnTextures.clear();
        view.renderer.onDrawFrame(gl);
        drawCalls = DeviceGLES20.drawCalls - before;
    }

    /** One step: set KEY=VALUE | frames N | doubletap | fling left|right | pan DX | offset PX | tilt X,Y | rotate DEG | resize W H | pause | resume */
    public void step(String step) throws Exception {
        String[] w = step.trim().split("\\s+");
        switch (w[0]) {
            case "set":
                set(w[1].substring(0, w[1].indexOf('=')), w[1].substring(w[1].indexOf('=') + 1));
                break;
            case "frames":
                // N of 0 draws no frame.
                for (int i = 0; i < Integer.parseInt(w[1]); i++) frame();
                break;
            case "doubletap":
                Thread.sleep(500); // a pause since any tap before, so these two count as one double tap
                // Taps land at the centre of the 1080x1920 surface, with a frame after each so the
                // scene takes it in.
                touch(MotionEvent.ACTION_DOWN, 540, 960);
                touch(MotionEvent.ACTION_UP, 540, 960);
                frame();
                touch(MotionEvent.ACTION_DOWN, 540, 960);
                touch(MotionEvent.ACTION_UP, 540, 960);
                frame();
                break;
            case "fling":
                // Example: left gives -1, so down at x 840, six moves of 100 px to 240, up at 240;
                // right runs from 240 to 840.
                int direction = w[1].equals("left") ? -1 : 1;
                touch(MotionEvent.ACTION_DOWN, 540 - direction * 300, 960);
                for (int i = 1; i <= 6; i++) touch(MotionEvent.ACTION_MOVE, 540 - direction * 300 + direction * 100 * i, 960);
                touch(MotionEvent.ACTION_UP, 540 + direction * 300, 960);
                frame();
                break;
            case "pan":
                // Ten moves of dx/10 each with a frame after every one, and no ACTION_UP, so the
                // finger stays down until a release step. Example: pan 200 moves to 560, 580, up
                // to 740.
                int dx = Integer.parseInt(w[1]);
                touch(MotionEvent.ACTION_DOWN, 540, 960);
                for (int i = 1; i <= 10; i++) {
                    touch(MotionEvent.ACTION_MOVE, 540 + dx * i / 10f, 960);
                    frame();
                }
                break;
            case "release":
                touch(MotionEvent.ACTION_UP, 540, 960);
                frame();
                break;
            case "offset":
                // xOffset 0.5 and step 0.25 with the argument as pixel offset; LiveWallpaper's
                // offsetChange keeps only the pixel offset.
                engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, Integer.parseInt(w[1]), 0);
                frame();
                break;
            case "tilt":
                // z is fixed at 9.8 and the event goes to the manager held by Gdx.input; no frame
                // is drawn.
                String[] xy = w[1].split(",");
                // to the sensor manager that the app registered its listener with
                shadowOf((SensorManager) ReflectionHelpers.getField(Gdx.input, "manager")).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer,
                        new float[] {Float.parseFloat(xy[0]), Float.parseFloat(xy[1]), 9.8f}).build());
                break;
            case "rotate":
                int degrees = Integer.parseInt(w[1]);
                // Anything but 90, 180 or 270 becomes ROTATION_0; nothing is redrawn until a later
                // frame.
                shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(degrees == 90 ? Surface.ROTATION_90
                        : degrees == 180 ? Surface.ROTATION_180 : degrees == 270 ? Surface.ROTATION_270 : Surface.ROTATION_0);
                break;
            case "resize":
                engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBX_8888, Integer.parseInt(w[1]), Integer.parseInt(w[2]));
                frame();
                break;
            case "pause":
                visible(false);
                break;
            case "resume":
                resume();
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + step);
        }
    }

    private long downTime;

    private void touch(int action, float x, float y) {
        // downTime comes from the latest ACTION_DOWN so all events of one gesture share it, as a
        // touch stream does.
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) downTime = now;
        engine.onTouchEvent(MotionEvent.obtain(downTime, now, action, x, y, 0));
    }

    /**
     * The system reports the engine visible from its own thread; libGDX waits there for the GL
     * thread, which draws a frame meanwhile.
     */
    private void resume() throws InterruptedException {
        // The accelerometer is added back when the list has none, so the resumed app finds a
        // sensor to register with.
        SensorManager sensors = (SensorManager) service.getSystemService(Context.SENSOR_SERVICE);
        if (sensors.getSensorList(Sensor.TYPE_ACCELEROMETER).isEmpty()) shadowOf(sensors).addSensor(accelerometer);
        // visible(true) on this thread would block it, since only this thread calls the renderer.
        Thread system = new Thread(() -> visible(true));
        system.start();
        do {
            while (system.isAlive() && system.getState() != Thread.State.WAITING) Thread.sleep(5);
            frame();
            system.join(100);
        } while (system.isAlive());
    }

    /** What the scene shows after the last frame, read from the app's state. */
    public String describe() {
        // LinkedHashSet keeps first-drawn order and drops repeats.
        Set<String> layers = new LinkedHashSet<>();
        for (int handle : DeviceGLES20.drawnTextures) {
            // Each drawn handle is matched against every loaded asset; a texture with that handle
            // is named by its path without gfx/ and the extension.
            for (String name : GraphicLoader.assetManager.getAssetNames()) {
                Object asset = GraphicLoader.assetManager.get(name);
                if (asset instanceof Texture && ((Texture) asset).getTextureObjectHandle() == handle)
                    layers.add(name.replaceAll("gfx/|\\.png|\\.jpg", ""));
            }
        }
        // The background is named from the file of Executor.tBackground without gfx/ and .jpg;
        // camera x prints to one decimal and gravity to two.
        return String.format("background %s, %s | camera x %.1f | gravity %.2f,%.2f | sound %s | %d draw calls: %s",
                GraphicLoader.assetManager.getAssetFileName(Executor.tBackground).replaceAll("gfx/|\\.jpg", ""),
                Executor.bNight ? "night" : "day", Renderer.camera.position.x, Executor.fGravity[0], Executor.fGravity[1],
                MusicLoader.mPlay.isPlaying() ? "playing" : "off", drawCalls, String.join(" ", layers));
    }
}
