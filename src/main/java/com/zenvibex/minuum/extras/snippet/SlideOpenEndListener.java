/*
 * When the opening slide animation finishes, the controller attaches the popup to the keyboard, so
 * attaching waits until the slide has ended.
 */
package com.zenvibex.minuum.extras.snippet;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class SlideOpenEndListener extends AnimatorListenerAdapter {
    final SnippetPopupController owner;

    SlideOpenEndListener(SnippetPopupController owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        owner.attachToKeyboard();
    }
}
