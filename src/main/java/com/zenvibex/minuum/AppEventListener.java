/*
 * Listens for unlock state changes on behalf of the application object it holds, but its callback
 * ignores both the manager and the new state.
 */
package com.zenvibex.minuum;

import com.zenvibex.minuum.unlock.UnlockListener;
import com.zenvibex.minuum.unlock.UnlockManager;
import com.zenvibex.minuum.unlock.UnlockState;

class AppEventListener implements UnlockListener {
    final MinuumApplication app;

    AppEventListener(MinuumApplication app) {
        this.app = app;
    }

    @Override
    public void onUnlockStateChanged(UnlockManager manager, UnlockState state) {
    }
}
