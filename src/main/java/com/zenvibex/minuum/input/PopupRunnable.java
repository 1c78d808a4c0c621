/*
 * Lets the shift handler's popup display be posted to an Android Handler with a delay and removed
 * again.
 */
package com.zenvibex.minuum.input;

class PopupRunnable implements Runnable {

    final ShiftTouchHandler touchHandler;

    PopupRunnable(ShiftTouchHandler touchHandler) {
        this.touchHandler = touchHandler;
    }

    @Override public void run() {
        this.touchHandler.showPopup();
    }
}
