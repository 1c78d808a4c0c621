/*
 * Plays keyboard click sounds from a SoundPool loaded with four clips, picking the clip by
 * AudioManager key-press effect code. The pool is created and filled in the constructor, played on
 * each key, and freed by release.
 */
package com.zenvibex.minuum.sound;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.zenvibex.minuum.AppSettings;

public class SoundPoolPlayer implements SoundPlayer {
    SoundPool soundPool;
    /**
     * Sample ids returned by SoundPool.load, one per key kind. They are valid only within
     * soundPool.
     */
    int defaultSoundId;
    int spaceSoundId;
    int deleteSoundId;
    int enterSoundId;

    @SuppressLint("NewApi")
    public SoundPoolPlayer(Context context, int defaultSoundId, int spaceSoundId, int deleteSoundId, int enterSoundId){
        // From Lollipop the pool is built with sonification audio attributes, while older versions
        // use the legacy constructor on the system stream. Both allow up to 10 simultaneous
        // streams.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes.Builder audioAttributesBuilder = new AudioAttributes.Builder();
            audioAttributesBuilder.setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION);
            audioAttributesBuilder.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION);
            SoundPool.Builder soundPoolBuilder = new SoundPool.Builder();
            soundPoolBuilder.setMaxStreams(10);
            soundPoolBuilder.setAudioAttributes(audioAttributesBuilder.build());
            this.soundPool = soundPoolBuilder.build();
        } else {
            this.soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 0);
        }

        // load is asynchronous, so a play right after construction may be silent until that clip
        // has finished loading.
        this.defaultSoundId = this.soundPool.load(context, defaultSoundId, 1);
        this.spaceSoundId = this.soundPool.load(context, spaceSoundId, 1);
        this.deleteSoundId = this.soundPool.load(context, deleteSoundId, 1);
        this.enterSoundId = this.soundPool.load(context, enterSoundId, 1);
    }

    @Override
    public void play(int keyEvent, float volume) {
        // The volume comes from the sound feedback setting and applies to both channels. Each play
        // uses priority 0, no looping and a normal rate of 1.0.
        float theVolume = AppSettings.getSoundFeedback();
        switch (keyEvent) {
            case AudioManager.FX_KEYPRESS_SPACEBAR:
                this.soundPool.play(this.spaceSoundId, theVolume, theVolume, 0, 0, 1.0f);
                break;
            case AudioManager.FX_KEYPRESS_DELETE:
                this.soundPool.play(this.deleteSoundId, theVolume, theVolume, 0, 0, 1.0f);
                break;
            case AudioManager.FX_KEYPRESS_RETURN:
                this.soundPool.play(this.enterSoundId, theVolume, theVolume, 0, 0, 1.0f);
                break;
            // Any other key code, including letters, uses the default clip.
            default:
                this.soundPool.play(this.defaultSoundId, theVolume, theVolume, 0, 0, 1.0f);
        }
    }

    @Override
    public void release(){
        this.soundPool.release();
    }
}
