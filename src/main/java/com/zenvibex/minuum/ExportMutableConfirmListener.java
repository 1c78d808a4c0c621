/*
 * Starts the export once the user confirms. It settles any earlier job, prepares a non-cancellable
 * spinner dialog in the fragment's shared fields, raises the downloading flag and runs
 * ExportMutableRunnable on a new thread.
 */
package com.zenvibex.minuum;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.zenvibex.minuum.ui.ViewUtils;
import com.zenvibex.minuumfree.R;

class ExportMutableConfirmListener implements DialogInterface.OnClickListener {
    final ExportMutableClickListener parent;

    ExportMutableConfirmListener(ExportMutableClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Called first so any earlier job is dealt with before the shared dialog and thread fields
        // are replaced.
        parent.fragment.waitForDownload();
        parent.fragment.progressDialog = ViewUtils.createProgressDialog(parent.fragment.getActivity());
        parent.fragment.progressDialog.setOnCancelListener(parent.fragment.cancelListener);
        parent.fragment.progressDialog.setCancelable(false);
        parent.fragment.progressDialog.setMessage(parent.fragment.getResources().getString(R.string
                .preferences_activity_export_mutable_wait));
        parent.fragment.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        parent.fragment.delayedProgressDialog.start();
        // Set before the thread starts, because the runnable's wait loop and export both test this
        // flag.
        parent.fragment.downloading = true;
        parent.fragment.downloadThread = new Thread(new ExportMutableRunnable(this));
        parent.fragment.downloadThread.start();
    }
}
