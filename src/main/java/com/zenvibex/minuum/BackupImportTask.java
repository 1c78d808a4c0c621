/*
 * Restores user data from backup files in the public Downloads directory, run off the UI thread.
 * It records analytics and a usage event, then waits for the keyboard setup while the fragment is
 * still downloading. Matching files go to importMutableSet newest-name-first, and the dialog is
 * stopped. The result message is stored on the fragment, and its load runnable is posted to the UI
 * handler.
 */
package com.zenvibex.minuum;

import android.os.Environment;

import com.zenvibex.minuum.analytics.AnalyticsEvent;
import com.zenvibex.minuum.analytics.CompositeTracker;
import com.zenvibex.minuum.analytics.usage.EventType;
import com.zenvibex.minuum.analytics.usage.UsageTracker;
import com.zenvibex.minuum.logging.MinuumLogger;
import com.zenvibex.minuumfree.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

class BackupImportTask implements Runnable {
    final ImportMutableConfirmListener owner;

	BackupImportTask(ImportMutableConfirmListener owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		CompositeTracker.getInstance().trackEvent(AnalyticsEvent.TRIGGER_IMPORT_MUTABLE);
		UsageTracker.getInstance().recordEvent(EventType.USERDATA_RESTORE);
		// Spins while the download flag stays set and the setup is not ready; clearing the flag
		// ends the wait and skips the import entirely.
		while (owner.parent.fragment.downloading && !owner.parent.fragment.application.getKeyboardSetup().isReady()) {
			Thread.yield();
		}
		if (owner.parent.fragment.downloading) {
			File target = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
			File[] files = target
					.listFiles(new BackupFileFilter(this));
			File successfulFile = null;
			if (files != null) {
				List<File> matching = new ArrayList<File>();
				matching.addAll(Arrays.asList(files));
				// Sorting by descending name means, e.g., "minuum-backup-2.uum" is offered before
				// "minuum-backup-1.uum".
				Collections.sort(matching, new ReverseNameComparator(this));
				MinuumLogger.instance.verbose("Filtered and sorted potential import files and got:");
				for (File f : matching) {
					MinuumLogger.instance.verbose("\t" + f.getName());
				}
				// A non-null result is treated as the file that imported successfully and is named
				// in the success message.
				successfulFile = owner.parent.fragment.application.getKeyboardSetup().importMutableSet(matching.toArray(new File[0]));
			}
			owner.parent.fragment.delayedProgressDialog.stop();
			if (successfulFile != null) {
				owner.parent.fragment.language = owner.parent.fragment.application.getResources().getString(
						R.string.preferences_activity_import_mutable_success, successfulFile.getName());
			} else {
				owner.parent.fragment.language = owner.parent.fragment.application.getResources().getString(
						R.string.preferences_activity_import_mutable_fail);
			}
			MinuumPreferenceFragment.handler.post(owner.parent.fragment.loadRunnable);
		}
	}
}
