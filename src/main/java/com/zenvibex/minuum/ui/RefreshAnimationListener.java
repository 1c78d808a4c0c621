/*
 * Animation listener that asks the keyboard view to recompute its height when an animation ends;
 * start and repeat events are ignored.
 */
package com.zenvibex.minuum.ui;

import android.view.animation.Animation;

/* package */class RefreshAnimationListener implements Animation.AnimationListener {
    final MinuumKeyboardView keyboardView;

    RefreshAnimationListener(final MinuumKeyboardView kv) {
        keyboardView = kv;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        keyboardView.updateKeyboardHeight();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
