/*
 * Orders files by name, descending, e.g. "b.uum" before "a.uum"; the stored task reference is not
 * used in comparisons.
 */
package com.zenvibex.minuum;

import java.io.File;
import java.util.Comparator;

class ReverseNameComparator implements Comparator {
    final BackupImportTask importTask;

	ReverseNameComparator(BackupImportTask importTask) {
		this.importTask = importTask;
	}

	@Override
	public int compare(Object lhs, Object rhs) {
		return compareFileNames((File) lhs, (File) rhs);
	}

	public int compareFileNames(File f1, File f2) {
		return -(f1.getName().compareTo(f2.getName()));
	}
}
