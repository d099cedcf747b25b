/*
 * Loads an image into a Fresco SimpleDraweeView from a URL string, and ignores a null view or URL.
 */
package com.teldefen.image;

import android.net.Uri;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 图片加载
 */
public class ImageHelper {
	public static final void loadImage(SimpleDraweeView view,
			String imageUrl) {
		if (view != null && imageUrl != null) {
			 Uri uri = Uri.parse(imageUrl);
			 view.setImageURI(uri);
		}
	}
}
