/*
 * Contract shared by preference-backed settings: storage scope, key, sync flag, reset and
 * analytics reporting.
 */
package com.zenvibex.minuum;

public interface Setting {

    PrefScope getScope();
    String getKey();

    boolean isSynced();
    void reset();
    void trackChange();
    void reportValue();
}
