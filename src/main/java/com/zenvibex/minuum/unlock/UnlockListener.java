/*
 * Receives an unlock manager together with the unlock state it reports.
 */
package com.zenvibex.minuum.unlock;

public interface UnlockListener {
    void onUnlockStateChanged(UnlockManager manager, UnlockState state);
}
