/*
 * Touch handler for the space bar. While the tutorial enables it, every event goes to the keyboard
 * view's handleTouchDown together with the spacebar key-press sound effect constant.
 */
package com.zenvibex.minuum.ui;

import android.media.AudioManager;
import android.view.MotionEvent;
import android.view.View;

import com.zenvibex.minuum.tutorial.KeyEnabledController;
import com.zenvibex.minuum.tutorial.TutorialKey;

/**
 * spacebarTouchListener
 * ------
 * Passes touch events to the keyboard view as spacebar touches while it is enabled
 */
/* package */class SpacebarTouchListener implements View.OnTouchListener {
    final MinuumKeyboardView keyboardView;
    private final KeyEnabledController tutorial;

    SpacebarTouchListener(final MinuumKeyboardView kv,
            final KeyEnabledController tc) {
        keyboardView = kv;
        tutorial = tc;
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent motionEvent) {
        // Every action type is passed on, not just ACTION_DOWN; when the key is disabled, nothing
        // is forwarded.
        if (tutorial.isEnabled(TutorialKey.BUTTON_SPACEBAR)) {
            keyboardView
                    .handleTouchDown(motionEvent, AudioManager.FX_KEYPRESS_SPACEBAR);
        }

        // Returning false even after handling leaves the event to the view's own touch and click
        // processing.
        return false;
    }
}
