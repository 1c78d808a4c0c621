/*
 * Keeps track of language packs from two sources: installed packs read from info.json files under
 * files/packs, and remote pack infos cached in preferences and replaced through setRemotes.
 * getPackEntries merges both into LanguagePackStatus objects keyed by short name and sorts them
 * installed-first. These objects are kept in a map between calls so updateEntryProgress can reach
 * them. Downloads, deletions and remote refreshes are requested by starting
 * LanguagePackUpdateService with an action string. Changes are announced through local broadcasts
 * "remote_updated", "packs_changed" and "dl_progress".
 */
package com.zenvibex.minuum.languages;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.zenvibex.minuum.AppPreference;
import com.zenvibex.minuum.AppSettings;
import com.zenvibex.minuum.logging.MinuumLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class LanguagePackManager {
    private Context context;
    /**
     * Maps short name to LanguagePackStatus. It is filled only by getPackEntries and emptied by
     * setRemotes, so updateEntryProgress finds nothing until entries are next built.
     */
    private Map entries;
    private LocalBroadcastManager broadcastManager;
    /**
     * One Intent is reused for every progress broadcast; its extras are overwritten on each call.
     */
    private Intent progressIntent;
    // Remoted pack infos that the app has immediate access to
    private LanguagePackInfo[] remotes;

    public LanguagePackManager(Context context) {
        this.context = context;
        entries = new HashMap();
        broadcastManager = LocalBroadcastManager.getInstance(this.context);

        // Restoring the cache lets findRemote work before any network fetch; it yields an empty
        // array when nothing is stored or parsing fails.
        remotes = loadRemoteCache();

        progressIntent = new Intent();
        progressIntent.setAction("dl_progress");
    }

    public File getPacksDirectory() {
        File filesDir = context.getFilesDir();
        return new File(filesDir, "packs");
    }

    public String[] getPackNames() {
        List infos = listInstalledPacks();
        String names[] = new String[infos.size()];
        for (int i = 0; i < infos.size(); i++) {
            names[i] = ((LanguagePackInfo) infos.get(i)).getShortName();
        }

        return names;
    }

    public List listInstalledPacks() {
        File packsDir = getPacksDirectory();

        List result;

        if (!packsDir.exists()) {
            // If packs directory does not exist, return empty array
            result = new ArrayList();
        } else {
            // Every subfolder is one pack. Folders whose info.json is missing, unreadable or
            // malformed are logged and skipped, so the list can be shorter than the folder count.
            File langFiles[] = packsDir.listFiles();

            result = new ArrayList(langFiles.length);
            for (File langDir : langFiles) {
                if (!langDir.isDirectory())
                    continue;

                File infoFile = new File(langDir, "info.json");

                try {
                    BufferedReader br = new BufferedReader(new FileReader(infoFile));
                    String line;

                    StringBuffer buffer = new StringBuffer();
                    while ((line = br.readLine()) != null) {
                        buffer.append(line);
                    }
                    br.close();

                    // Lines are joined without line breaks, which JSON parsing tolerates. The
                    // pack's folder path is passed with a trailing slash.
                    result.add(LanguagePackInfo.fromJsonString(langDir.getAbsolutePath() + "/", buffer.toString()));
                } catch (FileNotFoundException e) {
                    // No info.json available. This language directory is bad.
                    // TODO: Delete this language directory
                    MinuumLogger.instance.warn("No info.json found for language directory: " + langDir.getName());
                } catch (JSONException e) {
                    MinuumLogger.instance.warnWithThrowable("Malformed info.json for language directory: " + langDir.getName(), e);
                } catch (IOException e) {
                    MinuumLogger.instance.warnWithThrowable("IOException when reading info.json, language directory: " + langDir.getName(), e);
                }
            }
        }

        return result;
    }

    /**
     * Linear search by exact short name; returns null when no cached remote matches.
     */
    public LanguagePackInfo findRemote(String packName) {
        for (LanguagePackInfo info : remotes) {
            if (info.getShortName().equals(packName))
                return info;
        }

        return null;
    }

    public void requestRemoteUpdate() {
        // Spawn the remote fetching task
        Intent startIntent = new Intent(this.context, LanguagePackUpdateService.class);
        startIntent.setAction("update_remote");
        this.context.startService(startIntent);
    }

    /**
     * A null array is ignored, keeping the previous remotes, cache and entries.
     */
    public void setRemotes(LanguagePackInfo[] remotes) {
        if (remotes != null) {
            MinuumLogger.instance.debug(String.format("Remotes updated (%d packs)", remotes.length));

            this.remotes = remotes;
            entries.clear(); // rebuilt from the new remotes by getPackEntries
            persistRemoteCache();

            // Notify that remote has been updated
            Intent updateNotifier = new Intent();
            updateNotifier.setAction("remote_updated");
            broadcastManager.sendBroadcast(updateNotifier);
        }
    }

    private void persistRemoteCache() {
        try {
            String jsonCache = LanguagePackInfo.toJsonArray(remotes);

            AppPreference.PREF_KEY_REMOTE_CACHE.setValue(jsonCache);
            if (remotes.length > 0) {
                // Only the first remote's prefix is stored, and loadRemoteCache passes it as the
                // base URL when the whole cached list is parsed again.
                AppPreference.PREF_KEY_REMOTE_PREFIX_URL.setValue(remotes[0].getPrefix());
            }
        } catch (JSONException e) {
            MinuumLogger.instance.errorWithThrowable("Failed persisting remote cache: ", e);
        }
    }

    private LanguagePackInfo[] loadRemoteCache() {
        String jsonCache = AppPreference.PREF_KEY_REMOTE_CACHE.getValue();

        String baseUrl = AppPreference.PREF_KEY_REMOTE_PREFIX_URL.getValue();

        LanguagePackInfo[] infos = new LanguagePackInfo[0];
        if (jsonCache != null) {
            try {
                infos = LanguagePackInfo.parseJsonList(baseUrl, jsonCache);
            } catch (JSONException e) {
                MinuumLogger.instance.errorWithThrowable("Failed restoring remote cache: ", e);
            }
        }

        return infos;
    }

    public void broadcastPacksChanged() {
        Intent updateNotifier = new Intent();
        updateNotifier.setAction("packs_changed");
        broadcastManager.sendBroadcast(updateNotifier);
    }

    /**
     * Broadcasts even when no entry exists for the name. Download code passes -1 to signal the
     * download ended.
     */
    public synchronized void updateEntryProgress(String name, float progress) {
        if (entries.containsKey(name)) {
            ((LanguagePackStatus) entries.get(name)).setProgress(progress);
        }
        progressIntent.putExtra("progress", progress);
        progressIntent.putExtra("lang_pack_name", name);
        broadcastManager.sendBroadcast(progressIntent);
    }

    public void startDownload(Context context, String packName) {
        Intent intent = new Intent(context, LanguagePackUpdateService.class);
        intent.setAction("download_lang_pack");
        intent.putExtra("language_pack_name", packName);

        context.startService(intent);
    }

    public void startDeletion(Context context, String packName) {
        Intent intent = new Intent(context, LanguagePackUpdateService.class);
        intent.setAction("delete_lang_pack");
        intent.putExtra("language_pack_name", packName);

        context.startService(intent);
    }

    /**
     * For example, with remotes {en, fr} and installed {en, de}, en gets both local and remote
     * info, de gets local only, and fr is added as remote-only and never marked primary. Matched
     * remotes are removed from remoteMap so the second loop only sees packs that are not
     * installed.
     */
    public List getPackEntries() {
        Map remoteMap = new HashMap();

        for (LanguagePackInfo info : remotes) {
            remoteMap.put(info.getShortName(), info);
        }

        List localInfos = listInstalledPacks();

        String primaryLang = AppSettings.getPrimaryLanguage();

        for (LanguagePackInfo local : (List<LanguagePackInfo>) localInfos) {
            LanguagePackInfo remote = (LanguagePackInfo) remoteMap.get(local.getShortName());

            if (!entries.containsKey(local.getShortName())) {
                LanguagePackStatus entry = new LanguagePackStatus(local, remote, local.getShortName().equals(primaryLang));
                entries.put(entry.getShortName(), entry);
            } else {
                LanguagePackStatus entry = (LanguagePackStatus) entries.get(local.getShortName());

                entry.update(local, remote, local.getShortName().equals(primaryLang));
            }

            if (remote != null)
                remoteMap.remove(local.getShortName());
        }

        for (LanguagePackInfo remote : (Collection<LanguagePackInfo>) remoteMap.values()) {
            String shortName = remote.getShortName();

            if (entries.containsKey(shortName)) {
                ((LanguagePackStatus) entries.get(shortName)).update(null, remote, false);
            } else {
                entries.put(remote.getShortName(), new LanguagePackStatus(null, remote, false));
            }
        }

        List result = new ArrayList(entries.values());
        Collections.sort(result, new LanguageEntryComparator(this));

        return result;
    }

    public List getSelectedEntries() {
        // Each call rebuilds all entries, reading info.json files from disk. The installed subset
        // keeps the comparator's name order.
        List fullEntries = getPackEntries();
        List result = new ArrayList(fullEntries.size());

        for (Object obj : fullEntries) {
            LanguagePackStatus entry = (LanguagePackStatus) obj;
            if (entry.isInstalled()) {
                result.add(entry);
            }
        }

        return result;
    }

    public List getUnselectedEntries() {
        // The complement of getSelectedEntries, taken from the same freshly built and sorted list.
        List fullEntries = getPackEntries();
        List result = new ArrayList(fullEntries.size());

        for (Object obj : fullEntries) {
            LanguagePackStatus entry = (LanguagePackStatus) obj;
            if (!entry.isInstalled()) {
                result.add(entry);
            }
        }

        return result;
    }
}
