/*
 * Stores byte arrays as files named by key in two places: an external directory chosen by
 * initCacheDir or setCacheDir, and the context's internal cache directory. Reads return null for a
 * missing, unreadable or empty file, and writes return false instead of throwing, so callers must
 * test the result. initCacheDir is the only place context is set, so it must run before any
 * internal method, and cacheDir must be set before any external one.
 */
package com.bellatro.client.android.service;

import android.content.Context;
import android.os.Environment;

import com.bellatro.android.util.IOUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.MD5;
import com.bellatro.android.util.StringUtils;

import java.io.File;
import java.io.IOException;

public class FileCacheStore implements CacheStore {

    private File cacheDir;

    private Context context;

    public final void setCacheDir(File file) {
        cacheDir = file;
    }
    
    public final void initCacheDir(Context context, String folderName){
        this.context = context;
        
        File cacheDir = context.getCacheDir();
        // 准备多媒体目标（应用外）
        if (StringUtils.isNotEmpty(folderName) && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // folderName is appended to the storage root with no separator, so it needs a leading
            // "/": "/myapp" gives the folder myapp under the root.
            cacheDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + folderName);

            // The .nomedia check and the fallback to the internal cache run only when the
            // directory did not exist yet; an existing directory is used as it is.
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
                if (!prepareDirectory(cacheDir))
                    cacheDir = context.getCacheDir();
            }
        }

        setCacheDir(cacheDir);
        LogUtils.i("app_file_cache", "Cache Directory: " + getCacheDir());
    }

    private final boolean prepareDirectory(File dir) {
        boolean directorySuccessfullyCreated = false;
        // check if there is the ".nomedia" file to prevent listing the
        // resource
        File nomedia = new File(dir.getPath() + "/" + ".nomedia");
        if (!nomedia.exists()) {
            try {
                nomedia.createNewFile();
            } catch (IOException e) {
                LogUtils.printStackTrace(e);
            }
        }

        // Success means a readable and writable .nomedia file exists afterwards, whether it was
        // just created or was already there; a failed create is only logged.
        if (nomedia.canRead() && nomedia.canWrite()) {
            directorySuccessfullyCreated = true;
        }

        return directorySuccessfullyCreated;
    }

    public final File getCacheDir() {
        return cacheDir;
    }

    @Override
    public final File getExternalCacheFile(String key) {
        // Throws NullPointerException if cacheDir was never set.
        return new File(cacheDir.getAbsolutePath() + "/" + key);
    }
    
    @Override
    public final File getInternalCacheFile(String key){
        return new File(context.getCacheDir().getAbsolutePath() + "/" + key);
    }

    public final byte[] readExternalCache(String key) {
        return readFile(getExternalCacheFile(key));
    }
    
    @Override
    public final byte[] readInternalCache(String key){
        return readFile(getInternalCacheFile(key));
    }

    private final byte[] readFile(File file) {
        byte[] cacheData = null;

        if (file.exists() && file.canRead()) {
            cacheData = IOUtils.toByteArray(file);
            if (cacheData != null && cacheData.length > 0) {
                LogUtils.i("app_file_cache", "Read Cache File: " + file + " Success, " + cacheData.length + " bytes.");
                return cacheData;
            }
        }

        return null;
    }

    @Override
    public final boolean writeInternalCache(String key, byte[] data) {
        return saveToFile(context.getCacheDir(), getInternalCacheFile(key), data);
    }

    @Override
    public final boolean writeExternalCache(String key, byte[] data) {
        return saveToFile(getCacheDir(), getExternalCacheFile(key), data);
    }

    private final boolean saveToFile(File dir, File file, byte[] data) {
        boolean wrote = false;
        // Write access is checked on dir, not on the file's own parent; null or empty data writes
        // nothing and returns false.
        if (dir != null && dir.canWrite() && data != null && data.length > 0) {
            file.getParentFile().mkdirs();

            try {
                // overwrite
                if (!file.exists()) {
                    // Both branches overwrite the same way and differ only in the log message.
                    wrote = IOUtils.writeFile(file, data);
                    LogUtils.i("app_file_cache", "Add Cache File: " + file + " Saved, " + data.length + " bytes.");
                } else {
                    wrote = IOUtils.writeFile(file, data);
                    LogUtils.i("app_file_cache", "Replace Cache File: " + file + " Saved, " + data.length + " bytes.");
                }
            } catch (Exception e) {
                LogUtils.printStackTrace(e);
            }
        }

        return wrote;
    }
    
    @Override
    public final String hashKey(String key) {
        String hashKey = null;

        // A null key yields null; otherwise the result is the digest of the key's default-charset
        // bytes.
        if (key != null)
            hashKey = MD5.getMD5(key.getBytes());

        return hashKey;
    }
}
