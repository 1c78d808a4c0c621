/*
 * Accepts file names that start with "minuum-backup" and end with ".uum", at least 17 characters
 * long, e.g. "minuum-backup.uum" passes and "backup.uum" does not.
 */
package com.zenvibex.minuum;

import java.io.File;
import java.io.FilenameFilter;

class BackupFileFilter implements FilenameFilter {
    final BackupImportTask importTask;

	BackupFileFilter(BackupImportTask importTask) {
		this.importTask = importTask;
	}

	@Override
	public boolean accept(File dir, String filename) {
		return filename.length() >= "minuum-backup".length() + ".uum".length()
				&& filename.substring(0, "minuum-backup".length()).equals(
                "minuum-backup") &&
				filename.substring(filename.length()-".uum".length(), filename.length()).equals(
						".uum");
	}
}
