/*
 * Writes a backup of the user's keyboard data to the public Downloads folder on a worker thread.
 * It waits until the keyboard setup is ready or the fragment's downloading flag drops, then
 * exports to a timestamped file, passing the current language pack names. Afterwards it stops the
 * delayed progress dialog, stores a success or failure message in the fragment's language field
 * and posts the fragment's loadRunnable to the shared handler.
 */
package com.zenvibex.minuum;

import android.annotation.SuppressLint;
import android.os.Environment;

import com.zenvibex.minuum.analytics.AnalyticsEvent;
import com.zenvibex.minuum.analytics.CompositeTracker;
import com.zenvibex.minuum.analytics.usage.EventType;
import com.zenvibex.minuum.analytics.usage.UsageTracker;
import com.zenvibex.minuumfree.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

class ExportMutableRunnable implements Runnable {
    final ExportMutableConfirmListener parent;

    ExportMutableRunnable(ExportMutableConfirmListener parent) {
        this.parent = parent;
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void run() {
        CompositeTracker.getInstance().trackEvent(AnalyticsEvent.TRIGGER_EXPORT_MUTABLE);
        UsageTracker.getInstance().recordEvent(EventType.USERDATA_BACKUP);
        // Busy-waits, yielding the CPU on each pass; clearing downloading ends the wait early.
        while (parent.parent.fragment.downloading && !parent.parent.fragment.application.getKeyboardSetup().isReady())
            Thread.yield();
        // If downloading was cleared while waiting, no file is written and no message is posted.
        if (parent.parent.fragment.downloading) {
            File downloadsDir = Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            Date dt1 = new Date(System.currentTimeMillis());
            // The time part uses hyphens rather than colons, and the stamp is always 19
            // characters, so backups with this prefix sort by name in time order.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
            File outfile = new File(downloadsDir, "minuum-backup " +
                    dateFormat.format(dt1) +
                    ".uum");
            boolean successful = parent.parent.fragment.application.getKeyboardSetup()
                    .exportBackup(outfile, parent.parent.fragment.application.getLanguageManager()
                            .getPackNames());
            parent.parent.fragment.delayedProgressDialog.stop();
            if (successful) {
                parent.parent.fragment.language = parent.parent.fragment.application.getResources()
                        .getString(R.string
                                .preferences_activity_export_mutable_success, outfile.getName());
            } else {
                parent.parent.fragment.language = parent.parent.fragment.application.getResources()
                        .getString(R.string
                                .preferences_activity_export_mutable_fail, outfile.getName());
            }
            MinuumPreferenceFragment.handler.post(parent.parent.fragment.loadRunnable);
        }
    }
}
