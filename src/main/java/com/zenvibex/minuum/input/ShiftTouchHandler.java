/*
 * Tracks the keyboard's shift state and drives it from raw touch events on the shift key. A touch
 * down advances the state, redraws the icons and schedules a choices popup 150 ms later through
 * PopupRunnable. When the tracked pointer lifts, an open popup decides whether the new state
 * stays. Without a popup, the new state stays if the lift is near the shift button and reverts if
 * it is not. Only one pointer is tracked at a time, and caps changes from the input side are
 * mirrored into the state without being pushed back.
 */
package com.zenvibex.minuum.input;

import android.media.AudioManager;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.zenvibex.minuum.MinuumKeyboardService;
import com.zenvibex.minuum.layout.KeyboardMode;
import com.zenvibex.minuum.ui.ShiftChoicesPopup;
import com.zenvibex.minuum.ui.ShiftState;
import com.zenvibex.minuum.ui.ViewUtils;
import com.zenvibex.minuum.ui.theme.ThemeCatalog;
import com.zenvibex.prediction.CapsState;
import com.zenvibex.prediction.CapsStateListener;

public class ShiftTouchHandler implements CapsStateListener {

    private InputController inputController;
    private MinuumKeyboardService service;
    private ShiftState shiftState = ShiftState.NORMAL;
    private ShiftChoicesPopup popup;
    private Handler handler = new Handler();
    private ThemeCatalog themeCatalog;
    /**
     * Set on each accepted press so that the first ACTION_MOVE after it is skipped instead of
     * being sent to the popup; it does not mean the popup is visible.
     */
    private boolean popupShown = false;
    /**
     * One-shot flag set by armShiftLock and consumed by the next setShiftState call.
     */
    private boolean shiftPending = false;
    /**
     * Id of the pointer that pressed shift; Integer.MAX_VALUE marks that no press is in progress,
     * and every path that ends a press resets it to this.
     */
    private int activePointer = Integer.MAX_VALUE;

    private View getShiftButton() {
        return inputController.getKeyboardView().getShiftButton();
    }

    final void showPopup() {
        popup = ShiftChoicesPopup.create(inputController.getThemedContext(), themeCatalog,
                service, inputController, shiftState);
    }

    private void dismissPopup() {
        // The pending delayed show is removed first, so a press released within 150 ms never opens
        // the popup.
        handler.removeCallbacks(popupRunnable);
        if (popup != null) {
            popup.dismiss();
            popup = null;
        }
    }

    private Runnable popupRunnable = new PopupRunnable(this);

    public ShiftTouchHandler(MinuumKeyboardService service, InputController inputController, ThemeCatalog themeCatalog) {
        this.service = service;
        this.inputController = inputController;
        this.themeCatalog = themeCatalog;
    }

    private void restoreShiftState() {
        // Steps back past the next() applied on touch down; setShiftState already redraws the
        // icons, and the following update draws them again with the same arguments.
        setShiftState(shiftState.previous());
        inputController.getKeyboardView().updateShiftIcons(shiftState, false);
    }

    /**
     * Drops any popup and forgets the tracked pointer, leaving the shift state as it is.
     */
    public void cancel() {
        dismissPopup();
        activePointer = Integer.MAX_VALUE;
    }

    private void refreshShiftView() {
        ShiftState newState = shiftState;
        inputController.getKeyboardView().updateShiftIcons(newState, false);
    }

    public void resetMode() {
        setLettersMode(false);
    }

    /**
     * With force, only switches the layout to letters; otherwise it derives shift from the input
     * controller's current caps state. In both cases any press in progress is abandoned.
     */
    public void setLettersMode(boolean force) {
        if (force) {
            inputController.changeKeyboard(KeyboardMode.LETTERS);
        } else {
            setShiftState(ShiftState.fromInputState(inputController.getCapsState()));
        }
        activePointer = Integer.MAX_VALUE;
        dismissPopup();
    }

    public ShiftState getShiftState() {
        return shiftState;
    }

    /**
     * Pushes the state to both the icons and the input controller. After armShiftLock, a SHIFT
     * request becomes NORMAL; the flag is cleared whatever state is requested.
     */
    public void setShiftState(ShiftState newShiftState) {
        if (shiftPending) {
            if (newShiftState == ShiftState.SHIFT) {
                newShiftState = ShiftState.NORMAL;
            }
            shiftPending = false;
        }
        shiftState = newShiftState;
        inputController.getKeyboardView().updateShiftIcons(shiftState, false);
        inputController.setShift(shiftState.toInputState());
    }

    @Override
    public void onCapsStateChanged(CapsState newState) {
        // Assigns the field directly rather than calling setShiftState, so the change is not sent
        // back to the input controller and shiftPending is left untouched.
        shiftState = ShiftState.fromInputState(newState);
        if (inputController.getKeyboardView() != null) {
            inputController.getKeyboardView().updateShiftIcons(shiftState, false);
        }
    }

    public void setNewField(boolean newField) {
        if (newField) resetMode();
    }

    public void releaseShift() {
        dismissPopup();
    }

    public void armShiftLock() {
        shiftPending = true;
    }

    public boolean onTouchEvent(MotionEvent ev) {
        // Masking strips the pointer index bits, so multi-touch events match the plain action
        // constants.
        int action = ev.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger that lands while a shift press is tracked is ignored.
                if (activePointer == Integer.MAX_VALUE) {
                    inputController.playSoundEffect(AudioManager.FX_KEY_CLICK);
                    inputController.vibrate(1);
                    activePointer = ViewUtils.getPointerId(ev);
                    setShiftState(shiftState.next());
                    inputController.getKeyboardView().updateShiftIcons(shiftState, true);
                    handler.removeCallbacks(popupRunnable);
                    // The popup opens only if no release or cancel has removed this callback
                    // within 150 ms.
                    handler.postDelayed(popupRunnable, 150);
                    popupShown = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (popupShown) {
                    popupShown = false;
                } else {
                    if (popup != null) {
                        // findPointerIndex returns -1 when the tracked pointer is not part of this
                        // event, and then no selection is made.
                        int index = ev.findPointerIndex(activePointer);
                        if (index != -1) popup.selectAt((int) ev.getX(index), (int) ev.getY(index));
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                // Lifts of pointers other than the tracked one are ignored.
                if (ViewUtils.getPointerId(ev) == activePointer) {
                    int index = ev.findPointerIndex(activePointer);
                    int x = (int) ev.getX(index);
                    int y = (int) ev.getY(index);
                    if (popup != null) {
                        // The popup reports whether the choice at the release point keeps the new
                        // state; if it does not, the state reverts.
                        boolean retainShiftState = popup.releaseAt(x, y);
                        dismissPopup();
                        if (!retainShiftState) restoreShiftState();
                    } else {
                        dismissPopup();
                        // Without a popup, a release inside the button, with the margins 10 and 10
                        // passed to ViewUtils.isInsideBounds, keeps the advanced state and a
                        // release outside it reverts.
                        if (ViewUtils.isInsideBounds(getShiftButton(), x, y, 10, 10)) {
                            refreshShiftView();
                        } else {
                            restoreShiftState();
                        }
                    }
                    activePointer = Integer.MAX_VALUE;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (ViewUtils.getPointerId(ev) == activePointer) {
                    dismissPopup();
                    restoreShiftState();
                    activePointer = Integer.MAX_VALUE;
                }
                break;
        }
        // False is returned for every action, so the event is never reported as consumed.
        return false;

    }
}
