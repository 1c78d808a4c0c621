/*
 * Asks for confirmation before exporting user data. A preference click builds a warning dialog
 * whose OK button hands control to ExportMutableConfirmListener; Cancel has no listener, so it
 * only closes the dialog.
 */
package com.zenvibex.minuum;

import android.app.AlertDialog;
import android.preference.Preference;

import com.zenvibex.minuum.ui.ViewUtils;
import com.zenvibex.minuumfree.R;

class ExportMutableClickListener implements Preference.OnPreferenceClickListener {
    final MinuumPreferenceFragment fragment;

    ExportMutableClickListener(MinuumPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        AlertDialog.Builder builder = ViewUtils.createAlertBuilder(fragment.getActivity());
        builder.setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(R.string.preferences_activity_export_mutable_title)
                .setPositiveButton(R.string.preferences_activity_ok_btn, new ExportMutableConfirmListener(this))
                .setNegativeButton(R.string.preferences_activity_cancel_btn, null);
        AlertDialog dialog = builder.create();
        dialog.show();
        // Returning true tells the preference framework the click was consumed.
        return true;
    }
}
