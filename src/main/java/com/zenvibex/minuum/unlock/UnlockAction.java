package com.zenvibex.minuum.unlock;

/**
 * Local broadcasts sent by the unlock manager when the billing state changes.
 */
public enum UnlockAction {
    ACTION_IAB_ONLINE,
    ACTION_IAB_SETUP_FAILED,
    ACTION_IAB_UPDATE,
    ACTION_IAB_PURCHASED,
    ACTION_IAB_EXTEND;

    public String getName() {
        return "com.zenvibex.minuum.unlock." + name();
    }
}
