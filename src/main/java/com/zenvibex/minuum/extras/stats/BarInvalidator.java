/*
 * Runnable that redraws a SpeedBarView; SpeedBarView.setRatio posts one so the invalidate() call
 * runs on the view's UI thread.
 */
package com.zenvibex.minuum.extras.stats;

class BarInvalidator implements Runnable {
    final SpeedBarView view;

    BarInvalidator (SpeedBarView view) {
        this.view = view;
    }

    @Override
    public void run () {
        view.invalidate();
    }
}
