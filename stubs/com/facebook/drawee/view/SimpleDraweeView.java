// Stand-in for Fresco's SimpleDraweeView: an ImageView that shows res:// and local file images itself and accepts http urls without fetching them.
package com.facebook.drawee.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;

public class SimpleDraweeView extends ImageView {

    private GenericDraweeHierarchy hierarchy;
    private DraweeController controller;
    private float aspectRatio;

    public SimpleDraweeView(Context context) {
        super(context);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public GenericDraweeHierarchy getHierarchy() {
        if (hierarchy == null) {
            hierarchy = new GenericDraweeHierarchy(this);
        }
        return hierarchy;
    }

    public DraweeController getController() {
        return controller;
    }

    /** Shows the image of the controller's request, decoded down to its resize options. */
    public void setController(DraweeController controller) {
        this.controller = controller;
        ImageRequest request = controller instanceof PipelineDraweeController
                ? ((PipelineDraweeController) controller).getImageRequest() : null;
        if (request != null) {
            show(request.getSourceUri(), request.getResizeOptions());
        } else {
            getHierarchy().showPlaceholder();
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        show(uri, null);
    }

    /** Width divided by height; the height then follows the measured width. */
    public void setAspectRatio(float aspectRatio) {
        if (this.aspectRatio != aspectRatio) {
            this.aspectRatio = aspectRatio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (aspectRatio > 0) {
            int width = getMeasuredWidth();
            // Height always follows the measured width here, while Fresco derives the width from
            // the height instead when only the width is left to adjust.
            setMeasuredDimension(width, (int) (width / aspectRatio));
        }
    }

    /**
     * res://<package>/<id> shows that resource, file:// and plain paths a decoded local file;
     * anything else (http) and what can't be shown leave the placeholder.
     */
    private void show(Uri uri, ResizeOptions resizeOptions) {
        if (uri != null) {
            String scheme = uri.getScheme();
            if ("res".equals(scheme)) {
                if (showResource(uri.getLastPathSegment())) {
                    return;
                }
            } else if (scheme == null || "file".equals(scheme)) {
                Bitmap bitmap = decodeFile(uri.getPath(), resizeOptions);
                if (bitmap != null) {
                    setImageBitmap(bitmap);
                    return;
                }
            }
        }
        getHierarchy().showPlaceholder();
    }

    private boolean showResource(String id) {
        try {
            setImageDrawable(getResources().getDrawable(Integer.parseInt(id)));
            return true;
        } catch (NumberFormatException | Resources.NotFoundException e) {
            return false;
        }
    }

    private static Bitmap decodeFile(String path, ResizeOptions resizeOptions) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (resizeOptions != null && resizeOptions.width > 0 && resizeOptions.height > 0) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int sampleSize = 1;
            while (options.outWidth / (sampleSize * 2) >= resizeOptions.width
                    && options.outHeight / (sampleSize * 2) >= resizeOptions.height) {
                sampleSize *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
        }
        return BitmapFactory.decodeFile(path, options);
    }
}
