/*
 * Runs one reusable ValueAnimator over float heights on behalf of PrimaryKeyboardAnimator. Each
 * frame sets the container height, the start of an animation hides the primary keyboard, and the
 * end shows it again.
 */
package com.zenvibex.minuum.ui;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.OvershootInterpolator;

public class HeightAnimator implements Animator.AnimatorListener,
        ValueAnimator.AnimatorUpdateListener {

    final PrimaryKeyboardAnimator owner;
    ValueAnimator animator;

    public HeightAnimator(PrimaryKeyboardAnimator owner) {
        this.owner = owner;
        animator = new ValueAnimator();
        animator.addUpdateListener(this);
        animator.addListener(this);
    }

    public void animateAnticipate(long duration, float... values) {
        animateWith(new AnticipateOvershootInterpolator(), duration, values);
    }

    public void animateOvershoot(long duration, float... values) {
        animateWith(new OvershootInterpolator(), duration, values);
    }

    /**
     * Reconfigures the shared animator; if it is already running, start is not called again, so no
     * second start callback hides the keyboard.
     */
    public void animateWith(TimeInterpolator interpolator, long duration,
            float... values) {
        animator.setInterpolator(interpolator);
        animator.setFloatValues(values);
        animator.setDuration(duration);
        if (!animator.isRunning()) {
            animator.start();
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        owner.setContainerHeight((Float) animation.getAnimatedValue());
    }

    @Override
    public void onAnimationStart(Animator animation) {
        owner.hidePrimary();
    }

    /**
     * Also reached after a cancel, because the platform calls onAnimationEnd after
     * onAnimationCancel, so a cancelled animation still restores the primary keyboard.
     */
    @Override
    public void onAnimationEnd(Animator animation) {
        owner.showPrimary();
    }

    @Override
    public void onAnimationCancel(Animator animation) {}

    @Override
    public void onAnimationRepeat(Animator animation) {}

}
