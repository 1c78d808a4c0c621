/*
 * Wraps a PurchaseCallback so its onSetupReady call can be passed wherever a Runnable is taken.
 */
package com.zenvibex.minuum.unlock;

class SetupReadyRunnable implements Runnable {
    private final PurchaseCallback callback;

    SetupReadyRunnable(PurchaseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.onSetupReady();
    }
}
