/*
 * Holds a looping waterfall track that play toggles and a silence track that PlaySilence rebuilds
 * and starts; load must run first.
 */
package com.obvario.forestwaterfall.free.loaders;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;

public class MusicLoader {
    public static boolean bMusicPlayed;
    public static boolean bMusicOn = true;
    public static Music mPlay, mSilence;
    
    public static void load(){
        mPlay = Gdx.audio.newMusic(Gdx.files.internal("mfx/waterfall.ogg"));
        mPlay.setLooping(true);
        mSilence = Gdx.audio.newMusic(Gdx.files.internal("mfx/silence.mp3"));
    }
    public static void play(){
        
        // Each call flips the state: a playing track is stopped and a stopped one starts; with
        // bMusicOn false it does nothing.
        if(bMusicOn){    
            if(mPlay.isPlaying()){mPlay.pause(); mPlay.stop();}
            else mPlay.play();
        }
    }
    public static void PlaySilence(){
        mSilence.dispose();
        mSilence = Gdx.audio.newMusic(Gdx.files.internal("mfx/silence.mp3"));
        mSilence.play();
    }
    public static void dispose(){
        mPlay.dispose();
        mSilence.dispose();
    }
}
