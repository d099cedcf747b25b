// Stand-in for Fresco's GenericDraweeHierarchy: keeps a drawee's rounding and shows its placeholder while it has no image.
package com.facebook.drawee.generic;

import android.widget.ImageView;

public class GenericDraweeHierarchy {

    private final ImageView view;
    private RoundingParams roundingParams;
    private int placeholderResId;

    public GenericDraweeHierarchy(ImageView view) {
        this.view = view;
    }

    public RoundingParams getRoundingParams() {
        return roundingParams;
    }

    public void setRoundingParams(RoundingParams roundingParams) {
        this.roundingParams = roundingParams;
    }

    public void setPlaceholderImage(int resourceId) {
        this.placeholderResId = resourceId;
        if (view.getDrawable() == null) {
            showPlaceholder();
        }
    }

    /** Shows the placeholder, or nothing when none was set. */
    public void showPlaceholder() {
        if (placeholderResId != 0) {
            view.setImageResource(placeholderResId);
        } else {
            view.setImageDrawable(null);
        }
    }
}
