/*
 * Adapts the libGDX Screen lifecycle to a Renderer: the constructor builds one Executor and hands
 * it to the Renderer, show and render forward to it, and render first turns Main.xPixelOffset into
 * the shared static scroll position. Resize, resume and dispose act directly on the static state
 * of the Renderer, Executor and loaders.
 */
package com.obvario.forestwaterfall.free.screens;

import com.obvario.forestwaterfall.free.loaders.GraphicLoader;
import com.obvario.forestwaterfall.free.loaders.MusicLoader;
import com.obvario.forestwaterfall.free.template.Main;
import com.obvario.forestwaterfall.free.workers.Executor;
import com.obvario.forestwaterfall.free.workers.Renderer;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;

public class WallpaperScreen implements Screen {
    private final Executor executor;
    private final Renderer renderer;

    public WallpaperScreen() {
        executor = new Executor();
        renderer = new Renderer(executor);
    }

    @Override
    public void show() {
        renderer.show();
    }

    @Override
    public void render(float delta) {
        if (Main.mainScreen != null)
            Renderer.scrollPosition.set(-Main.xPixelOffset * 512f / Gdx.graphics.getWidth() + 256f, 256, 0);
        renderer.render(delta);
    }

    @Override
    public void resize(int width, int height) {
        /* set size of viewport */
        Renderer.viewport.update(width, height);
        Renderer.camera.position.set(Renderer.camera.viewportWidth / 2f, Renderer.camera.viewportHeight / 2f, 0);
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
        MusicLoader.PlaySilence();
    }

    @Override
    public void hide() {

    }

    @Override
    public void dispose() {
        Renderer.batch.dispose();
        Executor.dispose();
        GraphicLoader.dispose();
        MusicLoader.dispose();
    }
}
