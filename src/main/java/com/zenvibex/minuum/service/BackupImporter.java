/*
 * Unpacks a zip backup on a worker thread into per-tag directories from ds.getPackFile, pairing
 * each tag's backup.ver with its backup.db. When a pair is complete it is merged into an existing
 * main.db through ds.engine.importMutable, or becomes main.db/main.ver if none exists; afterwards
 * unigrams are rebuilt. The latch is counted down on every exit path, so a thread awaiting it can
 * then read isImported.
 */
package com.zenvibex.minuum.service;

import com.zenvibex.minuum.DeviceUtils;
import com.zenvibex.minuum.logging.MinuumLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

class BackupImporter implements Runnable {

	/**
	 * Set only after the whole archive is read without an exception, even if no entry matched; a
	 * failure part-way leaves it false though earlier pairs stay imported.
	 */
	private boolean imported;

	private File f;

	private CountDownLatch doneLatch;

	final DisambiguationService ds;

	public BackupImporter(DisambiguationService ds, File f, CountDownLatch doneLatch) {
		this.ds = ds;
		imported = false;
		this.f = f;
		this.doneLatch = doneLatch;
	}

	@Override
	public void run() {
		try {
			MinuumLogger.instance.verbose("Running importMutable with file: \"" + f.getAbsolutePath() + "\"");
			FileInputStream in = null;
			ZipInputStream zIn = null;
			try {
				in = new FileInputStream(f.getAbsolutePath());
				zIn = new ZipInputStream(in);
				MinuumLogger.instance.verbose("Ready to unzip");
				ZipEntry e = null;

				File dbTarget = null;
				File verTarget = null;
				File backupDir = null;
				while ((e = zIn.getNextEntry()) != null) {
					boolean isDir = e.isDirectory();
					File entryFile = new File(e.getName());
					// A directory entry whose parent is named minuum-backup starts a tag, e.g.
					// "minuum-backup/en/" gives tag "en".
					if (isDir && entryFile.getParentFile() != null && entryFile.getParentFile().getName().equals("minuum-backup")) {
						// Found a backup root, new backup being unpacked.
						if (backupDir != null) {
							// Already found a previous backup dir, delete
							// previously-unzipped files.
							if (verTarget != null) {
								// A new tag arriving before the previous pair completed discards
								// the half-written files.
								verTarget.delete();
							}
							if (dbTarget != null) {
								dbTarget.delete();
							}
							verTarget = null;
							dbTarget = null;
						}
						String tag = entryFile.getName();
						// Backup files live in tagged dirs.
						backupDir = ds.getPackFile(tag);
						if (!backupDir.exists()) {
							backupDir.mkdir();
						}
					} else if (!isDir && backupDir != null && entryFile.getParentFile().getName().equals(backupDir.getName())) {
						// Write entries to correct locations if they match
						// expected names.
						FileOutputStream out = null;
						// Only files directly inside the current tag dir count, e.g.
						// "minuum-backup/en/backup.db"; either file may arrive first.
						if (entryFile.getName().equals("backup.ver")) {
							out = new FileOutputStream(verTarget = new File(backupDir, "backup.ver"));
						} else if (entryFile.getName().equals("backup.db")) {
							out = new FileOutputStream(dbTarget = new File(backupDir, "backup.db"));
						} else {
							// Other names are skipped; getNextEntry passes over their data.
							continue;
						}
						DeviceUtils.copyStream(zIn, out);
						out.close();
						// We have a complete backup.
						if (verTarget != null && dbTarget != null) {
							// Both files are written, so the pair is applied now.
							File main = new File(backupDir, "main.db");
							if (main.exists()) {
								ds.engine.importMutable(main.getAbsolutePath(), verTarget.getAbsolutePath(), dbTarget.getAbsolutePath());
							} else {
								// Any stale main.ver is removed first so the rename has a free
								// target.
								File mverTarget = new File(backupDir, "main.ver");
								mverTarget.delete();
								dbTarget.renameTo(main);
								verTarget.renameTo(mverTarget);
							}
							// Delete the imported backup files.
							verTarget.delete();
							dbTarget.delete();
							// With backupDir cleared, later files are ignored until the next tag
							// directory.
							dbTarget = null;
							verTarget = null;
							backupDir = null;
						}
					}
				}
				// Cleanup just-in-case.
				if (verTarget != null) {
					// An unpaired file left at the end of the archive is removed.
					verTarget.delete();
				}
				if (dbTarget != null) {
					dbTarget.delete();
				}
				MinuumLogger.instance.verbose("Unzipped correctly");
				imported = true;
				// Runs once, after every pair in the archive is applied.
				ds.engine.rebuildUnigrams();
			} catch (Exception e) {

				MinuumLogger.instance.verbose("Couldn't unzip file \"" + f.getName() + "\" for import: " + e.toString());

			} finally {
				try {
					zIn.close();
					in.close();
				} catch (Exception e) {

				}
			}
			if (imported) {
				MinuumLogger.instance.verbose("Success, imported: " + f.getName());
			} else {
				MinuumLogger.instance.verbose("Nothing was valid was unzipped for import.");
			}
		} finally {
			// In the outer finally so the latch is released even if logging throws.
			doneLatch.countDown();
			
		}
	}

	public boolean isImported() {
		return imported;
	}
}
