/*
 * Caches bitmaps for Volley's ImageLoader in two levels: an in-memory LruCache, and CacheStore
 * files keyed by "/imageCache/" plus the URL's hash. Reads try memory first and fall back to disk;
 * disk hits are decoded but not put back into memory. Writes always update memory but skip the
 * disk write when the file already exists.
 */
package com.teldefen.util;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.bellatro.android.util.IOUtils;
import com.bellatro.client.android.service.CacheStore;

import java.io.File;

public class ImageCacheImpl implements ImageLoader.ImageCache {

    private CacheStore storage;
    private LruCache<String, Bitmap> memoryCache;

    public ImageCacheImpl(CacheStore storage) {
        // The default limit is 10 MiB, counted in bytes through sizeOf.
        this(storage, 10 * 1024 * 1024);
    }

    public ImageCacheImpl(CacheStore storage, int lruSize) {
        this.storage = storage;
        memoryCache = new LruCache<String, Bitmap>(lruSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return bitmapSize(key, value);
            }

            protected int bitmapSize(String key, Bitmap value) {
                // Returns the byte size of the pixel data: a 100×100 ARGB_8888 bitmap has 400-byte
                // rows, so 40,000 bytes.
                return value.getRowBytes() * value.getHeight();
            }
        };
    }

    @Override
    public Bitmap getBitmap(String url) {
        Bitmap result = memoryCache.get(url);
        if (result == null) {
            String urlKey = "/imageCache/" + storage.hashKey(url);
            byte[] data = storage.readInternalCache(urlKey);
            if (data != null && data.length > 0) {
                result = IOUtils.decodeBitmap(data);
            }
        }
        return result;
    }

    @Override
    public void putBitmap(final String url, Bitmap bitmap) {
        memoryCache.put(url, bitmap);
        String urlKey = "/imageCache/" + storage.hashKey(url);
        File file = storage.getInternalCacheFile(urlKey);
        if (!file.exists()) {
            byte[] data = IOUtils.getBitmapData(bitmap);
            if (data != null && data.length > 0) {
                storage.writeInternalCache(urlKey, data);
            }
        }
    }
}
