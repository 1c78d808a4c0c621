/*
 * Animation listener that applies a stored visibility when the animation ends, letting fadeOut
 * leave a transparent view hidden, for example as View.GONE.
 */
package com.zenvibex.minuum.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class HideOnAnimationEnd extends AnimatorListenerAdapter {

    private final View target;
    private final int visibility;

    HideOnAnimationEnd(View target, int visibility) {
        this.target = target;
        this.visibility = visibility;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        target.setVisibility(visibility);
    }
}
