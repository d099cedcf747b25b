// The view that an image is loaded into, as ImageViewAware presents an ImageView.
package com.d.a.b.imageaware;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.imaging.loader.core.model.ImageScaleType;

public interface ImageAware {

    int getWidth();

    int getHeight();

    ImageScaleType getScaleType();

    View getView();

    boolean wasGarbageCollected();

    int getViewHashCode();

    boolean setDrawable(Drawable drawable);

    boolean setBitmap(Bitmap bitmap);
}
