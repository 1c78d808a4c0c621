/*
 * Starts importing contact names into the keyboard's learned words. After settling any earlier
 * job, it sets up a non-cancellable horizontal progress dialog on the fragment, raises the
 * downloading flag and runs ImportContactsRunnable on a new thread.
 */
package com.zenvibex.minuum;

import android.app.ProgressDialog;
import android.preference.Preference;

import com.zenvibex.minuum.ui.ViewUtils;
import com.zenvibex.minuumfree.R;

class ImportContactsClickListener implements Preference.OnPreferenceClickListener {
    final MinuumPreferenceFragment fragment;

    ImportContactsClickListener(MinuumPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        fragment.waitForDownload();
        fragment.progressDialog = ViewUtils.createProgressDialog(fragment.getActivity());
        fragment.progressDialog.setOnCancelListener(fragment.cancelListener);
        fragment.progressDialog.setCancelable(false);
        fragment.progressDialog.setMessage(fragment.getResources().getString(R.string.preferences_activity_contact_load_wait));
        fragment.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Shows an empty bar until the runnable sets the max to the number of contact words it
        // loaded.
        fragment.progressDialog.setMax(1);
        fragment.progressDialog.setProgress(0);
        fragment.delayedProgressDialog.start();
        fragment.downloading = true;
        fragment.downloadThread = new Thread(new ImportContactsRunnable(this));
        fragment.downloadThread.start();
        return true;
    }
}
