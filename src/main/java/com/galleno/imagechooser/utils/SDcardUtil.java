/*
 * Reports whether external storage is mounted read-write; a read-only mount gives false.
 */
package com.galleno.imagechooser.utils;

import android.os.Environment;

/**
 * 存储卡工具
 */
public class SDcardUtil {

    /**
     * 是否有可用的外部存储
     */
    public static boolean hasExternalStorage() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
