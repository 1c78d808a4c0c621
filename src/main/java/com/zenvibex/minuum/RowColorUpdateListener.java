/*
 * Applies each frame's animated color, an ARGB Integer from the animator, to the row view's
 * background, producing a smooth color fade.
 */
package com.zenvibex.minuum;

import android.animation.ValueAnimator;
import android.view.View;

class RowColorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final HighlightRowRunnable parent;
    private final View view;

    RowColorUpdateListener(HighlightRowRunnable parent, View view) {
        this.parent = parent;
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        view.setBackgroundColor((Integer) animator.getAnimatedValue());
    }
}
