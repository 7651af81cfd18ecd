/*
 * Draws a layered, animated sprite scene each frame and turns touch gestures into scroll and music
 * state held by an Executor. show must run first, because it creates the static batch, camera and
 * viewport and loads the graphics, music and animations that render and the owning screen then
 * use. Each render reads settings and device orientation from the Executor, places and rotates the
 * camera, and lets the Executor update sprite positions. It then draws the sprites back to front
 * in one batch. Gesture callbacks only write Executor fields, which later frames read.
 */
package com.obvario.forestwaterfall.free.workers;

import com.obvario.forestwaterfall.free.loaders.GraphicLoader;
import com.obvario.forestwaterfall.free.loaders.MusicLoader;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import java.util.Calendar;

public class Renderer implements GestureDetector.GestureListener {
    public static SpriteBatch batch;                            // Spritebatch for Screen rendering
    GestureDetector gd;                                         // Detect gestures
    public static Camera camera;
    Calendar now;
    private ShapeRenderer shapeRenderer;
    public static Viewport viewport;                            // For rendering sprites on screen
    /**
     * Not reset by this class, so it keeps growing across frames and serves as the key time for
     * looping animations.
     */
    public static float elapsedTime;                            // Variable for animation
    public static Vector3 scrollPosition = new Vector3();       // Scroll position set by the main screen
    private Executor executor;

    /**
     * Initialised when the class loads, so Gdx.app must already exist by the time Renderer is
     * first referenced.
     */
    public static final Preferences preferences = Gdx.app.getPreferences("preferences");                   // Preference manager;

    public Renderer(Executor executor){
        this.executor = executor;
    }

    public void show() {
        /* Create Spritebatch & Gesture Detector */
        batch = new SpriteBatch();
        gd = new GestureDetector(this);
        Gdx.input.setInputProcessor(gd);
        setCameraSettings();            // Camera setting here

        /* Load graphics and music */
        GraphicLoader.load();
        MusicLoader.load();

        /* Create animations */
        executor.createAnimations();
    }

    public void render(float delta) {
        // Accumulates the graphics frame time, not the delta argument, into the static animation
        // clock.
        elapsedTime += Gdx.graphics.getDeltaTime();         // Variable containing Animation Time

        /* ------ Get Settings from executor class ------ */
        executor.checkSettings();
        executor.getActualDeviceOrientation();

        /*Camera Start Position Setting*/
        if (executor.bPortrait){
            // In portrait the camera follows scrollPosition.x, shifted by gravity: with x 256,
            // fGravity[0] 2, fCameraShift -10 and factor 1 it sits at 256 - 2 * 10 = 236. It
            // stands at z 193 and looks at z 192, one unit straight ahead along -z.
            if (!executor.bSetCustomScrolling) {
                camera.position.set(scrollPosition.x - Executor.fGravity[0] * Math.abs(Executor.fCameraShift) * Executor.fOrientationFactor, 256, 193);
                camera.lookAt(scrollPosition.x - Executor.fGravity[0] * Math.abs(Executor.fCameraShift) * Executor.fOrientationFactor, 256, 192);
            } else {
                executor.setCustomScrolling();
            }
        }else{
            // Landscape ignores scrolling and fixes x at 256 times the orientation factor.
            camera.position.set(256*Executor.fOrientationFactor, 256, 193);
            camera.lookAt(256*Executor.fOrientationFactor, 256, 192);
        }

        // With 3D rotation on, the angles are 1.2 times the orientation factor and 1.5; otherwise
        // both angles are zero.
        if (executor.bSet3dRotation) {
            executor.setRotateCamera(1.2f * Executor.fOrientationFactor, 1.5f);
        } else {
            executor.setRotateCamera(0.0f * Executor.fOrientationFactor, 0.0f);
        }
        // Must follow every camera change above, because combined is only recomputed by update,
        // and the next line copies it into the batch.
        camera.update();                            // validate camera setting in each frame;
        batch.setProjectionMatrix(camera.combined);

        /* Clear the screen ------------------------------------------------------------------------ */
        Gdx.gl.glClearColor(0, 0, 0, 1);
        // Clears colour and depth, adding the coverage buffer bit only when the framebuffer uses
        // coverage sampling.
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT | (Gdx.graphics.getBufferFormat().coverageSampling ? GL20.GL_COVERAGE_BUFFER_BIT_NV : 0));
        Gdx.gl.glEnable(GL20.GL_BLEND);
        /*--------------------------------------------------------------------------------------------*/

        /* If music is disabled, stop playing */
        if (!executor.bMusic){
            // Only acts on a playing track, so a disabled music setting stops playback once
            // instead of on every frame.
            if(MusicLoader.mPlay.isPlaying()) {
                MusicLoader.mPlay.pause();
                MusicLoader.mPlay.stop();
            }
        }

        /* If any settings changed, change animations */
        executor.setAnimations();

        /* Camera setting ------------------------------------------------------------------------- */
        executor.getGravity();            // Change camera position

        executor.setBird();
        executor.setClouds();
        executor.setBallons();
        executor.setBatterfly();
        executor.setFirefly();
        // A new waterfall sprite is built each frame from the looping animation's frame at
        // elapsedTime, and it must exist before the next line positions it.
        Executor.sWaterfall = new Sprite((TextureRegion) Executor.animWaterfall.getKeyFrame(elapsedTime, true));

        executor.setSprite(Executor.sWaterfall,         88, 271, 410, 80, 2.5f, 2.5f);                       // Waterfall
        executor.setSprite(Executor.sTree_0,            60, 50, 64, 100, 0, 0);             // Tree
        executor.setSprite(Executor.sRainbow,           325, 200, 210, 170, 3.5f, 3.5f);    // Rainbow
        /*  ~~~~~~~~~~~~~~~Backgrounds~~~~~~~~~~~~~~~~ */
        executor.setSprite(Executor.sBackground_0_0,            576, 215, -32, -64, 0, 0);
        executor.setSpriteMirror(Executor.sBackground_0_0_Regions, Executor.tBackground_0_0, Executor.fBackround_0_0_sX, Executor.fBackround_0_0_sY, 576, 215, -32, -64, 0, 0);
        executor.setSprite(Executor.sBackground_1_0,          576, 400, -32, 32, 2.5f, 2.5f);
        executor.setSpriteMirror(Executor.sBackground_1_0_Regions, Executor.tBackground_1_0, Executor.fBackround_1_0_sX, Executor.fBackround_1_0_sY, 576, 400, -32, 32, 2.5f, 2.5f);
        // The inverted-parallax flag changes only the fourth number for the first-drawn layer, 160
        // versus 192.
        if (!executor.bInvertParallax){
            executor.setSprite(Executor.sBackground,       656, 400, -8, 160, 7.5f, 7.5f);
            executor.setSpriteMirror(Executor.sBackgroundRegions, Executor.tBackground, Executor.fBackround_sX, Executor.fBackround_sY, 656, 400, -8, 160, 7.5f, 7.5f);
        }
        else{
            executor.setSprite(Executor.sBackground,       656, 400, -8, 192, 7.5f, 7.5f);
            executor.setSpriteMirror(Executor.sBackgroundRegions, Executor.tBackground, Executor.fBackround_sX, Executor.fBackround_sY, 656, 400, -8, 192, 7.5f, 7.5f);
        }
        /*********************************/
        executor.setSprite(Executor.sMask,              820, 820, -160, -150, 0, 0);        // Mask
        // Tints the mask with the Executor's RGBA values after the mask is positioned.
        Executor.sMask.setColor(Executor.fMaskR,Executor.fMaskG,Executor.fMaskB,Executor.fMaskA);
        /* ------End of Camera setting ---------------------------------------------------------------*/

        /*  Check current time ------------------*/
        executor.getCurrentTime();

        /*  Rendering area ------------------------------------------------------------------------*/
        batch.begin();
        Executor.sBackground.draw(batch);
        // Assumes sBackgroundRegions holds at least eight sprites.
        for (int i = 0; i < 8; i++){
            Executor.sBackgroundRegions[i].draw(batch);
        }

        if (Executor.bNight)
            for (int i = 0; i < Executor.iStars; i++)
                Executor.sAnimStars[i].draw(batch);

        if (Executor.bNight)
            for (int i = 0; i < Executor.iStarFall; i++)
                Executor.sAnimFallStars[i].draw(batch);

        // Draws twice iCloudsCount cloud sprites, so sClouds must hold at least that many.
        if (executor.bClouds)
            for (int i = 0; i < Executor.iCloudsCount * 2; i++)
                Executor.sClouds[i].draw(batch);

        if (executor.bBalloons)
            for (int i = 0; i <  Executor.iBallonsCount; i++)       // Balloon drawing
                Executor.sBallons[i].draw(batch);

        if (!Executor.bNight) {
            if (executor.bRainbow) Executor.sRainbow.draw(batch);
        }

        if (executor.bEagle) Executor.sEagle.draw(batch);
        if (executor.bBird) Executor.sBird.draw(batch);
        // Of the middle layer's mirror regions, only indices 1, 3, 7, 0 and 6 are drawn, in that
        // order; the second eagle then sits between the middle and front layers.
        Executor.sBackground_1_0.draw(batch);
        Executor.sBackground_1_0_Regions[1].draw(batch);
        Executor.sBackground_1_0_Regions[3].draw(batch);
        Executor.sBackground_1_0_Regions[7].draw(batch);
        Executor.sBackground_1_0_Regions[0].draw(batch);
        Executor.sBackground_1_0_Regions[6].draw(batch);
        if (executor.bEagle2) Executor.sEagle2.draw(batch);
        Executor.sBackground_0_0.draw(batch);
        Executor.sBackground_0_0_Regions[1].draw(batch);
        Executor.sBackground_0_0_Regions[3].draw(batch);
        Executor.sBackground_0_0_Regions[7].draw(batch);
        Executor.sBackground_0_0_Regions[0].draw(batch);
        Executor.sBackground_0_0_Regions[6].draw(batch);
        // The waterfall and tree sit in front of every background layer.
        Executor.sWaterfall.draw(batch);
        if (executor.bTree) Executor.sTree_0.draw(batch);

        if (!Executor.bNight) {
            if (executor.bBatterfly) {
                for (int i = 0; i < Executor.iBatterflyCount; i++)       // Batterfly drawing
                    Executor.sBatterfly[i].draw(batch);
            }
        }

        // The mask covers everything drawn so far; only fireflies are drawn after it.
        Executor.sMask.draw(batch);

        if (Executor.bNight)            // Fireflies are drawn over the mask
            if (executor.bFirefly) {
                for (int i = 0; i < Executor.iFireflyCount; i++)        // Firefly drawing
                    Executor.sFirefly[i].draw(batch);
            }

        batch.end();
        /*  ----------------------------------------------------End------------ */
    }

    /* Camera Settings ------------------------------------------------------------------------*/
    public void setCameraSettings() {
        // Uses a 90-degree field of view; the StretchViewport maps a 512 by 512 world onto the
        // whole screen whatever its aspect ratio, and resize updates it.
        camera = new PerspectiveCamera(90, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());          // Create PERSPECTIVE camera
        camera.position.set(512, 256, 257);           // Starting position of camera
        camera.lookAt(512, 256, 256);                   // Where camera looking
        camera.near = 0.1f;
        camera.far = 1024;                   // Max Size
        viewport = new StretchViewport(512, 512, camera);
        viewport.apply();
        shapeRenderer = new ShapeRenderer();
        // The shape renderer's projection is copied once here, from the starting camera, and
        // render does not refresh it.
        shapeRenderer.setProjectionMatrix(camera.combined);
    }
    /* End of Camera Settings --------------------------------------------------------------------*/

    /* Gesture Detector Section ------------------------------------------------------------------*/
    @Override
    public boolean tap(float x, float y, int count, int button) {
        // A double tap starts music only when the music setting is on; every tap is reported as
        // handled.
        if (count == 2){
            if (executor.bMusic){
                MusicLoader.play();
            }
        }
        return true;
    }

    @Override
    public boolean longPress(float x, float y) {
        // Returning false leaves long press unhandled, and zoom, pinch and touchDown below do the
        // same.
        return false;
    }

    @Override
    public boolean fling(float velocityX, float velocityY, int button) {
        // Only mostly horizontal flings move the target: a rightward fling with fXnew 0 and
        // fShiftScroll 100 gives fXold 0 and fXnew -100, and a leftward one gives +100. Vertical
        // flings change nothing but are still reported as handled.
        if (Math.abs(velocityX) > Math.abs(velocityY)) {          // If swipe left to right or otherway ...
            if (velocityX > 0){                                          // To right
                executor.fXold = executor.fXnew;
                executor.fXnew -=Executor.fShiftScroll;
            }else{                                                       // To left
                executor.fXold = executor.fXnew;
                executor.fXnew +=Executor.fShiftScroll;
            }
        }
        return true;
    }

    @Override
    public boolean pan(float x, float y, float deltaX, float deltaY) {
        executor.bPanStopX = false;
        // Smooths horizontal drag exponentially: with fAlphaPan 0.8, fPanX 10 and deltaX 20 the
        // result is 8 + 4 = 12. bPanStopX stays false until panStop.
        executor.fPanX = executor.fPanX*executor.fAlphaPan + (1f - executor.fAlphaPan)*deltaX;
        return true;
    }

    @Override
    public boolean panStop(float x, float y, int pointer, int button) {
        // Signals the Executor that dragging has ended.
        executor.bPanStopX = true;
        return true;
    }

    @Override
    public boolean zoom(float initialDistance, float distance) {
        return false;
    }

    @Override
    public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {
        return false;
    }

    @Override
    public void pinchStop() {
    }

    @Override
    public boolean touchDown(float x, float y, int pointer, int button) {
        return false;
    }
    /* End of Gesture Detector Section -------------------------------------------------*/
}
