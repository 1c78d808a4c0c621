/*
 * Handles the store's answer to an owned-items query for the unlock manager: a failed query is
 * only logged, an owned full-version purchase goes to handlePurchase, and anything else leads to
 * refresh.
 */
package com.zenvibex.minuum.unlock;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.zenvibex.minuum.logging.MinuumLogger;

class InventoryListener implements IabHelper.QueryInventoryFinishedListener {
    final BillingUnlockManager manager;

    InventoryListener(BillingUnlockManager manager) {
        this.manager = manager;
    }

    @Override
    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
        if (!result.isSuccess()) {
            MinuumLogger.instance.debug("IAB: inventory query failed: " + result);
            // A failed query leaves the manager's state as it is.
            return;
        }
        Purchase purchase = inventory.getPurchase(BillingUnlockManager.SKU_FULL_VERSION);
        if (purchase != null) {
            manager.handlePurchase(purchase);
        } else {
            manager.refresh();
        }
    }
}
