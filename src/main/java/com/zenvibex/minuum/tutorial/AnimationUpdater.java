/*
 * Copies each animated integer value into the view's angle field and invalidates the view, so the
 * next draw uses the new angle.
 */
package com.zenvibex.minuum.tutorial;

import android.animation.ValueAnimator;

class AnimationUpdater implements ValueAnimator.AnimatorUpdateListener {

    final AnimationView view;

    AnimationUpdater(AnimationView view) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // The cast only works if the animator produces Integer values, such as one built with
        // ValueAnimator.ofInt.
        view.angle = (Integer) valueAnimator.getAnimatedValue();
        view.invalidate();
    }
}
