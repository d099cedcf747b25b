/*
 * Points a SimpleDraweeView at a resource id, path or Uri. Once the view has been laid out,
 * decoding is resized to its current size. setImageRes and setImagePath turn their input into a
 * Uri and end in setImageUri.
 */
package com.bellatro.client.android.util;

import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.bellatro.android.util.StringUtils;

import java.io.File;

public final class FrescoUtils {

    public static final void setImageRes(final SimpleDraweeView view, final int resId) {
        if (view != null) {
            if (resId != -1 && resId != 0) {
            	setImageUri(view, Uri.parse("res://" + view.getContext().getPackageName() + "/" + resId));
            }else{
            	 setImageUri(view, null);
            }
        }
    }

    public static final void setImageUri(final SimpleDraweeView view, final Uri uri) {
        if (view != null) {
            final int width = view.getWidth();
            final int height = view.getHeight();
            // Before layout, width and height are 0, so resizing is skipped and the plain
            // setImageURI path is taken. A null uri also takes that path, which clears the view.
            if (width > 1 && height > 1 && uri!=null) {
                ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                        .setResizeOptions(new ResizeOptions(width, height)).setAutoRotateEnabled(true).build();
                DraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setOldController(view.getController()).setImageRequest(request).build();
                view.setController(controller);
            } else {
                view.setImageURI(uri);
            }
        }
    }

    public static final void setImagePath(SimpleDraweeView view, String path) {
        if (view != null) {
            if (StringUtils.isEmpty(path)) {
                setImageUri(view, null);
            } else if (path.startsWith("http://") || path.startsWith("https://")) {
                setImageUri(view, Uri.parse(path));
            } else if (path.startsWith("file://")) {
                setImageUri(view, Uri.parse(path));
            } else {
                setImageUri(view, Uri.fromFile(new File(path)));
            }
        }
    }
}
