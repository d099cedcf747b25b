package com.bellatro.android.util;

import android.view.View;

import java.lang.reflect.Field;

import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * Pull-to-refresh frame operations that the ultra-ptr library has no public method for.
 */
public final class PtrFrameUtils {

    private PtrFrameUtils() {
    }

    /**
     * Makes content, which must already be a child of the frame, the view that the frame lays out
     * under its header and pulls down. The library picks its content view only once, when the
     * frame is inflated, and keeps it in the protected field mContent.
     */
    public static void setContentView(PtrFrameLayout frame, View content) {
        try {
            Field field = PtrFrameLayout.class.getDeclaredField("mContent");
            field.setAccessible(true);
            field.set(frame, content);
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
        frame.requestLayout();
    }
}
