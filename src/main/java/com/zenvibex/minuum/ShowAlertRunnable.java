/*
 * Shows the message stored in the fragment's language field in an alert whose single OK button
 * only closes it.
 */
package com.zenvibex.minuum;

import android.app.AlertDialog;

import com.zenvibex.minuum.ui.ViewUtils;
import com.zenvibex.minuumfree.R;

class ShowAlertRunnable implements Runnable {
    final MinuumPreferenceFragment fragment;

    ShowAlertRunnable(MinuumPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Skips when there is no message or the fragment is no longer attached to an activity,
        // since the builder needs one.
        if (fragment.language != null && fragment.getActivity() != null) {
            AlertDialog.Builder builder = ViewUtils.createAlertBuilder(fragment.getActivity());
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setMessage(fragment.language);
            builder.setPositiveButton(R.string.preferences_activity_ok_btn, null);
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }
}
