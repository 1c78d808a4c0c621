/*
 * Removes a language pack in the background. It drops the pack's short name from the saved
 * language list, then deletes the pack's folder under the packs directory. Back on the main thread
 * it tells the pack manager to broadcast that packs changed. The folder is deleted only when its
 * canonical path lies inside the packs directory.
 */
package com.zenvibex.minuum.languages;

import android.os.AsyncTask;

import org.apache.commons.io.FileUtils;

import com.zenvibex.minuum.AppSettings;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;

class DeletePackTask extends AsyncTask<String, Void, Boolean> {
    private String packName;

    DeletePackTask(LanguagePackUpdateService service) {
        this.service = service;
    }

    final LanguagePackUpdateService service;

    @Override
    protected Boolean doInBackground(String... params) {
        return deletePack(params);
    }

    protected Boolean deletePack(String... params) {
        HashSet<String> newLangs = new HashSet<String>();
        List<String> prevLangs = AppSettings.getLanguages();
        for(String lang : prevLangs) {
            if(!lang.equals(params[0])) {
                newLangs.add(lang);
            }
        }

        AppSettings.setLanguages(newLangs);
        packName = params[0];

        File packDir = service.packManager.getPacksDirectory();
        File target = new File(packDir, packName);
        if(!isInsideDirectory(packDir, target)) {
            return false;
        }
        return FileUtils.deleteQuietly(target);
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved first. The
     * separator added to the base keeps a sibling such as "packs2" from matching "packs". Any
     * IOException counts as outside.
     */
    private static boolean isInsideDirectory(File dir, File target) {
        try {
            String base = dir.getCanonicalPath();
            if(!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return target.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        onPackDeleted(success);
    }

    protected void onPackDeleted(Boolean success) {
        service.packManager.broadcastPacksChanged();
    }
}
