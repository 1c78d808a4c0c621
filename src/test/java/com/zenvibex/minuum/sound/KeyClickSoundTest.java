/*
 * Chooses the taptap sound set and starts the keyboard service as a host would. It then presses
 * the space button with a single ACTION_DOWN and inspects, through its Robolectric shadow, the
 * SoundPool behind the player that SoundManager returns. The press must play the set's space
 * sound, not its ordinary tap sound.
 */
package com.zenvibex.minuum.sound;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.zenvibex.minuum.AppPreference;
import com.zenvibex.minuum.HostedKeyboard;
import com.zenvibex.minuum.MinuumKeyboardService;
import com.zenvibex.minuumfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;

/** A key press on the started keyboard plays the click of the sound set chosen in the settings. */
@RunWith(RobolectricTestRunner.class)
public class KeyClickSoundTest {

    @Test
    public void spacePlaysTheChosenSetsSpaceClick() {
        AppPreference.SOUND_SET_SELECT.setValue("taptap");
        MinuumKeyboardService service = HostedKeyboard.onNewField().service;
        service.onWindowShown();
        // Runs the work that showing the window posted, so the keyboard view exists before it is
        // touched.
        shadowOf(Looper.getMainLooper()).idle();

        long now = SystemClock.uptimeMillis();
        service.getInputController().getKeyboardView().getSpaceButton()
                .dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));

        // The player is cast to SoundPoolPlayer to reach its pool and check which raw resources
        // were played.
        ShadowSoundPool sounds = shadowOf(((SoundPoolPlayer) SoundManager.getSound(service)).soundPool);
        assertTrue(sounds.wasResourcePlayed(R.raw.tapspace));
        assertFalse(sounds.wasResourcePlayed(R.raw.taptap));
    }
}
