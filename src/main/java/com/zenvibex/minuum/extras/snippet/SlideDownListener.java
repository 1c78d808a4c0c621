/*
 * Per-frame update for the closing slide: each animated value becomes the popup's y position, and
 * the top bar is hidden once the popup has moved down to the threshold.
 */
package com.zenvibex.minuum.extras.snippet;

import android.animation.ValueAnimator;
import android.widget.PopupWindow;

import com.zenvibex.minuum.ui.MinuumKeyboardView;

class SlideDownListener implements ValueAnimator.AnimatorUpdateListener {
    final SnippetPopupController owner;
    private final int targetY;
    private final SnippetExpandedView expandedView;
    private final PopupWindow popupWindow;
    private final MinuumKeyboardView keyboardView;
    private final int xOffset;
    SlideDownListener(SnippetPopupController owner, int top, SnippetExpandedView expandedViewCopy, PopupWindow popupWindowCopy, MinuumKeyboardView keyboardView, int xOffset) {
        this.owner = owner;
        targetY = top;
        this.expandedView = expandedViewCopy;
        this.popupWindow = popupWindowCopy;
        this.keyboardView = keyboardView;
        this.xOffset = xOffset;
    }

    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        int animVal = (Integer)valueAnimator.getAnimatedValue();
        // Values grow as the popup moves down, so hideTopBar runs on every frame from reaching
        // targetY until the end.
        if(animVal >= targetY){
            expandedView.hideTopBar();
        }

        // Passing -1 for width and height keeps the popup's current size; x is the keyboard view's
        // left edge plus the inset x offset.
        popupWindow.update(keyboardView.getLeft() + xOffset, animVal, -1, -1);
    }
}
