/*
 * Puts images into Fresco SimpleDraweeView widgets through FrescoUtils, either from a Uri or path
 * as given, or resized. setImageResized takes the size from the measured view, falls back to the
 * caller's values, appends the size suffix built by buildResizeSuffix and hands the parsed Uri to
 * the Uri overload.
 */
package main.com.bellatro.order_lib.image;

import android.net.Uri;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.util.FrescoUtils;

public final class ImageViews {
    /**
     * 设置简单图片
     */
    public static final void setImage(SimpleDraweeView view, Uri uri) {
        FrescoUtils.setImageUri(view, uri);
    }

    /**
     * 设置简单图片
     */
    public static final void setImage(SimpleDraweeView view, String uriPath) {
        FrescoUtils.setImagePath(view, uriPath);
    }

    /**
     * 按控件尺寸请求缩放后的图片, 控件尚未测量时使用给定的宽高
     * 
     * @param minWidth 控件宽度未知时使用的宽度
     * @param minHeight 控件高度未知时使用的高度
     */
    public static final void setImageResized(SimpleDraweeView view, String uriPath, int minWidth, int minHeight) {
        if(view != null) {
            if(StringUtils.isEmpty(uriPath)) {
                // The cast picks the Uri overload, since a bare null would fit both setImage
                // methods.
                setImage(view, (Uri) null);
            } else {
                int width, height;
                width = view.getWidth();
                height = view.getHeight();
                // An unmeasured view reports 0, so the caller's values stand in for the size.
                if(width <= 0) {
                    width = minWidth;
                }
                if(height <= 0) {
                    height = minHeight;
                }

                // Trimming comes before the suffix is appended, so surrounding whitespace never
                // ends up between path and suffix.
                uriPath = uriPath.trim();
                // Example: an unmeasured view with fallbacks 200 and 100 gets
                // "?imageView2/1/w/200/h/100/format/jpg" appended; if a fallback is also 0, the
                // path is used without a suffix.
                if (width > 0 && height > 0) {
                    uriPath += buildResizeSuffix(width, height);
                }

                setImage(view, Uri.parse(uriPath));
            }
        }
    }

    /**
     * 构建图片适配的后缀
     */
    public static final String buildResizeSuffix(int width, int height) {
        // Width and height go in as given, with no bounds check.
        return "?imageView2/1/w/" + width + "/h/" + height + "/format/jpg";
    }
}
