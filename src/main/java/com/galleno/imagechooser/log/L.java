/*
 * Logs a throwable at error level under one fixed tag; a null message is logged as the text
 * "null".
 */
package com.galleno.imagechooser.log;

import android.util.Log;

/**
 * 日志
 */
public class L {

    private static final String TAG = "imagechooser";

    public static void e(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
    }
}
