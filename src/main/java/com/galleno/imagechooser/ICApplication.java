/*
 * Keeps the Context passed to setContext in a static field shared process-wide, replacing any
 * earlier value.
 */
package com.galleno.imagechooser;

import android.content.Context;

/**
 * 图片选择器的全局上下文, 相册界面加载图片前保存应用的 Context
 */
public class ICApplication {

    private static Context context;

    public static void setContext(Context context) {
        ICApplication.context = context;
    }
}
