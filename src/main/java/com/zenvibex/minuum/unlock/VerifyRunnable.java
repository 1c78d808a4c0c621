/*
 * Runnable that calls the manager's verify when run, so the store is asked again which items are
 * owned.
 */
package com.zenvibex.minuum.unlock;

class VerifyRunnable implements Runnable {
    final UnlockManager manager;

    VerifyRunnable(UnlockManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.verify();
    }
}
