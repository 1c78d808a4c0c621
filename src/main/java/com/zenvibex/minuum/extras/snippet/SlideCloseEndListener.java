/*
 * When the closing slide animation finishes, the controller's dismiss(true) runs, so the popup is
 * removed only after the slide.
 */
package com.zenvibex.minuum.extras.snippet;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class SlideCloseEndListener extends AnimatorListenerAdapter {
    final SnippetPopupController owner;

    SlideCloseEndListener(SnippetPopupController owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        owner.dismiss(true);
    }
}
