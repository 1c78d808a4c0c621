/*
 * The store is reached through an IabHelper that startSetup creates. BillingSetupListener calls
 * onSetupFinished, which records whether setup worked and starts verify, whose inventory query
 * goes to InventoryListener. verify and launchPurchase start setup themselves when it has not
 * completed. Every state change passes through refresh, which caches the computed UnlockState,
 * sends a local broadcast and tells the listener.
 */
package com.zenvibex.minuum.unlock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;


import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.Purchase;
import com.zenvibex.minuum.AppPreference;
import com.zenvibex.minuum.DeviceUtils;
import com.zenvibex.minuum.MinuumApplication;
import com.zenvibex.minuum.analytics.usage.EventType;
import com.zenvibex.minuum.analytics.usage.UsageTracker;
import com.zenvibex.minuum.logging.MinuumLogger;

/**
 * Unlock manager backed by in-app billing. The keyboard is unlocked during a trial that starts
 * at the install time; after that only a purchase of the full version (recorded from the store's
 * answer) unlocks it.
 */
public class BillingUnlockManager implements UnlockManager {

    /**
     * handlePurchase matches purchases against this SKU; a purchase of any other SKU is ignored.
     */
    public static final String SKU_FULL_VERSION = "full_version_unlock_1";

    static final long DAY_MILLIS = 86400000L;
    static final int TRIAL_DAYS = 30;
    /**
     * One minute passes before a verify scheduled by scheduleRetry runs.
     */
    static final long RETRY_DELAY_MILLIS = 60000L;

    /**
     * Separate preferences file that holds the fallback trial start and the total extension days.
     */
    private static final String PREFS_NAME = "unlock";
    private static final String KEY_TRIAL_START = "trial_start";
    private static final String KEY_TRIAL_EXTENSION_DAYS = "trial_extension_days";

    final MinuumApplication app;
    private final UnlockListener listener;
    private final SharedPreferences prefs;
    private final Handler handler;

    /**
     * Null until startSetup runs, and null again after dispose.
     */
    IabHelper billingHelper;
    private boolean setupComplete;
    private boolean purchasing;
    /**
     * Cached result of computeState; only the constructor and refresh assign it.
     */
    private UnlockState state;

    public BillingUnlockManager(MinuumApplication app, UnlockListener listener) {
        this.app = app;
        this.listener = listener;
        this.prefs = app.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        this.handler = new Handler(Looper.getMainLooper());
        // On a first run this may write the fallback trial start through getTrialStart.
        this.state = computeState();
    }

    @Override
    public void startSetup(Runnable onFinished) {
        if (billingHelper == null) {
            // The helper is created once and reused; its key is DeviceUtils.encodedStrings joined
            // with no separator.
            billingHelper = new IabHelper(app, TextUtils.join("", DeviceUtils.encodedStrings));
        }
        billingHelper.startSetup(new BillingSetupListener(this, onFinished));
    }

    final void onSetupFinished(boolean success, Runnable onFinished) {
        setupComplete = success;
        if (success) {
            broadcast(UnlockAction.ACTION_IAB_ONLINE);
            // verify only starts the asynchronous query, so onFinished can run before any
            // inventory arrives.
            verify();
        } else {
            broadcast(UnlockAction.ACTION_IAB_SETUP_FAILED);
        }
        // onFinished runs whether setup succeeded or failed.
        if (onFinished != null) {
            onFinished.run();
        }
    }

    @Override
    public void dispose() {
        // Drops any pending VerifyRunnable, so no retry fires after dispose.
        handler.removeCallbacksAndMessages(null);
        if (billingHelper != null) {
            billingHelper.dispose();
            billingHelper = null;
        }
        // With these flags reset, the next verify or launchPurchase starts setup again.
        setupComplete = false;
        purchasing = false;
    }

    @Override
    public void refresh() {
        UnlockState newState = computeState();
        // Only a real change broadcasts and notifies; state is assigned first, so receivers
        // calling getState see the new value.
        if (newState != state) {
            state = newState;
            broadcast(UnlockAction.ACTION_IAB_UPDATE);
            listener.onUnlockStateChanged(this, state);
        }
    }

    private UnlockState computeState() {
        // A purchase record outranks the trial. With 7 extension days: days 0 to 29 give TRIAL,
        // days 30 to 36 give TEMP_UNLOCK, and day 37 onward gives EXPIRED.
        if (hasPurchaseRecord()) {
            return UnlockState.STORE_PURCHASE;
        }
        long now = System.currentTimeMillis();
        if (now >= getTrialEnd()) {
            return UnlockState.EXPIRED;
        }
        // Without extension days the trial end equals start plus 30 days, so EXPIRED is returned
        // first and TEMP_UNLOCK cannot occur.
        return now >= getTrialStart() + TRIAL_DAYS * DAY_MILLIS ? UnlockState.TEMP_UNLOCK : UnlockState.TRIAL;
    }

    private boolean hasPurchaseRecord() {
        // A stored token equal to the string "null" counts as no purchase.
        return !"null".equals(AppPreference.PURCHASED_TOKEN.getValue());
    }

    long getTrialStart() {
        long start = 0;
        try {
            // The package's first install time is preferred and is read again on every call.
            start = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            MinuumLogger.instance.warnThrowable(e);
        }
        if (start <= 0) {
            // The package manager does not know the install time: the first run stands for it.
            start = prefs.getLong(KEY_TRIAL_START, 0);
            if (start <= 0) {
                // On the first run the current time becomes the trial start and is stored, so
                // later calls return the same value.
                start = System.currentTimeMillis();
                prefs.edit().putLong(KEY_TRIAL_START, start).apply();
            }
        }
        return start;
    }

    @Override
    public UnlockState getState() {
        return state;
    }

    @Override
    public boolean isUnlocked() {
        return state != UnlockState.EXPIRED;
    }

    @Override
    public boolean isFullyUnlocked() {
        return state == UnlockState.STORE_PURCHASE;
    }

    @Override
    public long getTrialEnd() {
        // Extension days add to the base 30; for example, two calls to extendTrial(5) give 40
        // days.
        int days = TRIAL_DAYS + prefs.getInt(KEY_TRIAL_EXTENSION_DAYS, 0);
        return getTrialStart() + days * DAY_MILLIS;
    }

    @Override
    public void extendTrial(int days) {
        prefs.edit().putInt(KEY_TRIAL_EXTENSION_DAYS, prefs.getInt(KEY_TRIAL_EXTENSION_DAYS, 0) + days).apply();
        // The extend broadcast is always sent, and refresh may add an update broadcast. For
        // example, a user expired on day 32 who gets extendTrial(7) has a new end at day 37 and
        // becomes TEMP_UNLOCK.
        broadcast(UnlockAction.ACTION_IAB_EXTEND);
        refresh();
    }

    @Override
    public boolean isSetupComplete() {
        return setupComplete;
    }

    @Override
    public boolean isPurchasing() {
        return purchasing;
    }

    @Override
    public void setPurchasing(boolean purchasing) {
        this.purchasing = purchasing;
    }

    @Override
    public void launchPurchase(Activity activity, String sku, int requestCode,
                               IabHelper.OnIabPurchaseFinishedListener purchaseListener, PurchaseCallback callback) {
        // Without setup, the caller is told, and setup starts with SetupReadyRunnable holding the
        // callback; this call launches no purchase.
        if (!setupComplete) {
            callback.onSetupRequired();
            startSetup(new SetupReadyRunnable(callback));
            return;
        }
        // A second launch is ignored while the flag is set; the flag stays set until
        // setPurchasing(false) or dispose.
        if (purchasing) {
            MinuumLogger.instance.debug("IAB: purchase already in progress");
            return;
        }
        purchasing = true;
        billingHelper.launchPurchaseFlow(activity, sku, requestCode, purchaseListener, app.getPackageName());
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false when there is no helper, so the caller handles the result itself.
        return billingHelper != null && billingHelper.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void handlePurchase(Purchase purchase) {
        if (purchase == null || !SKU_FULL_VERSION.equals(purchase.getSku())) {
            MinuumLogger.instance.debug("IAB: not a purchase of the full version: " + purchase);
            return;
        }
        // The record is checked before the token is overwritten, so the event and the purchased
        // broadcast happen only on the first purchase.
        boolean wasPurchased = hasPurchaseRecord();
        AppPreference.PURCHASED_TOKEN.setValue(purchase.getToken());
        if (!wasPurchased) {
            UsageTracker.getInstance().recordEvent(EventType.PURCHASE_COMPLETE);
            broadcast(UnlockAction.ACTION_IAB_PURCHASED);
        }
        refresh();
    }

    @Override
    public void verify() {
        if (billingHelper == null || !setupComplete) {
            // When this setup succeeds, onSetupFinished calls verify again, and that call runs the
            // query.
            startSetup(null);
            return;
        }
        billingHelper.queryInventoryAsync(new InventoryListener(this));
    }

    @Override
    public void scheduleRetry() {
        // Clearing first leaves at most one pending retry; this handler is used only for these
        // retries.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new VerifyRunnable(this), RETRY_DELAY_MILLIS);
    }

    final void broadcast(UnlockAction action) {
        // The broadcast stays in-process and carries only the action name.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(action.getName()));
    }
}
