package com.zenvibex.minuum.tutorial;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/** Clears the released icons once the repeating animation is stopped. */
class AnimatorEndListener extends AnimatorListenerAdapter {

    final AnimationView view;

    AnimatorEndListener(AnimationView view) {
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        view.decors.clear();
        view.invalidate();
    }
}
