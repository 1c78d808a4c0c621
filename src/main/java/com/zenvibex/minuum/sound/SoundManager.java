/*
 * Keeps one shared SoundPlayer for the sound set named in settings and rebuilds it whenever that
 * setting changes.
 */
package com.zenvibex.minuum.sound;

import android.content.Context;

import com.zenvibex.minuum.AppSettings;
import com.zenvibex.minuumfree.R;

public class SoundManager {
	
	/**
	 * The cached player and the set name it was built for, read and replaced only inside the
	 * synchronized getSound.
	 */
	static SoundPlayer currentSound;
	static String currentName;

	/**
	 * Maps a set name to its four raw clips (default, space, delete, enter). Any name other than
	 * softpop or taptap gets the pockpock set, and each call builds a new, uncached player.
	 */
	public static SoundPlayer createSound(Context context, String soundFile){
		if(soundFile.equals("softpop")){
			return new SoundPoolPlayer(context, R.raw.softpop, R.raw.softpopspace, R.raw.softpopdelete, R.raw.softpopenter);
		} else if(soundFile.equals("taptap")){
			return new SoundPoolPlayer(context, R.raw.taptap, R.raw.tapspace, R.raw.tapdelete, R.raw.tapenter);
		} else {
			return new SoundPoolPlayer(context, R.raw.pockpock, R.raw.pockpockspace, R.raw.pockpockdelete, R.raw.pockpockenter);
		}
	}

	public static synchronized SoundPlayer getSound(Context c){
        String soundFile = AppSettings.getSoundSet();
        if(currentSound == null || !currentName.equals(soundFile)){
            // The old pool is released before it is replaced, so its loaded samples are freed.
            if(currentSound != null){
                currentSound.release();
            }
            currentName = soundFile;
            currentSound = createSound(c, AppSettings.getSoundSet());
            return currentSound;
        } else return currentSound;
    }
}
