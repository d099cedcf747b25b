/*
 * Stores JSON objects as UTF-8 bytes in ApiServiceImpl's external cache, at three paths taken from
 * DictionaryPaths. Config and cache can be both read and written, while settings are only read.
 * Reads give null and writes give false whenever data is missing or any exception occurs.
 */
package com.bellatro.client.android.keyboard;

import android.app.Activity;

import com.teldefen.dictionary.DictionaryPaths;
import com.bellatro.android.util.LogUtils;
import com.bellatro.client.android.service.ApiServiceImpl;

import org.json.JSONObject;

public final class JsonStore {

    private Activity activity;

    public JsonStore(Activity activity) {
        this.activity = activity;
    }

    public final ApiServiceImpl getStorage() {
        return ApiServiceImpl.getInstance(activity);
    }

    /**
     * Returns null for missing or empty bytes and for text that does not parse, logging the
     * exception in the last case.
     */
    private JSONObject readJson(String path) {
        ApiServiceImpl storage = getStorage();
        byte[] data = storage.readExternalCache(path);
        if (data == null || data.length <= 0) {
            return null;
        }

        try {
            String s = new String(data, "utf-8");
            return new JSONObject(s);
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
        return null;
    }

    /**
     * Returns false for a null object or any exception. Otherwise it returns whatever the cache
     * write reports.
     */
    private boolean writeJson(String path, JSONObject data) {
        if (data != null) {
            try {
                ApiServiceImpl storage = getStorage();
                String s = data.toString();
                return storage.writeExternalCache(path, s.getBytes("utf-8"));
            } catch (Exception e) {
                LogUtils.printStackTrace(e);
            }
        }
        return false;
    }

    public JSONObject readConfig() {
        String path = DictionaryPaths.getCityDataPath();
        return readJson(path);
    }

    public boolean writeConfig(JSONObject data) {
        String path = DictionaryPaths.getCityDataPath();
        return writeJson(path, data);
    }

    /**
     * Only a reader exists for this path in this class.
     */
    public JSONObject readSettings() {
        String path = DictionaryPaths.getCategoryDataPath();
        return readJson(path);
    }

    public JSONObject readCache() {
        String path = DictionaryPaths.getFilterWordDataPath();
        return readJson(path);
    }

    public boolean writeCache(JSONObject data) {
        String path = DictionaryPaths.getFilterWordDataPath();
        return writeJson(path, data);
    }

}
