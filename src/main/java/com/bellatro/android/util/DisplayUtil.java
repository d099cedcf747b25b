package com.bellatro.android.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size and unit conversions.
 */
public final class DisplayUtil {

    private DisplayUtil() {
    }

    /**
     * Density-independent pixels to pixels, rounded to the nearest pixel.
     */
    public static int dip2px(float dipValue, float density) {
        return (int) (dipValue * density + 0.5f);
    }

    /**
     * The screen's width and height in pixels, as {width, height}.
     */
    public static int[] getScreenDispaly(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[] { metrics.widthPixels, metrics.heightPixels };
    }
}
