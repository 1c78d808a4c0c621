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
		while (owner.outer.parent.downloading && !owner.outer.parent.application.getKeyboardSetup().isReady()) {
			Thread.yield();
		}
		if (owner.outer.parent.downloading) {
			File target = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
			File[] files = target
					.listFiles(new BackupFileFilter(this));
			File successfulFile = null;
			if (files != null) {
				List<File> matching = new ArrayList<File>();
				matching.addAll(Arrays.asList(files));
				Collections.sort(matching, new ReverseNameComparator(this));
				MinuumLogger.instance.verbose("Filtered and sorted potential import files and got:");
				for (File f : matching) {
					MinuumLogger.instance.verbose("\t" + f.getName());
				}
				successfulFile = owner.outer.parent.application.getKeyboardSetup().importBackup(matching.toArray(new File[0]));
			}
			owner.outer.parent.preferenceCallbacks.stop();
			if (successfulFile != null) {
				owner.outer.parent.language = owner.outer.parent.application.getResources().getString(
						R.string.preferences_activity_import_mutable_success, successfulFile.getName());
			} else {
				owner.outer.parent.language = owner.outer.parent.application.getResources().getString(
						R.string.preferences_activity_import_mutable_fail);
			}
			MinuumPreferenceFragment.handler.post(owner.outer.parent.loadRunnable);
		}
	}
}
