/*
 * Loads every image the scene uses through one libGDX AssetManager and exposes them as static
 * Texture and Sprite fields on Executor. load queues fixed files plus numbered cloud, balloon and
 * butterfly files whose counts come from Executor, then blocks until all are read. It fills the
 * texture fields before building sprites, because each Sprite is made from an already-set texture
 * field. dispose frees the textures through the same manager, so it must follow load.
 */
package com.obvario.forestwaterfall.free.loaders;

import com.obvario.forestwaterfall.free.workers.Executor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;

public class GraphicLoader {
    /**
     * Owns every loaded texture; each load call replaces it with a new manager.
     */
    public static AssetManager assetManager;
    
    public static void load(){
        assetManager = new AssetManager();
    	assetManager.load("gfx/background_0_0.png", Texture.class);
        assetManager.load("gfx/background_1_0.png", Texture.class);
    	assetManager.load("gfx/eagle_0_0.png", Texture.class);
        assetManager.load("gfx/eagle_1_0.png", Texture.class);
        assetManager.load("gfx/waterfall_0_0.png", Texture.class);
        assetManager.load("gfx/bird_0_0.png", Texture.class);
        assetManager.load("gfx/tree_0.png", Texture.class);
        assetManager.load("gfx/perseids.png", Texture.class);
        assetManager.load("gfx/star_bright.png", Texture.class);
        assetManager.load("gfx/rainbow_0.png", Texture.class);
        assetManager.load("gfx/mask_main.png", Texture.class);
        
        // File names are built from the index, so with a count of 3 the files are cloud_0.png to
        // cloud_2.png; these names must match the ones read in createTextures.
        for(int i = 0; i < Executor.iCloudsCount; i++)assetManager.load("gfx/cloud_"+ i + ".png", Texture.class);
        for(int i = 0; i < Executor.iBallonsCount; i++)assetManager.load("gfx/ballon_"+ i + "_0.png", Texture.class);
        for(int i = 0; i < Executor.iBatterflyCount; i++)assetManager.load("gfx/batterfly_"+ i + "_0.png", Texture.class);
        // Blocks the calling thread until every queued file is loaded, so the get calls in
        // createTextures find them.
        assetManager.finishLoading();
        createTextures();
        createSptites();
    }
    public static void createSptites(){
        Executor.sBackground_0_0 = new Sprite (Executor.tBackground_0_0);
        Executor.sBackground_1_0 = new Sprite (Executor.tBackground_1_0);
        Executor.sTree_0 = new Sprite (Executor.tTree_0);
        Executor.sBird = new Sprite (Executor.tBird);
        Executor.sEagle = new Sprite (Executor.tEagle);
        Executor.sEagle2 = new Sprite (Executor.tEagle2);
        Executor.sWaterfall = new Sprite (Executor.tWaterfall);
        Executor.sPerseids = new Sprite(Executor.tPerseids);   
        Executor.sRainbow = new Sprite(Executor.tRainbow);
        Executor.sMask = new Sprite(Executor.tMask);
        // sClouds holds twice iCloudsCount sprites: the first half in file order, then the same
        // textures in reverse order, flipped on both axes; with 3 clouds, slots 3, 4 and 5 use
        // tClouds 2, 1 and 0.
        for(int i = 0; i < Executor.iCloudsCount; i++)Executor.sClouds[i] = new Sprite(Executor.tClouds[i]);
        //fill reverse position
        for(int i = 0; i < Executor.iCloudsCount; i++)Executor.sClouds[Executor.iCloudsCount + i] = new Sprite(Executor.tClouds[Executor.iCloudsCount - 1 - i]);
        //flip the reversed copies
        for(int i = 0; i < Executor.iCloudsCount; i++)Executor.sClouds[Executor.iCloudsCount + i].setFlip(true, true);
        for(int i = 0; i < Executor.iBallonsCount; i++)Executor.sBallons[i] = new Sprite(Executor.tBallons[i]);
        for(int i = 0; i < Executor.iBatterflyCount; i++)Executor.sBatterfly[i] = new Sprite(Executor.tBatterfly[i]);   
    }
    public static void createTextures(){
        // get by path alone returns only what load queued; a name that load did not queue makes it
        // throw.
        Executor.tBackground_0_0 = assetManager.get("gfx/background_0_0.png");
        Executor.tBackground_1_0 = assetManager.get("gfx/background_1_0.png");
        Executor.tTree_0 = assetManager.get("gfx/tree_0.png");
        Executor.tBird = assetManager.get("gfx/bird_0_0.png");
        Executor.tEagle = assetManager.get("gfx/eagle_0_0.png");
        Executor.tEagle2 = assetManager.get("gfx/eagle_1_0.png");
        Executor.tWaterfall = assetManager.get("gfx/waterfall_0_0.png");
        Executor.tPerseids = assetManager.get("gfx/perseids.png"); 
        Executor.tStarBright = assetManager.get("gfx/star_bright.png");
        Executor.tRainbow = assetManager.get("gfx/rainbow_0.png");
        Executor.tMask = assetManager.get("gfx/mask_main.png");
        for(int i = 0; i < Executor.iCloudsCount; i++)Executor.tClouds[i] = assetManager.get("gfx/cloud_" + i + ".png");
        for(int i = 0; i < Executor.iBallonsCount; i++)Executor.tBallons[i] = assetManager.get("gfx/ballon_" + i + "_0.png");
        for(int i = 0; i < Executor.iBatterflyCount; i++)Executor.tBatterfly[i] = assetManager.get("gfx/batterfly_" + i + "_0.png");
    }
    public static void dispose(){
        // Frees every texture the manager loaded, so the Texture and Sprite fields on Executor
        // must not be drawn afterwards.
        assetManager.dispose();
    }
    
}
