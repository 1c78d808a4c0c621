/*
 * A key-click player plays a clip for a key event and later releases its resources.
 */
package com.zenvibex.minuum.sound;

public interface SoundPlayer {
	void play(int keyEvent, float myVolume);
	void release();
}
