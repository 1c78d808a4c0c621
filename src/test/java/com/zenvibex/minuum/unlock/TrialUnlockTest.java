/*
 * Tests the trial and purchase rules of the UnlockManager that the application returns from
 * getInputHandler. Each test sets the install date 40 days back, which the assertions treat as
 * past the trial. The tests cover the expired state, the trial-expired dialog when the keyboard
 * window shows, a purchase started from settings that leaves the keyboard locked, and the one item
 * that unlocks it.
 */
package com.zenvibex.minuum.unlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.android.vending.billing.util.Purchase;
import com.zenvibex.minuum.HostedKeyboard;
import com.zenvibex.minuum.MinuumApplication;
import com.zenvibex.minuum.MinuumKeyboardService;
import com.zenvibex.minuum.MinuumPreferenceActivity;
import com.zenvibex.minuumfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The trial and purchase rules of the unlock manager that MinuumApplication creates. */
@RunWith(RobolectricTestRunner.class)
public class TrialUnlockTest {

    private static MinuumApplication app() {
        return (MinuumApplication) RuntimeEnvironment.getApplication();
    }

    @Test
    public void passedTrialEndLocksAndTheKeyboardShowsTrialExpired() {
        // The install date is set before the manager is read, so the state is computed from it.
        HostedKeyboard.installedDaysAgo(40);
        UnlockManager manager = app().getInputHandler();
        assertEquals(UnlockState.EXPIRED, manager.getState());
        assertFalse(manager.isUnlocked());

        // Starts input in a field with a package name on a keyboard hosted by a set-up Activity.
        MinuumKeyboardService service = new HostedKeyboard(Robolectric.buildActivity(Activity.class).setup().get())
                .startInput(new EditText(app()), "com.example.notes").service;
        service.onWindowShown();
        shadowOf(Looper.getMainLooper()).idle();

        // getLatestAlertDialog gives the most recently created dialog, so the window-shown signal
        // and the idle must come first.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals(app().getString(R.string.trial_expired_dialog_title), shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void purchaseAttemptFromSettingsLeavesItLocked() {
        HostedKeyboard.installedDaysAgo(40);
        // The BUY_ACTION intent goes to the settings activity, and setup drives it through its
        // start-up lifecycle.
        Robolectric.buildActivity(MinuumPreferenceActivity.class,
                new Intent("com.zenvibex.minuum.BUY_ACTION").setClass(app(), MinuumPreferenceActivity.class)).setup();
        shadowOf(Looper.getMainLooper()).idle();

        UnlockManager manager = app().getInputHandler();
        // The attempt has ended rather than being left pending, and the state is still the expired
        // one.
        assertFalse(manager.isPurchasing());
        assertFalse(manager.isUnlocked());
        assertEquals(UnlockState.EXPIRED, manager.getState());
    }

    @Test
    public void recordedPurchaseUnlocksAfterTheTrial() {
        HostedKeyboard.installedDaysAgo(40);
        UnlockManager manager = app().getInputHandler();
        // A purchase of any other item is ignored for unlocking.
        manager.handlePurchase(new Purchase("some_other_item", "token-1"));
        assertFalse(manager.isUnlocked());

        // Only this item moves the state to STORE_PURCHASE and unlocks fully.
        manager.handlePurchase(new Purchase("full_version_unlock_1", "token-2"));
        assertEquals(UnlockState.STORE_PURCHASE, manager.getState());
        assertTrue(manager.isUnlocked());
        assertTrue(manager.isFullyUnlocked());
    }
}
