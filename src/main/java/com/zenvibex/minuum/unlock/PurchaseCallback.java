package com.zenvibex.minuum.unlock;

/**
 * Told when a purchase has to wait for the billing service to be set up, and when it is ready.
 */
public interface PurchaseCallback {
    void onSetupRequired();

    void onSetupReady();
}
