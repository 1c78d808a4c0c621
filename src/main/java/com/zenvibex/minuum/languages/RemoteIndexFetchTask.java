/*
 * Fetches the remote language pack index on a worker thread by trying each base URL in turn, then
 * hands the first list that parses to LanguagePackManager.setRemotes on the UI thread.
 */
package com.zenvibex.minuum.languages;

import android.os.AsyncTask;

import com.zenvibex.minuum.logging.MinuumLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

import java.net.HttpURLConnection;

import org.json.JSONException;

class RemoteIndexFetchTask extends AsyncTask<Void, Void, LanguagePackInfo[]> {

    final LanguagePackUpdateService service;

    RemoteIndexFetchTask(LanguagePackUpdateService service) {
        this.service = service;
    }

    @Override
    protected LanguagePackInfo[] doInBackground(Void... params) {

        // URLs are tried in the order getBaseUrls gives. A network or JSON error is logged and the
        // next URL is tried; if every URL fails, the result is null.
        for (String baseUrl : LanguagePackUpdateService.getBaseUrls()) {
            try {
                // The index file name is fixed, so a base ending in "/packs/" reads
                // "/packs/index-3.json"; each base URL must end with a slash.
                String urlString = baseUrl + "index-" + "3" + ".json";

                MinuumLogger.instance.debug("Updating remote: " + baseUrl);

                HttpURLConnection urlConnection = (HttpURLConnection) new URL(urlString).openConnection();

                BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                String line;

                StringBuffer buffer = new StringBuffer();
                while ((line = br.readLine()) != null) {
                    buffer.append(line);
                }

                String jsonString = buffer.toString();

                // If it fetches successfully, it returns immediately
                return LanguagePackInfo.parseJsonList(baseUrl, jsonString);
            } catch (IOException e) {
                MinuumLogger.instance.warnWithThrowable("Failed to access URL: " + baseUrl, e);
            } catch (JSONException e) {
                MinuumLogger.instance.warnWithThrowable("Malformed JSON at URL: " + baseUrl, e);
            }
        }

        // Failsafe
        return null;
    }

    @Override
    protected void onPostExecute(LanguagePackInfo[] languagePackInfos) {
        applyRemotes(languagePackInfos);
    }

    /**
     * A null result leaves the current remotes and the preference cache unchanged and sends no
     * "remote_updated" broadcast.
     */
    protected void applyRemotes(LanguagePackInfo[] remotes) {
        if (remotes != null) {
            service.packManager.setRemotes(remotes);
        }
    }
}
