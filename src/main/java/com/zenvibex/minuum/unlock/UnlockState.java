package com.zenvibex.minuum.unlock;

/**
 * What the user currently has: the free trial, the trial after a pushed extension, an expired
 * trial, or the full version bought through the store.
 */
public enum UnlockState {
    TRIAL,
    TEMP_UNLOCK,
    EXPIRED,
    STORE_PURCHASE
}
