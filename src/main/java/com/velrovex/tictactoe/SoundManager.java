/*
 * Loads short sound clips into a SoundPool under integer keys chosen by the caller, then plays
 * them at the current music-stream volume through the system AudioManager. initSounds must run
 * first, because it creates the pool, key map and audio manager that every other method uses.
 * addSound then maps each key to the pool's load result, and dispose releases the pool and clears
 * the map.
 */
package com.velrovex.tictactoe;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class SoundManager {
    
    private SoundPool soundPool;
    private AudioManager audioManager;
    private HashMap<Integer, Integer> soundPoolMap;
    private Context context;
    
    public void initSounds(Context theContext) 
    { 
         context = theContext;
         // The pool plays at most four streams at once, on the music stream.
         soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
         soundPoolMap = new HashMap<Integer, Integer>(); 
         audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
    } 

    public void addSound(int Index,int SoundID)
    {
         soundPoolMap.put(Index, soundPool.load(context, SoundID, 1));
    }

    public void playSound(int index)
    { 
         int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
         // The index must already be registered through addSound; otherwise get returns null and
         // unboxing it throws.
         soundPool.play(soundPoolMap.get(index), streamVolume, streamVolume, 1, 0, 1f);
    }
    
    public void playLoopedSound(int index)
    { 
         int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
         // A loop count of -1 repeats the sound until it is stopped.
         soundPool.play(soundPoolMap.get(index), streamVolume, streamVolume, 1, -1, 1f);
    }
    
    public boolean isMuted() {
        // Muted here means the stream volume reads zero, which is tested separately from the mute
        // flag set by mute.
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0;
    }
    
    public void mute() {
        audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
    }

    public void unmute() {
        audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
    }
    
    public void dispose() {
        soundPool.release();
        soundPoolMap.clear();
        audioManager.unloadSoundEffects();
    }
}
