/*
 * Hosts the settings fragment and runs the in-app unlock purchase flow around it. It listens to
 * two preference scopes so that fragment widgets match stored values. While resumed, it also takes
 * local billing broadcasts, and purchase results go back into the shared unlock manager.
 * handleIntent sets a buy flag for a launch or new intent, and the next onResume acts on it in
 * place of the usual receiver and setup checks. refreshUnlockState is the single place that turns
 * the unlock state into buy-preference changes, and most billing paths end by calling it.
 */
package com.zenvibex.minuum;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.MultiSelectListPreference;
import android.preference.TwoStatePreference;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Purchase;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.zenvibex.minuum.analytics.AnalyticsEvent;
import com.zenvibex.minuum.analytics.CompositeTracker;
import com.zenvibex.minuum.analytics.usage.EventType;
import com.zenvibex.minuum.analytics.usage.UsageTracker;
import com.zenvibex.minuum.logging.MinuumLogger;
import com.zenvibex.minuum.service.WordListInstaller;
import com.zenvibex.minuum.ui.DialogHolder;
import com.zenvibex.minuum.unlock.PurchaseCallback;
import com.zenvibex.minuum.unlock.UnlockAction;
import com.zenvibex.minuum.unlock.UnlockManager;
import com.zenvibex.minuum.unlock.UnlockState;
import com.zenvibex.minuumfree.R;

import java.util.Set;

public class MinuumPreferenceActivity extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener,
        IabHelper.OnIabPurchaseFinishedListener, PurchaseCallback {

    /**
     * Set in onCreate and used for the UI controller, keyboard setup and the unlock manager.
     */
    MinuumApplication application;
    /**
     * Passed to the UI controller's popup methods so that its dialogs are tied to this activity.
     */
    private DialogHolder unlockObserver;
    private BroadcastReceiver localReceiver;
    IntentFilter intentFilter;
    /**
     * Comes from the application, so unlock state and purchase progress are shared beyond this
     * screen.
     */
    private UnlockManager billingManager;

    /**
     * Set by handleIntent and used once by onResume, which clears it after starting the purchase.
     */
    private boolean buyRequested;
    /**
     * Shown while billing setup is required or being reloaded, and dismissed by onSetupReady.
     */
    ProgressDialog progressDialog;

    private MinuumPreferenceFragment settingsFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be applied before super.onCreate so that views created afterwards use it.
        if (BuildFlags.enabled) {
            setTheme(android.R.style.Theme_DeviceDefault_Light);
        }
        super.onCreate(savedInstanceState);

        application = (MinuumApplication) getApplication();
        billingManager = application.getInputHandler();

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.purchase_failed_billing_reloading));
        progressDialog.setIndeterminate(true);

        unlockObserver = new DialogHolder(this, application.getUiController());
        // Both scopes report to onSharedPreferenceChanged, which checks only the keys it handles.
        PrefScope.DEFAULT.getPreferences().registerOnSharedPreferenceChangeListener(this);
        PrefScope.LAYOUT_PREFERENCES.getPreferences().registerOnSharedPreferenceChangeListener(this);


        this.setContentView(R.layout.activity_minuum_preferences);

        settingsFragment = new MinuumPreferenceFragment();

        // The fragment is added asynchronously, so code that touches it checks isAdded first.
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, settingsFragment)
                .commit();


        localReceiver = new PreferenceBroadcastReceiver(this);

        // Built once here and reused for each registration in onResume.
        intentFilter = new IntentFilter();

        intentFilter.addAction(UnlockAction.ACTION_IAB_ONLINE.getName());
        intentFilter.addAction(UnlockAction.ACTION_IAB_SETUP_FAILED.getName());
        intentFilter.addAction(UnlockAction.ACTION_IAB_UPDATE.getName());
        intentFilter.addAction(UnlockAction.ACTION_IAB_PURCHASED.getName());
        intentFilter.addAction(UnlockAction.ACTION_IAB_EXTEND.getName());

        // Only the launch intent is checked here; later intents arrive through onNewIntent.
        handleIntent(getIntent());
    }

    public void handleIntent(Intent intent) {
        // Putting the constant first keeps this from throwing when the intent has no action.
        if ("com.zenvibex.minuum.BUY_ACTION".equals(intent.getAction())) buyRequested = true;
    }


    @Override
    public void onStop() {
        super.onStop();
        CompositeTracker.getInstance().stopSession(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        CompositeTracker.getInstance().startSession(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A pending buy starts the purchase and skips receiver registration and the setup checks
        // for this resume; the next resume goes the normal way.
        if (buyRequested) {
            startPurchase();
            buyRequested = false;
        } else {
            MinuumLogger.instance.debug("App unlock state is: " + billingManager.getState());

            // Registered only while resumed, paired with the unregister call in onPause.
            LocalBroadcastManager.getInstance(this).registerReceiver(localReceiver, intentFilter);

            refreshUnlockState();

            // A popup prompts setup when this keyboard is either not enabled or not the default
            // input method.
            if (!SetupActivity.isImeListed(this, Settings.Secure.ENABLED_INPUT_METHODS) || !SetupActivity.isImeListed(this, Settings.Secure.DEFAULT_INPUT_METHOD)) {
                application.getUiController().showSetupPopupSimple(unlockObserver);
            }

            // New users see the policy first; once it is accepted, they go straight to setup.
            if (AppSettings.isNewUser()) {
                if (!AppSettings.isPolicyAccepted()) {
                    Intent startIntent = new Intent(this, PolicyActivity.class);
                    startActivity(startIntent);
                } else {
                    Intent startIntent = new Intent(this, SetupActivity.class);
                    startActivity(startIntent);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes any popup the controller is showing so that it does not outlive this screen.
        application.getUiController().dismissActive();
        // A resume that only started a purchase never registered the receiver, so unregistering
        // can throw IllegalArgumentException; the error is logged and ignored.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(localReceiver);
        } catch (IllegalArgumentException e) {
            MinuumLogger.instance.error("Receiver unregistration failure");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onNewIntent(Intent intent) {
        handleIntent(intent);
        // The fragment receives the same intent for its own handling.
        settingsFragment.handleIntent(intent);
    }

    /**
     * Called by the PreferenceBroadcastReceiver built in onCreate, for the actions in
     * intentFilter. Every action refreshes the buy preferences, and a completed purchase also sets
     * the buy preference to false.
     */
    final void onLocalBroadcast(Intent intent) {
        MinuumLogger.instance.debug("Got local broadcast: " + intent.getAction());
        refreshUnlockState();
        if (UnlockAction.ACTION_IAB_PURCHASED.getName().equals(intent.getAction())) {
            settingsFragment.updateBuyPreference(false);
        } else if (UnlockAction.ACTION_IAB_UPDATE.getName().equals(intent.getAction())
                || UnlockAction.ACTION_IAB_EXTEND.getName().equals(intent.getAction())) {
            refreshUnlockState();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        MinuumLogger.instance.debug("onActivityResult(" + requestCode + "," + resultCode + "," + data);

        // The billing manager gets the first chance at the result; only results it does not
        // consume reach the default handling.
        if (!billingManager.onActivityResult(requestCode, resultCode,
                data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // When the stored extras set differs from what the widget shows, the stored set is pushed
        // into the widget. The preference is null when the fragment does not contain it.
        if (key.equals(SetPreference.EXTRAS_SELECTED.getKey())) {
            MultiSelectListPreference list = (MultiSelectListPreference) settingsFragment.findPreference(key);
            if (list != null) {
                Set<String> v = list.getValues();
                Set<String> savedv = SetPreference.EXTRAS_SELECTED.getValues();

                if (!v.equals(savedv)) {
                    list.setValues(savedv);
                }
            }
        }

        if (key.equals(BoolSetting.FAST_LANGUAGE_SWITCHING_ENABLE.getKey())) {
            TwoStatePreference pref = (TwoStatePreference) settingsFragment.findPreference(key);
            if (pref != null) {
                boolean enabledSetting = BoolSetting.FAST_LANGUAGE_SWITCHING_ENABLE.getValue();
                // The condition holds only when the enabled state and the setting differ, so
                // setEnabled runs only when a change is needed.
                if (pref.isEnabled() == !enabledSetting) {
                    pref.setEnabled(enabledSetting);
                }
            }

        }
        // Runs for every changed key in either scope.
        settingsFragment.updateLanguageSummary();
    }

    /**
     * Caches are cleared before the reload, so keyboard setup is rebuilt after they are gone.
     */
    void clearCache() {
        WordListInstaller.clearCaches(getAssets(), getFilesDir());
        application.getKeyboardSetup().reload();
    }

    public UnlockManager getBillingManager() {
        return billingManager;
    }

    /**
     * Three cases: a store purchase removes the buy preferences, a full or temporary unlock sets
     * the buy preference to false, and any other state sets it to true. Each case is skipped if
     * the fragment is not yet attached.
     */
    public void refreshUnlockState() {
        if (billingManager.getState() == UnlockState.STORE_PURCHASE) {
            if (settingsFragment.isAdded()) settingsFragment.removeBuyPreferences();
        } else if (billingManager.isUnlocked() || billingManager.getState() == UnlockState.TEMP_UNLOCK) {
            if (settingsFragment.isAdded()) settingsFragment.updateBuyPreference(false);
        } else {
            if (settingsFragment.isAdded()) settingsFragment.updateBuyPreference(true);
        }
    }

    public void startPurchase() {
        MinuumLogger.instance.debug("IAB: Performing purchase");
        // The purchase goes ahead when setup is complete or Play services reports SUCCESS. For
        // example, incomplete setup with services available still launches the purchase. Only
        // incomplete setup with services unavailable shows the services error dialog.
        if (!billingManager.isSetupComplete() && GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) != ConnectionResult.SUCCESS) {
            final int googlePay = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
            if (googlePay != ConnectionResult.SUCCESS) {
                MinuumLogger.instance.debug(String.format("IAB: billing manager wasn't ready " +
                        " Loaded:%b Purchasing:%b", billingManager.isSetupComplete(), billingManager.isPurchasing()));

                // getErrorDialog returns null when the status code has no matching dialog, hence
                // the check.
                Dialog d = GooglePlayServicesUtil.getErrorDialog(googlePay, this, 37994, new PreferenceCancelListener(this));
                if (d != null) {
                    d.show();
                }
            }
            MinuumLogger.instance.debug(String.format("IAB: billing manager wasn't ready " +
                    " Loaded:%b Purchasing:%b", billingManager.isSetupComplete(), billingManager.isPurchasing()));

        } else {
            CompositeTracker.getInstance().trackEvent(AnalyticsEvent.BUY_MINUUM);
            UsageTracker.getInstance().recordEvent(EventType.PURCHASE_TRIGGERED);
            // This activity serves both as the purchase-finished listener and as the
            // PurchaseCallback for setup progress.
            billingManager.launchPurchase(this, "full_version_unlock_1", 1234, this, this);
        }
    }

    @Override
    public void onSetupRequired() {
        progressDialog.show();
    }

    @Override
    public void onSetupReady() {
        // The check keeps dismiss from running when setup finishes without the dialog having been
        // shown.
        if (progressDialog.isShowing()) progressDialog.dismiss();
    }

    /**
     * Shows progress and restarts billing setup with a runnable built on this activity.
     */
    private void reloadBilling() {
        progressDialog.show();
        billingManager.startSetup(new PreferenceDismissRunnable(this));
    }

    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase info) {
        // These two calls run before any branch, so every outcome clears the purchasing flag and
        // schedules a retry.
        billingManager.setPurchasing(false);
        billingManager.scheduleRetry();
        if (result != null) {
            if (result.isSuccess()) {
                billingManager.handlePurchase(info);

                MinuumLogger.instance.debug("IAB: Purchased SKU: " + ((info != null) ? info.getSku() : "null purchase"));

                refreshUnlockState();
                application.getUiController().showPurchaseCompleted(unlockObserver);
            } else {
                // For an item that is already owned, the existing ownership is verified instead of
                // a new purchase being handled.
                if (result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED) {
                    MinuumLogger.instance.debug("IAB: activity purchase failed: " + result);
                    billingManager.verify();
                    refreshUnlockState();
                } else if (result.getResponse() == -1014) {
                    reloadBilling();
                } else {
                    MinuumLogger.instance.debug("IAB: activity purchase failed: " + result);
                    refreshUnlockState();
                }
            }

        } else {
            MinuumLogger.instance.debug("IAB: activity purchase failed: null result");
            refreshUnlockState();
        }
    }

}
