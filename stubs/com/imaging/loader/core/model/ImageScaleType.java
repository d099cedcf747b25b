// Stand-in for the image loader's scale types: whether an image must fit inside its view or may be cropped to fill it.
package com.imaging.loader.core.model;

import android.widget.ImageView;

public enum ImageScaleType {
    /** The whole image shows inside the view. */
    FIT_INSIDE,
    /** The image fills the view and what overflows is cut off. */
    CROP;

    /** The fitting and centre-inside scale types fit inside; the others (centre, centre-crop, matrix) crop. */
    public static ImageScaleType fromImageView(ImageView imageView) {
        switch (imageView.getScaleType()) {
            case FIT_CENTER:
            case FIT_XY:
            case FIT_START:
            case FIT_END:
            case CENTER_INSIDE:
                return FIT_INSIDE;
            default:
                return CROP;
        }
    }
}
