/*
 * When a dialog is cancelled, by the back key or a tap outside, the preference activity re-reads
 * its unlock state.
 */
package com.zenvibex.minuum;

import android.content.DialogInterface;

class PreferenceCancelListener implements DialogInterface.OnCancelListener {
    final MinuumPreferenceActivity activity;

    PreferenceCancelListener(MinuumPreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.refreshUnlockState();
    }
}
