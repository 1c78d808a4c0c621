/*
 * When a dialog is cancelled, forwards the event to the fragment's waitForDownload method without
 * looking at the dialog itself.
 */
package com.zenvibex.minuum;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnCancelListener {
    final MinuumPreferenceFragment fragment;

    DialogCancelListener(MinuumPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        fragment.waitForDownload();
    }
}
