/*
 * Animation listener that, when an animation ends, recomputes the keyboard view's height and then
 * sets the candidates bar container to the visibility given at construction.
 */
package com.zenvibex.minuum.ui;

import android.view.animation.Animation;

class VisibilityAnimationListener implements Animation.AnimationListener {
    final MinuumKeyboardView keyboardView;
    private final int visibility;

    VisibilityAnimationListener(MinuumKeyboardView kv,
            int v) {
        keyboardView = kv;
        visibility = v;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        keyboardView.updateKeyboardHeight();
        keyboardView.candidatesBarContainer.setVisibility(visibility);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
