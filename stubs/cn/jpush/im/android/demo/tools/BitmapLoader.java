// Stand-in for the JMessage SDK demo app's BitmapLoader: saves and reads chat images through the app's IOUtils.
package cn.jpush.im.android.demo.tools;

import android.content.Context;
import android.graphics.Bitmap;

import com.bellatro.android.util.IOUtils;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

public class BitmapLoader {

    private static final AtomicInteger COUNTER = new AtomicInteger();

    /** Writes the bitmap as a JPEG into the app's files and returns its path; null when it can't. */
    public static String saveBitmapToLocal(Context context, Bitmap bitmap) {
        if (context == null || bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        File file = new File(new File(context.getFilesDir(), "pictures"),
                System.currentTimeMillis() + "_" + COUNTER.incrementAndGet() + ".jpg");
        return IOUtils.writeFile(file, IOUtils.getBitmapData(bitmap)) ? file.getAbsolutePath() : null;
    }

    /** Decodes the file, scaled down to about width x height; null when it can't. */
    public static Bitmap getBitmapFromFile(String path, int width, int height) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        return IOUtils.decodeBitmap(path, width, height);
    }
}
