/*
 * Moves the primary keyboard container between its open and closed heights, either at once or
 * through HeightAnimator, and follows drags through clampHeight. While the height is changing, the
 * primary keyboard is hidden and the candidate overlay is shown; showPrimary swaps them back.
 * containerHeight holds the override height while the keyboard is hidden.
 */
package com.zenvibex.minuum.ui;

import android.view.View;

import com.zenvibex.minuum.AppSettings;
import com.zenvibex.minuum.DeviceUtils;
import com.zenvibex.minuum.input.InputController;

public class PrimaryKeyboardAnimator {

    InputController keyboard;
    MinuumKeyboardView keyboardView;
    PrimaryKeyboardView primaryKeyboard;
    View candidateOverlay;
    float containerHeight;
    boolean hidden;
    /**
     * A copy of the animation setting; refreshAnimated reads it again.
     */
    boolean animated;

    HeightAnimator heightAnimator;

    public PrimaryKeyboardAnimator(InputController keyboard) {
        this.keyboard = keyboard;
        this.keyboardView = keyboard.getKeyboardView();
        this.primaryKeyboard = keyboardView.getPrimaryKeyboardView();
        this.candidateOverlay = keyboardView.getCandidateModeSwitchOverlay();
        this.animated = AppSettings.isEnableAnimation();

        this.heightAnimator = new HeightAnimator(this);
    }

    public void transitionPrimary(boolean moveDown, boolean animate,
            boolean validSwipe) {
        // The duration scales with the share of the travel still left: open 400, closed 200 and
        // current 300 give a delta of 0.5 and 150 ms. A valid swipe overshoots the target;
        // otherwise the motion anticipates first.
        if (animated && animate) {
            float oldHeight = getContainerHeight(moveDown == false ? true
                    : false);
            float closedHeight = primaryKeyboard.getKeyboardHeight(moveDown == false ? true
                    : false);
            float openHeight = primaryKeyboard.getKeyboardHeight(moveDown);
            float delta = Math.abs((openHeight - oldHeight)
                    / (openHeight - closedHeight));

            if (validSwipe) {
                heightAnimator.animateOvershoot((long) (delta * 300),
                        oldHeight, openHeight);
            } else {
                heightAnimator
                        .animateAnticipate((long) (delta * 300), oldHeight,
                                openHeight);
            }
        } else {
            setContainerHeight(primaryKeyboard.getKeyboardHeight(moveDown));
            showPrimary();
        }
    }

    /**
     * Once the keyboard is hidden, repeated calls leave the views alone; hidden is set either way.
     */
    public void hidePrimary() {
        if (!hidden) {
            primaryKeyboard.setVisibility(View.GONE);
            if (animated) {
                fadeIn(candidateOverlay, 100);
            } else {
                candidateOverlay.setVisibility(View.VISIBLE);
            }
        }
        hidden = true;
    }

    public void showPrimary() {
        if (hidden) {
            if (animated) {
                fadeIn(primaryKeyboard, 100);
                fadeOut(candidateOverlay, 100, View.GONE);
            } else {
                primaryKeyboard.setVisibility(View.VISIBLE);
                candidateOverlay.setVisibility(View.GONE);
            }
        }
        // -1 marks no override height, and getContainerHeight ignores the value while the keyboard
        // is not hidden.
        containerHeight = -1;
        hidden = false;
    }

    public void setContainerHeight(float height) {
        containerHeight = height;
        keyboardView.setPrimaryKeyboardContainerHeight(containerHeight);
    }

    public void setDragOffset(float offset) {
        setContainerHeight(clampHeight(offset));
    }

    public float getContainerHeight(boolean isOpen) {
        return hidden ? containerHeight : primaryKeyboard
                .getKeyboardHeight(isOpen);
    }

    /**
     * With increasing true, the bottom row's measured height is subtracted from the closed-state
     * height; otherwise it is added to the open-state height. While hidden, the override height is
     * the base, so hidden at 300 with a 48 px row and increasing gives 252.
     */
    public void adjustByBottomRow(boolean increasing) {
        int bottomHeight = keyboardView.getBottomRow().getMeasuredHeight();
        float newHeight = getContainerHeight(!increasing)
                + (increasing ? -bottomHeight : bottomHeight);
        setContainerHeight(newHeight);
    }

    /**
     * The offset is taken off the default keyboard height and the bottom extension, kept between
     * the min and max heights with damping beyond them, then reduced by the base keyboard height
     * of the current mode.
     */
    public float clampHeight(float newHeight) {
        int initialHeight = DeviceUtils.getKeyboardHeightDefault(keyboardView);
        int maxHeight = keyboardView.getKeyboardHeightFor(true, true);
        int minHeight = keyboardView.getKeyboardHeightFor(false, true);

        float diff = initialHeight - newHeight
                - keyboardView.getBottomExtensionView().getHeight();

        // Past either limit the height only follows the drag with damping
        if (diff > maxHeight) {
            newHeight = maxHeight + dampen(diff - maxHeight);
        } else if (diff < minHeight) {
            newHeight = minHeight - dampen(minHeight - diff);
        } else {
            newHeight = diff;
        }
        newHeight -= keyboardView.getKeyboardHeightFor(keyboard.isTwoDimensional(),
                false);

        return newHeight;
    }

    /**
     * Logarithmic easing of 50 times ln((val+50)/50): 50 px past a limit moves about 35 px, and
     * the result is capped at 200 once val reaches about 2680.
     */
    public static float dampen(float val) {
        float damped = (float) (50 * Math.log(val + 50) - 50 * Math.log(50));
        return damped > 200 ? 200 : damped;
    }

    // Animations
    public static void fadeIn(View view, int duration) {
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        // Clearing the listener stops a HideOnAnimationEnd left by an earlier fadeOut on the same
        // view from hiding it when this fade ends.
        view.animate().alpha(1f).setDuration(duration).setListener(null);
    }

    public static void fadeOut(View view, int duration, int visibility) {
        view.animate().alpha(0f).setDuration(duration)
                .setListener(new HideOnAnimationEnd(view, visibility));
    }

    public void refreshAnimated() {
        animated = AppSettings.isEnableAnimation();
    }

    // Before a 1D/2D switch while the spacebar row is off: the bottom row comes (2D) or goes (1D)
    public void setTargetMode(boolean is2D) {
        adjustByBottomRow(is2D);
    }

    /**
     * Resets the flags without touching view visibility or height.
     */
    public void resetState() {
        hidden = false;
        containerHeight = -1;
    }
}
