/*
 * Receives the result of the billing helper's asynchronous setup, logs it, and passes on only its
 * success flag with the caller's runnable.
 */
package com.zenvibex.minuum.unlock;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.zenvibex.minuum.logging.MinuumLogger;

class BillingSetupListener implements IabHelper.OnIabSetupFinishedListener {
    final BillingUnlockManager manager;
    /**
     * May be null; onSetupFinished checks for null before running it.
     */
    private final Runnable onFinished;

    BillingSetupListener(BillingUnlockManager manager, Runnable onFinished) {
        this.manager = manager;
        this.onFinished = onFinished;
    }

    @Override
    public void onIabSetupFinished(IabResult result) {
        MinuumLogger.instance.debug("IAB: setup finished: " + result);
        manager.onSetupFinished(result.isSuccess(), onFinished);
    }
}
