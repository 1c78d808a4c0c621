/*
 * Describes one downloadable language pack and converts it to and from JSON. A pack list is stored
 * as an object with a "packs" array and an optional "prefix" taken from the first pack.
 * parseJsonList reads that prefix back, falls back to the caller's prefix, and sets it on every
 * pack. toJson itself leaves the prefix out, and the download URL is the prefix joined to the
 * href.
 */
package com.zenvibex.minuum.languages;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.zenvibex.minuum.logging.MinuumLogger;

public class LanguagePackInfo {

    private String name;
    private String shortName;
    private String hash;
    private String href;
    private String prefix;
    private String date;
    private int packVersion;

    /**
     * Returns a new instance through copy rather than super.clone, so no Cloneable support is
     * involved.
     */
    @Override
    public Object clone() {
        return this.copy();
    }

    public LanguagePackInfo(String name, String shortName, String hash, String href, String date, int packVersion, String prefix) {
        this.name = name;
        this.shortName = shortName;
        this.hash = hash;
        this.href = href;
        this.prefix = prefix;
        this.date = date;
        this.packVersion = packVersion;
    }

    public LanguagePackInfo copy() {
        return new LanguagePackInfo(name, shortName, hash, href, date, packVersion, prefix);
    }

    public static LanguagePackInfo fromJsonString(String prefix, String json) throws JSONException {
        return fromJson(prefix, new JSONObject(json));
    }

    /**
     * name, shortname, date and packversion are required and throw JSONException when missing.
     * hash and href use optString, so they default instead of failing.
     */
    public static LanguagePackInfo fromJson(String prefix, JSONObject json) throws JSONException {
        String name = json.getString("name");
        String shortName = json.getString("shortname");
        String hash = json.optString("hash");
        String href = json.optString("href");
        String date = json.getString("date");
        int version = json.getInt("packversion");

        return new LanguagePackInfo(name, shortName, hash, href, date, version, prefix);
    }

    /**
     * Parses a JSON object whose "packs" array lists language pack info
     * (name, shortname, hash, href, date, packversion).
     *
     * @param prefix URL prefix that immediately precedes the href field
     * @param jsonList the raw json list
     * @return an array of LanguagePackInfo objects
     * @throws JSONException if the JSON is malformed or a required field is missing
     */
    public static LanguagePackInfo[] parseJsonList(String prefix, String jsonList) throws JSONException {
        JSONObject root = new JSONObject(jsonList);
        JSONArray array = root.getJSONArray("packs");
        // toJsonArray writes the prefix of the list beside its packs
        prefix = root.optString("prefix", prefix);

        LanguagePackInfo[] ret = new LanguagePackInfo[array.length()];

        for(int i=0; i<array.length(); i++) {
            JSONObject element = array.getJSONObject(i);

            LanguagePackInfo info = fromJson(prefix, element);
            info.setPrefix(prefix);
            ret[i] = info;
        }

        return ret;
    }

    /**
     * Writes no prefix; toJsonArray stores it once at the list level.
     */
    public static JSONObject toJson(LanguagePackInfo info) throws JSONException {
        JSONObject ret = new JSONObject();
        ret.put("name", info.name);
        ret.put("shortname", info.shortName);
        ret.put("hash", info.hash);
        ret.put("href", info.href);
        ret.put("date", info.date);
        ret.put("packversion", info.packVersion);

        return ret;
    }

    public static String toJsonArray(LanguagePackInfo[] array) throws JSONException {
        JSONObject root = new JSONObject();
        JSONArray packs = new JSONArray();
        root.put("packs", packs);

        // A null or empty array yields only an empty "packs" array with no prefix key, so
        // parseJsonList then keeps the caller's prefix.
        if(array != null && array.length > 0) {
            root.put("prefix", array[0].prefix);
            for (LanguagePackInfo info : array) {
                packs.put(toJson(info));
            }
        }

        MinuumLogger.instance.debug("Persisted JSON: " + root.toString());
        return root.toString();
    }

    /**
     * Null unless both parts are set; e.g. prefix "p/" and href "en.zip" give "p/en.zip".
     */
    public String getDownloadUrl() {
        return (prefix != null && href != null) ? prefix + href : null;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getName() {
        return name;
    }

    public String getShortName() {
        return shortName;
    }

    public String getHash() {
        return hash;
    }

    public int getPackVersion() {
        return packVersion;
    }
}
