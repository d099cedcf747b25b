/*
 * Contract for a keyed byte cache with internal and external file locations, plus hashKey, which
 * turns an arbitrary string into a cache key.
 */
package com.bellatro.client.android.service;

import java.io.File;

public interface CacheStore {
    
    public File getExternalCacheFile(String key);
    
    public boolean writeInternalCache(String key, byte[] data);
    
    public File getInternalCacheFile(String key);
    
    public boolean writeExternalCache(String key, byte[] data);
    
    public byte[] readInternalCache(String key);

    public String hashKey(String key);
}
