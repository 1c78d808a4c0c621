/*
 * Asks for confirmation before wiping the user's learned data. A preference click builds a warning
 * dialog whose Reset button hands control to ResetMutableConfirmListener; Cancel has no listener,
 * so it only closes the dialog.
 */
package com.zenvibex.minuum;

import android.app.AlertDialog;
import android.preference.Preference;

import com.zenvibex.minuum.ui.ViewUtils;
import com.zenvibex.minuumfree.R;

class ResetMutableClickListener implements Preference.OnPreferenceClickListener {
    final MinuumPreferenceFragment fragment;

    ResetMutableClickListener(MinuumPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        AlertDialog.Builder builder = ViewUtils.createAlertBuilder(fragment.getActivity());
        builder.setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(R.string.preferences_activity_reset_mutable_title)
                .setPositiveButton(R.string.preferences_activity_reset_btn, new ResetMutableConfirmListener(this))
                .setNegativeButton(R.string.preferences_activity_cancel_btn, null);
        AlertDialog dialog = builder.create();
        dialog.show();
        // Returning true tells the preference framework the click was consumed.
        return true;
    }
}
