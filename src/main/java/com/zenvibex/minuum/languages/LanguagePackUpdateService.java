/*
 * An Android service that carries out pack work requested by intents: refreshing the remote pack
 * index, downloading a pack, cancelling the active download, or deleting a pack. Each request
 * starts an asynchronous task that holds a reference back to this service and reaches the pack
 * manager through its package-visible fields. A new download is refused while activeDownload is
 * set. START_NOT_STICKY means the system does not recreate the service just to resume it after
 * killing it.
 */
package com.zenvibex.minuum.languages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zenvibex.minuum.MinuumApplication;
import com.zenvibex.minuum.logging.MinuumLogger;

public class LanguagePackUpdateService extends Service {
    public static final String[] baseUrls = new String[]{
            "https://s3.amazonaws.com/example-packs/",
            "https://packs.example/"
    };

    /** Names a pack server (e.g. http://127.0.0.1:8080/) that is tried before baseUrls; runs and tests point it at this machine. */
    public static final String PACK_SERVER_PROPERTY = "minuum.packserver";

    /**
     * Builds the candidate server roots in order. The system property's server comes first when
     * set and non-empty, with a trailing slash added if missing, followed by the built-in
     * baseUrls.
     */
    static List<String> getBaseUrls() {
        List<String> urls = new ArrayList<String>();
        String server = System.getProperty(PACK_SERVER_PROPERTY);
        if (server != null && server.length() > 0) urls.add(server.endsWith("/") ? server : server + "/");
        urls.addAll(Arrays.asList(baseUrls));
        return urls;
    }

    LanguagePackManager packManager;
    NotificationManager notificationManager;
    MinuumApplication app;
    /**
     * Read here to refuse a second download and to cancel by pack name. Being volatile, writes
     * made on other threads are visible here.
     */
    volatile LanguagePackDownloadTask activeDownload;

    @Override
    public void onCreate() {
        super.onCreate();

        app = (MinuumApplication)this.getApplication();
        packManager = app.getLanguageManager();
        activeDownload = null;

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is ignored, as is an unknown action or one missing its pack name extra.
        if(intent != null) {
            String command = intent.getAction();

            if("update_remote".equals(command)) {
                MinuumLogger.instance.debug("Received intent, updating remote pack list...");
                new RemoteIndexFetchTask(this).execute();
            } else if("download_lang_pack".equals(command) && intent.hasExtra("language_pack_name")) {
                String language = intent.getStringExtra("language_pack_name");
                MinuumLogger.instance.debug("Received intent, downloading pack: " + language);
                // A download request made while one is active is dropped, not queued.
                if(activeDownload == null) {
                    new LanguagePackDownloadTask(this).execute(language);
                } else {
                    MinuumLogger.instance.debug("Only one download allowed concurrently");
                }
            } else if("cancel_download_lang_pack".equals(command) && intent.hasExtra("language_pack_name")) {
                String language = intent.getStringExtra("language_pack_name");
                MinuumLogger.instance.debug("Received intent, cancelling download: " + language);
                // Cancels only when the active download is for the named pack; cancel(true) allows
                // the task's thread to be interrupted.
                if(activeDownload != null && activeDownload.getPackName().equals(language)) {
                    activeDownload.cancel(true);
                }
            } else if("delete_lang_pack".equals(command) && intent.hasExtra("language_pack_name")) {
                String language = intent.getStringExtra("language_pack_name");
                MinuumLogger.instance.debug("Received intent, deleting pack: " + language);
                new DeletePackTask(this).execute(language);
            }
        }

        return Service.START_NOT_STICKY;
    }

    public boolean isDownloading() {
        return activeDownload != null;
    }

    @Override
    public IBinder onBind(Intent intent) {
       return new LocalBinder(this, this);
    }

    protected final static char[] hexDigits = "0123456789abcdef".toCharArray();
    /**
     * Produces lowercase hex, two chars per byte, high nibble first. The & 0xFF undoes sign
     * extension, e.g. byte -1 becomes 255 and gives "ff", and byte 10 gives "0a".
     */
    static String toHex(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for(int i=0; i<bytes.length; ++i) {
            int byt = bytes[i] & 0xFF;
            chars[2*i] = hexDigits[byt >>> 4];
            chars[2*i + 1] = hexDigits[byt & 0xF];
        }
        return new String(chars);
    }

}
