/*
 * Shows the given message as a short-duration toast in the given context; it is the only helper
 * here.
 */
package com.teldefen.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * 控件相关的小工具
 */
public class WidgetUtils {

    /**
     * 短时间显示一条提示
     */
    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
