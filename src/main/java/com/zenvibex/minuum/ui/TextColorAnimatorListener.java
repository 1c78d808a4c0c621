/*
 * Animator listener that raises the saturation and brightness of a shared HSV colour from the
 * given minimums toward 1 as the animated value goes from 0 to 1. It applies the result to both
 * the language label and the space button text.
 */
package com.zenvibex.minuum.ui;

import android.animation.ValueAnimator;
import android.graphics.Color;

class TextColorAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    final MinuumKeyboardView keyboardView;
    private final float[] hsv;
    private final float minSaturation;
    private final float minBrightness;

    TextColorAnimatorListener(MinuumKeyboardView kv,
            float[] h, float ms, float mb) {
        keyboardView = kv;
        hsv = h;
        minSaturation = ms;
        minBrightness = mb;
    }

    @Override
    public void onAnimationUpdate(final ValueAnimator valueAnimator) {
        // The animated value must be a Float, as from a float animator; any other type fails this
        // cast.
        final float p = (Float) valueAnimator.getAnimatedValue();
        // This is linear interpolation: a minimum of 0.2 at p = 0.5 gives 0.6. The hue is
        // untouched, and because the stored array is the caller's own array, the caller sees these
        // writes too.
        hsv[1] = minSaturation + p * (1f - minSaturation);
        hsv[2] = minBrightness + p * (1f - minBrightness);

        keyboardView.languageLabel.setTextColor(Color.HSVToColor(hsv));
        keyboardView.spaceButton.setTextColor(Color.HSVToColor(hsv));
    }
}
