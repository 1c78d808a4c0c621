/*
 * When run, clicks whichever button the popup has selected at that moment, because it reads
 * selectedButton at run time.
 */
package com.zenvibex.minuum.ui;

class PopupClickRunnable implements java.lang.Runnable {
    final ShiftChoicesPopup owner;

    PopupClickRunnable(ShiftChoicesPopup instance) {
        this.owner = instance;
    }
    
    @Override
    public void run() {
        owner.selectedButton.performClick();
    }
}
