package com.zenvibex.minuum.input;

import android.view.MotionEvent;

import com.zenvibex.minuum.MinuumKeyboardService;

/**
 * Delete key handler. Its look never changes, so show and the setters do nothing.
 */
public class DeleteKeyHandler implements TouchHandler {
    private DeleteRepeater repeater;

    public DeleteKeyHandler(MinuumKeyboardService ims) {
        repeater = new DeleteRepeater(ims);
    }

    /**
     * Holding the key starts repeated deletion, and lifting a pointer stops it.
     */
    public boolean handleTouch(MotionEvent me) {

        if ((me.getActionMasked() == MotionEvent.ACTION_DOWN) ||
                (me.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN)) {
            repeater.startRepeat();
        } else if (me.getActionMasked() == MotionEvent.ACTION_UP ||
                (me.getActionMasked() == MotionEvent.ACTION_POINTER_UP)) {
            repeater.stopRepeat();
        }
        return false; // tell the system we don't care for the touch
    }

    @Override
    public void setIconResource(int layoutId) {
        // this button is static
    }

    @Override
    public void setLabel(String label) {
        // this button is static
    }

    @Override
    public void setLayout(int layoutId) {
        // this button is static
    }

    @Override
    public void show() {
        // this button is static
    }

    @Override
    public void cancelPress() {
        // A cancelled press must stop the repeat, or deletion would go on with no finger down.
        repeater.stopRepeat();
    }

}
