/*
 * Downloads one language pack, checks its SHA-256 against the remote info, unzips it into a
 * temporary folder and copies the files into the packs directory under the pack's short name.
 * doInBackground runs all of this on a worker thread and returns the installed directory, or null
 * on any failure. onPostExecute and onCancelled then run on the UI thread to clear
 * service.activeDownload, reset the entry's progress to -1 and broadcast that packs changed.
 * Progress goes through publishProgress and updateProgress to the manager's broadcast and to
 * notification id 5. The done notification uses id 6, and all notifications share one lazily built
 * Notification.Builder.
 */
package com.zenvibex.minuum.languages;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.SystemClock;

import com.zenvibex.minuum.BoolSetting;
import com.zenvibex.minuum.LanguageDownloadActivity;
import com.zenvibex.minuum.analytics.CompositeTracker;
import com.zenvibex.minuum.logging.MinuumLogger;
import com.zenvibex.minuumfree.R;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import java.net.HttpURLConnection;

class LanguagePackDownloadTask extends AsyncTask<String, Float, File> {

    final LanguagePackUpdateService service;

    private Notification.Builder notificationBuilder;

    private String displayName;
    private String packName;
    /**
     * Set only when the copy loop sees isCancelled(); onCancelled uses it to choose between
     * silently clearing notifications and showing a failure.
     */
    boolean userCancelled;

    /**
     * Uptime in milliseconds of the last publishProgress call, used to limit updates to about ten
     * per second.
     */
    private long lastProgressTime;

    LanguagePackDownloadTask(LanguagePackUpdateService service) {
        this.service = service;
    }

    @Override
    protected File doInBackground(String... stringUrl) {
        // Time of the last progress report, so progress is only reported every once in a while
        lastProgressTime = SystemClock.uptimeMillis();

        // Only one download runs at a time. This task returns null without claiming
        // activeDownload, so finishDownload ignores it and leaves the running download's state and
        // notifications alone.
        if (this.service.activeDownload != null) {
            MinuumLogger.instance.debug("Only one active download supported");
            return null;
        }

        if (stringUrl.length == 0) {
            // TODO: Erroring
            return null;
        }

        if (stringUrl.length > 1) {
            // TODO: Erroring
            throw new IllegalArgumentException("DownloadPackTask only expects a single info");
        }

        // Claimed before any later early return, so finishDownload, which runs after every return
        // from here on, is the one that releases it.
        this.service.activeDownload = this;

        packName = stringUrl[0];

        LanguagePackInfo info = this.service.packManager.findRemote(packName);

        if (info == null) {
            MinuumLogger.instance.debug("Can't find pack [" + packName + "] in remotes. Not downloading");
            return null;
        }

        String url = info.getDownloadUrl();

        MinuumLogger.instance.verbose("Downloading pack at URL: " + url);

        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA256");
        } catch (NoSuchAlgorithmException nsae) {
            // This should never happen
            CompositeTracker.getInstance().trackException(nsae, "LD-noSHA256");

            MinuumLogger.instance.errorWithThrowable("SHA256 was not supported on this device, cannot download language pack", nsae);

            // If the device doesn't support SHA hashes, we can't reliably download the pack.
            return null;
        }

        displayName = info.getName();
        showProgressNotification();

        // TO SET PROGRESS BAR TO INDETERMINATE ON FIRST RUN
        publishProgress(2f);

        File dlTempDirectory = new File(service.getFilesDir(), "temp-download");
        dlTempDirectory.mkdir();

        // The temporary file is named from the first ten characters of the expected hash when
        // there is one, which requires a hash of at least ten characters, otherwise from the short
        // name. Any leftover file of that name is removed first.
        File dlTempFile = new File(dlTempDirectory, (info.getHash() != null ? info.getHash().substring(0, 10) : info.getShortName()) + ".uumpack");
        dlTempFile.delete();

        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.connect();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
                MinuumLogger.instance.warn("Error accessing URL");
            // this will be useful to display download percentage
            int contentLength = conn.getContentLength();

            inputStream = conn.getInputStream(); // download the file
            outputStream = new FileOutputStream(dlTempFile);

            // Each 4096-byte chunk is written to the file and fed to the digest, so the hash
            // covers exactly the bytes saved.
            byte[] data = new byte[4096];
            long total = 0;
            int count;

            while ((count = inputStream.read(data)) != -1) {
                if (isCancelled()) {
                    IOUtils.closeQuietly(outputStream);
                    IOUtils.closeQuietly(inputStream);

                    userCancelled = true;
                    return null;
                }
                total += count;
                outputStream.write(data, 0, count);

                // This is here so that we don't update progress every single time we receive
                // The UI updates are probably very expensive, so only update every tenth
                // of a second or so.
                if (SystemClock.uptimeMillis() - lastProgressTime > 100) {
                    // The fraction done is bytes so far over the Content-Length header, e.g. 51200
                    // of 102400 gives 0.5, which updateProgress shows as 50 of 100.
                    publishProgress((total / (float) contentLength));

                    lastProgressTime = SystemClock.uptimeMillis();
                }

                digest.update(data, 0, count);
            }
            // This is designed to always reach 100%
            publishProgress(1f);

            MinuumLogger.instance.verbose("Pack download complete");

            // The check is an exact string comparison against the remote info's hash and is
            // skipped when the info has no hash.
            String hash = LanguagePackUpdateService.toHex(digest.digest());

            if (info.getHash() != null && !hash.equals(info.getHash())) {
                MinuumLogger.instance.error("Hashes don't match: " + info.getHash() + " != " + hash);

                // Fire exception.
                throw new Exception("Hash mismatch");
            }

        } catch (Exception e) {
            // Throwing on a hash mismatch sends it down the same path as network errors: it is
            // logged, the partial or bad file is deleted, and null is returned. The finally block
            // then closes both streams, and closeQuietly accepts streams that are still null.
            CompositeTracker.getInstance().trackException(e, "LD-dwnfail");

            MinuumLogger.instance.errorWithThrowable("Error downloading file: " + url, e);

            // Delete incomplete file
            dlTempFile.delete();
            return null;
        } finally {
            IOUtils.closeQuietly(outputStream);
            IOUtils.closeQuietly(inputStream);
        }

        // Unpacks into temp-download/<shortName>. Clearing it first keeps files from an earlier
        // failed unpack out of the new install.
        File unpackPrepPath = new File(dlTempDirectory, info.getShortName());
        ZipInputStream zin = null;
        BufferedOutputStream fos = null;
        try {
            FileUtils.deleteDirectory(unpackPrepPath); // Remove remnants of previous unsuccessful unpack operations
            unpackPrepPath.mkdir();

            zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(dlTempFile)));
            ZipEntry ze;
            // zin.read returns -1 at the end of the current entry, not the whole archive, so the
            // inner loop copies one entry per pass.
            while ((ze = zin.getNextEntry()) != null) {
                MinuumLogger.instance.verbose("Unzipping file: " + ze.getName());

                File outputFile = new File(unpackPrepPath, ze.getName());
                // Reject entries that would be written outside the unpack directory
                if (!outputFile.getCanonicalPath().startsWith(unpackPrepPath.getCanonicalPath() + File.separator)) {
                    // Appending the separator means only paths strictly inside the folder pass. A
                    // sibling such as temp-download/en2 for folder temp-download/en fails, and so
                    // does the folder itself.
                    throw new IOException("Zip entry outside target directory: " + ze.getName());
                }
                fos = new BufferedOutputStream(new FileOutputStream(outputFile));

                byte[] buffer = new byte[4096];
                int len;
                while ((len = zin.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }

                // Each entry's stream is closed before the next one opens. The finally block
                // covers a failure partway through an entry.
                fos.close();
            }
            MinuumLogger.instance.verbose("Done with unzipping files");
        } catch (IOException e) {
            CompositeTracker.getInstance().trackException(e, "LD-uzipfail");

            MinuumLogger.instance.errorWithThrowable("Error unzipping uumpack: ", e);

            FileUtils.deleteQuietly(unpackPrepPath);
            return null;
        } finally {
            IOUtils.closeQuietly(zin);
            IOUtils.closeQuietly(fos);

            // Runs whether the unzip succeeded or not, so the downloaded archive never stays in
            // the temporary folder.
            dlTempFile.delete();
        }

        // Paused while the pack files are moved into place
        service.app.getPackWatcher().setWatching(false);

        // Watching is turned back on below on both the success and the copy-failure path, since
        // neither returns early.
        File consolidatedUnpackDir;
        try {
            consolidatedUnpackDir = new File(service.packManager.getPacksDirectory(), info.getShortName());
            consolidatedUnpackDir.mkdir();

            // Lists top-level files only, with no extension filter, and copies each into
            // packs/<shortName>, replacing files of the same name. Each source is deleted so the
            // prep folder ends up empty.
            for (File src : FileUtils.listFiles(unpackPrepPath, (String[]) null, false)) {
                FileUtils.copyFileToDirectory(src, consolidatedUnpackDir, false);
                src.delete();
            }
        } catch (IOException e) {
            CompositeTracker.getInstance().trackException(e, "LD-cpyfail");

            MinuumLogger.instance.errorWithThrowable("Error copying unpacked files: ", e);
            FileUtils.deleteQuietly(unpackPrepPath);
            // A null result makes finishDownload show the failure notification instead of the done
            // one.
            consolidatedUnpackDir = null;
        }

        // File.delete only removes empty folders, so these deletes succeed only once their
        // contents have been moved or removed.
        unpackPrepPath.delete();
        dlTempDirectory.delete();

        service.app.getPackWatcher().setWatching(true);

        // Only the install that brings the count to exactly two turns on fast switching; later
        // installs leave the setting alone.
        if (service.packManager.listInstalledPacks().size() == 2)
            BoolSetting.FAST_LANGUAGE_SWITCHING_ENABLE.setValue(true);

        return consolidatedUnpackDir;
    }

    @Override
    protected void onPostExecute(File result) {
        finishDownload(result);
    }

    @Override
    protected void onProgressUpdate(Float... progress) {
        updateProgress(progress);
    }

    /**
     * The builder is shared, so the done and failure notifications keep the icon, intent and text
     * set in showProgressNotification. finishDownload also treats a non-null builder as proof that
     * the progress notification was shown.
     */
    Notification.Builder getNotificationBuilder() {
        if (notificationBuilder == null)
            notificationBuilder = new Notification.Builder(service);

        return notificationBuilder;
    }

    /**
     * Only progress[0] is used. A value above 1, such as the 2f sent at start, shows an
     * indeterminate bar; values from 0 to 1 are scaled to 0 to 100, e.g. 0.375 gives 37.
     */
    protected void updateProgress(Float... progress) {
        float prog = progress[0];
        service.packManager.updateEntryProgress(packName, prog);

        if (prog > 1f) {
            getNotificationBuilder().setProgress(0, 0, true);
        } else {
            getNotificationBuilder().setProgress(100, (int) (prog * 100f), false);
        }
        service.notificationManager.notify(5, getNotificationBuilder().build());
    }

    /**
     * Tasks rejected at the start never owned activeDownload and stop here. -1 tells entries and
     * listeners that no download is running for this pack.
     */
    protected void finishDownload(File result) {
        if (service.activeDownload != this)
            return;
        service.activeDownload = null;
        service.packManager.updateEntryProgress(packName, -1);
        service.packManager.broadcastPacksChanged();

        // A failure before the progress notification existed, such as a missing remote, posts no
        // notification at all.
        if (result != null)
            showDoneNotification();
        else if (notificationBuilder != null)
            showFailureNotification();
    }

    @Override
    protected void onCancelled() {
        service.activeDownload = null;
        service.packManager.updateEntryProgress(packName, -1);
        service.packManager.broadcastPacksChanged();

        // Cancellation that the copy loop did not notice counts as a failure; one the loop did
        // notice removes both notifications.
        if (!userCancelled)
            showFailureNotification();
        else
            this.cancelNotifications();
    }

    public String getPackName() {
        return packName;
    }

    public void cancelNotifications() {
        service.notificationManager.cancel(5);
        service.notificationManager.cancel(6);
    }

    public void showFailureNotification() {
        final Resources res = service.getResources();
        String title = String.format(res.getString(R.string.download_language_notification_title_fail));
        getNotificationBuilder()
                .setProgress(0, 0, false)
                .setContentTitle(title)
                .setAutoCancel(true);
        service.notificationManager.notify(5, getNotificationBuilder().build());
    }

    public void showDoneNotification() {
        // Removes the progress notification (id 5) and posts the result on id 6 so it stays as its
        // own notification.
        this.cancelNotifications();

        final Resources res = service.getResources();
        String title = String.format(res.getString(R.string.download_language_notification_title_done), displayName);
        getNotificationBuilder()
                .setProgress(0, 0, false)
                .setContentTitle(title)
                .setAutoCancel(true);
        service.notificationManager.notify(6, getNotificationBuilder().build());
    }

    public void showProgressNotification() {
        // The way to display downloading progress in a notification

        final Resources res = service.getResources();

        // Creates an Intent for the Activity
        Intent notifyIntent = new Intent(service, LanguageDownloadActivity.class);
        // Creates the PendingIntent
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(service);
        // Adds the back stack for the Intent (but not the Intent itself)
        stackBuilder.addParentStack(LanguageDownloadActivity.class);
        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(notifyIntent);
        // Tapping the notification opens LanguageDownloadActivity on top of its declared parent
        // back stack.
        PendingIntent notifyPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        String title = String.format(res.getString(R.string.download_language_notification_title), displayName);
        getNotificationBuilder()
                .setSmallIcon(R.drawable.notification_icon_small)
                .setLargeIcon(BitmapFactory.decodeResource(res, R.drawable.notification_icon_big))
                .setContentTitle(title)
                .setContentText(res.getString(R.string.download_language_notification_text))
                .setContentIntent(notifyPendingIntent)
                .setDefaults(Notification.DEFAULT_LIGHTS)
                .setProgress(0, 0, true);
        // Starts indeterminate; the first timed progress update replaces it with a determinate
        // bar.
        service.notificationManager.notify(5, getNotificationBuilder().build());
    }
}
