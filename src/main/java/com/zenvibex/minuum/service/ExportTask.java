/*
 * Builds a backup zip of each pack's mutable engine data on the worker thread while the caller of
 * exportBackup waits on the latch. For each pack directory, the engine writes backup.ver and
 * backup.db from main.db. Both files are copied into the zip under minuum-backup/<pack>/ and then
 * deleted. success turns true only after every pack is written, and false again if closing the
 * streams fails. The latch is counted down in the outer finally, so the waiting caller is released
 * however run ends.
 */
package com.zenvibex.minuum.service;

import com.zenvibex.minuum.DeviceUtils;
import com.zenvibex.minuum.logging.MinuumLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class ExportTask implements Runnable {
    final DisambiguationService service;
    private File zipFile;
    private File[] packDirs;
    private CountDownLatch latch;
    private boolean success;

    public ExportTask(DisambiguationService service, File zipFile, File[] packDirs, CountDownLatch latch) {
        this.service = service;
        this.zipFile = zipFile;
        this.packDirs = packDirs;
        this.latch = latch;
        this.success = false;
    }

    public boolean isSuccess() {
        return success;
    }

    @Override
    public void run() {
        try {
            // Any earlier zip is removed first; the result is only logged, so a missing file is
            // not an error.
            boolean deleted_old = zipFile.delete();
            MinuumLogger.instance.verbose("Tried to delete old export zip, result: " + deleted_old);
            success = false;
            FileOutputStream fos = null;
            ZipOutputStream zos = null;
            try {
                fos = new FileOutputStream(zipFile);
                zos = new ZipOutputStream(fos);

                File root = new File("minuum-backup");
                // A trailing slash marks a directory entry; the archive root is minuum-backup/.
                zos.putNextEntry(new ZipEntry(root.getPath() + "/"));
                zos.closeEntry();

                for (File packDir : packDirs) {
                    File ver = new File(packDir, "backup.ver");
                    File db = new File(packDir, "backup.db");
                    // Stale export files are removed so the zip never picks up files left from an
                    // earlier run.
                    boolean deleted_version = ver.delete();
                    MinuumLogger.instance.verbose("Tried to delete old export version, result: " + deleted_version);
                    boolean deleted_db = db.delete();
                    MinuumLogger.instance.verbose("Tried to delete old export DB, result: " + deleted_db);

                    File mainDb = new File(packDir, "main.db");
                    service.engine.exportMutable(mainDb.getAbsolutePath(), ver.getAbsolutePath(), db.getAbsolutePath());

                    // For a pack directory named en, the entries become minuum-backup/en/,
                    // minuum-backup/en/backup.ver and minuum-backup/en/backup.db.
                    final File targetDir = new File(root, packDir.getName());
                    zos.putNextEntry(new ZipEntry(targetDir.getPath() + "/"));
                    zos.closeEntry();

                    for (File f : new File[] { ver, db }) {
                        File target = new File(targetDir, f.getName());
                        FileInputStream input = new FileInputStream(f.getAbsolutePath());

                        zos.putNextEntry(new ZipEntry(target.getPath()));
                        DeviceUtils.copyStream(input, zos);
                        zos.closeEntry();
                        input.close();
                    }

                    // The temporary export files are removed after copying, so only the zip keeps
                    // the data.
                    boolean deleted_version2 = ver.delete();
                    MinuumLogger.instance.verbose("Tried to delete new export version, result: " + deleted_version2);
                    boolean deleted_db2 = db.delete();
                    MinuumLogger.instance.verbose("Tried to delete new export DB, result: " + deleted_db2);
                }

                success = true;
            } catch (Exception e) {
                MinuumLogger.instance.verbose("Couldn't create a zip for export: " + e.toString());
            } finally {
                try {
                    zos.close();
                    fos.close();
                } catch (Exception e) {
                    success = false;
                    MinuumLogger.instance.verbose("Failed to close some streams");
                }
            }
            MinuumLogger.instance.verbose("Zip complete: " + success);
        } finally {
            latch.countDown();
        }
    }
}
