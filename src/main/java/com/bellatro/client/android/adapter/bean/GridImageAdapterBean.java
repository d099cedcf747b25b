/*
 * Holds one grid image for an adapter: a small display bitmap, its encoded bytes, a key, a picture
 * URL, an upload-success flag and a progress value. Some constructors only store a key, URL or
 * bytes, while the bitmap paths fill both the bytes and the display bitmap. setBitmap encodes the
 * source bitmap, recycles it, decodes a smaller copy bounded by minPixel and square-crops that
 * copy for display. recyleResouces frees the display bitmap and drops the bytes, and it runs first
 * on both bitmap paths so a previous bitmap is not left alive.
 */
package com.bellatro.client.android.adapter.bean;

import android.content.Context;
import android.graphics.Bitmap;

import com.bellatro.android.util.BitmapUtils;
import com.bellatro.android.util.IOUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;

public class GridImageAdapterBean extends AbstractBaseAdapter.AdapterBean {

    private static final long serialVersionUID = -1410956478654196120L;

    /**
     * 用于显示的小图片
     */
    public Bitmap mRoundSimpleBitmap;

    /**
     * 图片的字节数组数据
     */
    public byte[] mBitmapData;

    public String mKey;

    public String mPicUrl;

    /** 是否上传成功 */
    public boolean mIsUploadSuccess = false;

    /**
     * Starts at -1 and no constructor sets it, so callers assign progress themselves.
     */
    public double mProgress = -1;


    /**
     * Unlike the key-based bitmap constructor, this keeps the passed bitmap itself as the display
     * bitmap with no crop or downscale, so the bean now holds it and a later recyleResouces will
     * recycle it.
     */
    public GridImageAdapterBean(Context context, Bitmap roundSimpleBitmap, int maxPixel) {
        recyleResouces();
        this.mRoundSimpleBitmap = roundSimpleBitmap;
        mBitmapData = IOUtils.getBitmapData(mRoundSimpleBitmap, 95);
    }

    public GridImageAdapterBean(String key, boolean isUploadSuccess, byte[] bitmapData) {
        this.mKey = key;
        this.mIsUploadSuccess = isUploadSuccess;
        this.mBitmapData = bitmapData;
    }

    public GridImageAdapterBean(String key, boolean isUploadSuccss) {
        this.mIsUploadSuccess = isUploadSuccss;
        this.mKey = key;
    }

    /**
     * Goes through setBitmap, so the passed bitmap is recycled and must not be used by the caller
     * afterwards.
     */
    public GridImageAdapterBean(Context context, String key, boolean isUploadSuccss, Bitmap roundSimpleBitmap, int perPixel) {
        setBitmap(context, roundSimpleBitmap, perPixel);
        this.mIsUploadSuccess = isUploadSuccss;
        this.mKey = key;
    }

    /**
     * Only the URL is set here; mBitmapData and mRoundSimpleBitmap stay null.
     */
    public GridImageAdapterBean(Context context, String key, String picUrl, boolean isUploadSuccss) {
        this.mIsUploadSuccess = isUploadSuccss;
        this.mKey = key;
        this.mPicUrl = picUrl;
    }

    /**
     * Takes over the passed bitmap: its bytes become mBitmapData, it is recycled, and the display
     * bitmap is re-decoded from those bytes with minPixel as both the width and height bound.
     */
    public void setBitmap(Context context, Bitmap bitmap, int minPixel) {
        recyleResouces();

        mBitmapData = IOUtils.getBitmapData(bitmap, 95);
        // From here mBitmapData is the only copy of the image, and any reference the caller still
        // holds points at a recycled bitmap.
        bitmap.recycle();
        bitmap = null;
        // 用于显示的Bitmap，压缩比较小
        Bitmap simpleBitmap = IOUtils.decodeBitmap(mBitmapData, minPixel, minPixel);
        mRoundSimpleBitmap = BitmapUtils.squareCrop(simpleBitmap);
        // squareCrop may hand back the same instance; recycling in that case would destroy the
        // bitmap just stored for display, so only a distinct intermediate is freed.
        if (simpleBitmap != mRoundSimpleBitmap) {
            if (simpleBitmap != null && !simpleBitmap.isRecycled()) {
                simpleBitmap.recycle();
            }
            simpleBitmap = null;
        }
    }

    /**
     * 释放内存
     */
    public void recyleResouces() {
        // Also clears mBitmapData, so after this call the bean has no image until setBitmap runs
        // again.
        if (mRoundSimpleBitmap != null && !mRoundSimpleBitmap.isRecycled()) {
            mRoundSimpleBitmap.recycle();
        }
        mRoundSimpleBitmap = null;
        mBitmapData = null;
    }

}
