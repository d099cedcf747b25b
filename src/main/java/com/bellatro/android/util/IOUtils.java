/*
 * Static helpers that move bytes between files, streams, URLs and bitmaps, plus a total-memory
 * probe. The file, URL and stream readers drain their source through a 1024-byte buffer into a
 * ByteArrayOutputStream, log failures through LogUtils and return the bytes gathered so far
 * instead of throwing. copy pairs toByteArray with writeFile. The bitmap decoders read image
 * bounds first, pick an inSampleSize from them, and on OutOfMemoryError retry with coarser factors
 * taken from the longest side.
 */
package com.bellatro.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public final class IOUtils {

    /**
     * Returns false without touching target when the source is null, missing or unreadable;
     * otherwise the whole source is held in memory and the result is whatever writeFile reports.
     */
    public static boolean copy(File source, File target) {
        if (source == null || !source.exists() || !source.canRead() || target == null) {
            return false;
        }

        return writeFile(target, toByteArray(source));
    }

    public static byte[] getBitmapData(Bitmap bitmap) {
        return getBitmapData(bitmap, 90);
    }

    public static byte[] getBitmapData(Bitmap bitmap, int q) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // The output is always JPEG-encoded at quality q, whatever format the bitmap came from;
        // the one-argument overload uses 90 on compress's 0 to 100 scale.
        bitmap.compress(Bitmap.CompressFormat.JPEG, q, bos);
        return bos.toByteArray();
    }

    /**
     * Replaces any existing content, since the stream opens with append false; returns true only
     * when the write and the close inside the try both finish, and any exception is logged and
     * becomes false.
     */
    public static boolean writeFile(File file, byte[] buffer) {
        boolean result = false;
        FileOutputStream out = null;
        try {
            // Missing parent directories are created first so a new path can be opened; the mkdirs
            // result is not checked, so a failure shows up as an exception from the
            // FileOutputStream constructor.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            out = new FileOutputStream(file, false);
            out.write(buffer);
            out.close();
            result = true;
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
        return result;
    }

    /**
     * A missing or unreadable file is logged and gives an empty array, not null.
     */
    public static byte[] toByteArray(File file) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            byte[] buf = new byte[1024];
            int c;
            while ((c = fis.read(buf)) != -1) {
                bos.write(buf, 0, c);
            }
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }
        return bos.toByteArray();
    }

    /**
     * Blocks until the stream behind the URL ends; a malformed URL or failed connection is logged
     * and yields whatever bytes arrived, down to an empty array.
     */
    public static byte[] getByteArrayData(String url) {
        URL httpUrl = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        InputStream in = null;
        try {
            httpUrl = new URL(url);
            in = httpUrl.openStream();
            byte[] buf = new byte[1024];
            int c;
            while ((c = in.read(buf)) != -1) {
                bos.write(buf, 0, c);
            }
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        return bos.toByteArray();
    }

    /**
     * Closes the stream it is given, so the caller hands over ownership and must not read it
     * again; a null stream or read error returns the bytes collected so far.
     */
    public static byte[] readStream(InputStream in) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            byte[] buf = new byte[1024];
            int c;
            while ((c = in.read(buf)) != -1) {
                bos.write(buf, 0, c);
            }
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        return bos.toByteArray();
    }

    /**
     * Passing -1 for both sizes selects the full-size decode, with downsampling only after an
     * OutOfMemoryError.
     */
    public static final Bitmap decodeBitmap(byte[] buffer) {
        return decodeBitmap(buffer, -1, -1);
    }

    /**
     * Sample size comes from the integer ratios of the image bounds to w and h: a 4000x3000 image
     * with w 1000 and h 500 gives 4 and 6, and the first branch picks 6; a 4000x1000 image gives 4
     * and 2 and keeps 4; a ratio below 1 on either side gives 1.
     */
    public static final Bitmap decodeBitmapx(String path, int w, int h) {
        BitmapFactory.Options of = new BitmapFactory.Options();
        of.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, of);
        int hh = of.outHeight;
        int scale = of.outWidth / w;
        int hs = hh / h;
        if (scale < hs && scale >= 1) {
            scale = hs;
        } else if (scale <= hs || hs < 1) {
            scale = 1;
        }
        of.inJustDecodeBounds = false;
        of.inSampleSize = scale;
        return BitmapFactory.decodeFile(path, of);
    }

    /**
     * With positive w and h, samples by the floor of the smaller ratio, e.g. 4000x3000 into
     * 1000x1000 gives min(4.0, 3.0) = 3; otherwise decodes at full size. Either path returns at
     * once unless it hits OutOfMemoryError, which falls through to the retry below.
     */
    public static final Bitmap decodeBitmap(String path, int w, int h) {
        int scale;
        BitmapFactory.Options of = new BitmapFactory.Options();
        if (w > 0 && h > 0) {
            try {
                of.inJustDecodeBounds = true;
                Bitmap bitmap = BitmapFactory.decodeFile(path, of);
                scale = (int) Math.min(of.outWidth * 1F / w, of.outHeight * 1F / h);
                of.inJustDecodeBounds = false;
                of.inSampleSize = scale;
                bitmap = BitmapFactory.decodeFile(path, of);
                return bitmap;
            } catch (OutOfMemoryError e) {
                LogUtils.printStackTrace(e);
            }
        } else {
            try {
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                return bitmap;
            } catch (OutOfMemoryError e) {
                LogUtils.printStackTrace(e);
            }
        }

        // Bounds are read again because the full-size branch never filled outWidth and outHeight.
        of.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(path, of);
        // The longest side is divided by 1280, then 640, then 320 on each further
        // OutOfMemoryError, so a 4000-pixel side gives 3, then 6, then 12. An error from the last
        // attempt is not caught and reaches the caller.
        int percent = of.outWidth < of.outHeight ? of.outHeight : of.outWidth;
        of.inJustDecodeBounds = false;
        of.inSampleSize = (int) (percent / 1280F);

        try {
            bitmap = BitmapFactory.decodeFile(path, of);
        } catch (OutOfMemoryError e) {
            LogUtils.printStackTrace(e);
            try {
                of.inSampleSize = (int) (percent / 640F);
                bitmap = BitmapFactory.decodeFile(path, of);
            } catch (OutOfMemoryError e1) {
                LogUtils.printStackTrace(e1);
                of.inSampleSize = (int) (percent / 320F);
                bitmap = BitmapFactory.decodeFile(path, of);
            }
        }

        return bitmap;
    }

    /**
     * Same strategy as the path overload, over the whole buffer; a null buffer throws
     * NullPointerException to the caller, since only OutOfMemoryError is caught.
     */
    public static final Bitmap decodeBitmap(byte[] buffer, int w, int h) {
        int scale;
        BitmapFactory.Options of = new BitmapFactory.Options();
        if (w > 0 && h > 0) {
            try {
                of.inJustDecodeBounds = true;
                Bitmap bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length, of);
                scale = (int) Math.min(of.outWidth * 1F / w, of.outHeight * 1F / h);
                of.inJustDecodeBounds = false;
                of.inSampleSize = scale;
                bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length, of);
                return bitmap;
            } catch (OutOfMemoryError e) {
                LogUtils.printStackTrace(e);
            }
        } else {
            try {
                Bitmap bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
                return bitmap;
            } catch (OutOfMemoryError e) {
                LogUtils.printStackTrace(e);
            }
        }

        of.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length, of);
        int percent = of.outWidth < of.outHeight ? of.outHeight : of.outWidth;
        of.inJustDecodeBounds = false;
        of.inSampleSize = (int) (percent / 1280F);

        try {
            bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length, of);
        } catch (OutOfMemoryError e) {
            LogUtils.printStackTrace(e);
            try {
                of.inSampleSize = (int) (percent / 640F);
                bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length, of);
            } catch (OutOfMemoryError e1) {
                LogUtils.printStackTrace(e1);
                of.inSampleSize = (int) (percent / 320F);
                bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length, of);
            }
        }

        return bitmap;
    }

    /**
     * The second whitespace-separated field of the first /proc/meminfo line is a kB count on
     * Linux, so MemTotal: 2048000 kB gives 2097152000 bytes. Any failure is logged and returns 0.
     */
    public static final long getTotalMemory(Context context) {
        long initial_memory = 0;
        try {
            FileReader fileReader = new FileReader("/proc/meminfo");
            BufferedReader bufferedReader = new BufferedReader(fileReader, 8192);
            String firstLine = bufferedReader.readLine();
            String[] parts = firstLine.split("\\s+");
            initial_memory = Long.valueOf(parts[1]).longValue() * 1024;
            bufferedReader.close();
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
        return initial_memory;
    }
}
