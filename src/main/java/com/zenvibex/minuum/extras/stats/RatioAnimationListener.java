/*
 * Feeds each frame of StatsExtra's ratio animation into its animatedRatio field and re-renders, so
 * the bar, the bubble and the bubble's position follow the animated value.
 */
package com.zenvibex.minuum.extras.stats;

import android.animation.ValueAnimator;

class RatioAnimationListener implements ValueAnimator.AnimatorUpdateListener{
    final StatsExtra owner;

    RatioAnimationListener (StatsExtra owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationUpdate (ValueAnimator animator) {
        owner.animatedRatio = (Float) animator.getAnimatedValue();
        owner.rerender();
    }
}
