package com.zenvibex.minuum.unlock;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.Purchase;

/**
 * Decides whether the keyboard is unlocked: during the trial, or for good after a purchase.
 */
public interface UnlockManager {

    void startSetup(Runnable onFinished);

    void dispose();

    /** Re-reads the trial and purchase records and updates the state. */
    void refresh();

    UnlockState getState();

    /** True during the trial and after a purchase. */
    boolean isUnlocked();

    /** True only after a purchase. */
    boolean isFullyUnlocked();

    /** End of the trial, in milliseconds since the epoch. */
    long getTrialEnd();

    void extendTrial(int days);

    boolean isSetupComplete();

    boolean isPurchasing();

    void setPurchasing(boolean purchasing);

    void launchPurchase(Activity activity, String sku, int requestCode,
                        IabHelper.OnIabPurchaseFinishedListener listener, PurchaseCallback callback);

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    void handlePurchase(Purchase purchase);

    /** Asks the store again which items are owned. */
    void verify();

    void scheduleRetry();
}
