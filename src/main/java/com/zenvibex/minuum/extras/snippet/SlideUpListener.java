/*
 * Per-frame update for the opening slide: moves the popup to each animated y value and shows the
 * top bar once the popup has risen to the threshold.
 */
package com.zenvibex.minuum.extras.snippet;

import android.animation.ValueAnimator;
import android.widget.PopupWindow;

import com.zenvibex.minuum.ui.MinuumKeyboardView;

class SlideUpListener implements ValueAnimator.AnimatorUpdateListener
{
    final SnippetPopupController owner;
    private final int targetY;
    private final SnippetExpandedView expandedView;
    private final PopupWindow popupWindow;
    private final MinuumKeyboardView keyboardView;
    SlideUpListener(SnippetPopupController owner, int top, SnippetExpandedView expandedViewCopy1, PopupWindow popupWindowCopy1, MinuumKeyboardView keyboardView) {
        this.owner = owner;
        targetY = top;
        this.expandedView = expandedViewCopy1;
        this.popupWindow = popupWindowCopy1;
        this.keyboardView = keyboardView;
    }
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        int animVal = (Integer)valueAnimator.getAnimatedValue();
        // Values shrink as the popup rises, so showTopBar runs on every frame at or above targetY.
        if(animVal <= targetY){
            expandedView.showTopBar();
        }
        // Unlike the closing slide, x comes from the keyboard's visible left; -1 keeps the popup's
        // current size.
        popupWindow.update(keyboardView.getVisibleLeft(), animVal, -1, -1);
    }
}
