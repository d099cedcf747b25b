package com.d.a.b.imageaware;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.imaging.loader.core.model.ImageScaleType;
import com.d.a.util.Logger;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

/**
 * Exposes an ImageView to the loader through a weak reference, so a pending load never keeps the
 * view alive. Every accessor copes with the view having been collected.
 */
public class ImageViewAware implements ImageAware
{
	protected Reference<ImageView> viewRef;
	protected boolean checkActualSize;

	public ImageViewAware(ImageView imageView) {
		this(imageView, true);
	}

	public ImageViewAware(ImageView imageView, boolean checkActualSize) {
		this.viewRef = new WeakReference<>(imageView);
		this.checkActualSize = checkActualSize;
	}

	@Override
	public int getWidth() {
		ImageView imageView = this.viewRef.get();
		int width = 0;
		if (imageView != null) {
			ViewGroup.LayoutParams params = imageView.getLayoutParams();
			// -2 is WRAP_CONTENT. In that case the measured size is skipped and the fallbacks
			// below decide.
			if ((this.checkActualSize) && (params != null) && (params.width != -2))
			{
				width = imageView.getWidth();
			}
			// Fallback order is measured size, then layout width, then mMaxWidth, else 0.
			// MATCH_PARENT (-1) and WRAP_CONTENT (-2) fail the > 0 test and fall through.
			if ((width <= 0) && (params != null)) width = params.width;
			if (width <= 0) width = getFieldValue(imageView, "mMaxWidth");
		}

		return width;
	}

	@Override
	public int getHeight() {
		ImageView imageView = this.viewRef.get();
		int height = 0;
		if (imageView != null) {
			ViewGroup.LayoutParams params = imageView.getLayoutParams();
			if ((this.checkActualSize) && (params != null) && (params.height != -2))
			{
				height = imageView.getHeight();
			}
			if ((height <= 0) && (params != null)) height = params.height;
			if (height <= 0) height = getFieldValue(imageView, "mMaxHeight");
		}

		return height;
	}

	@Override
	public ImageScaleType getScaleType() {
		ImageView imageView = this.viewRef.get();
		return imageView != null ? ImageScaleType.fromImageView(imageView) : null;
	}

	public ImageView getImageView() {
		return this.viewRef.get();
	}

	@Override
	public View getView()
	{
		return getImageView();
	}

	@Override
	public boolean wasGarbageCollected()
	{
		return this.viewRef.get() == null;
	}

	@Override
	public int getViewHashCode()
	{
		ImageView imageView = this.viewRef.get();
		// Once the view is collected, the wrapper's own identity hash is returned instead.
		return imageView != null ? imageView.hashCode() : super.hashCode();
	}

	/**
	 * Reads a private ImageView int by reflection. Any failure, a value of 0 or less, or
	 * Integer.MAX_VALUE yields 0.
	 */
	private static int getFieldValue(Object object, String fieldName) {
		int value = 0;
		try {
			Field field = ImageView.class.getDeclaredField(fieldName);
			field.setAccessible(true);
			int fieldValue = ((Integer)field.get(object)).intValue();
			if ((fieldValue > 0) && (fieldValue < 2147483647))
				value = fieldValue;
		}
		catch (Exception e)
		{
			Logger.logException(e);
		}

		return value;
	}

	@Override
	public boolean setDrawable(Drawable drawable)
	{
		ImageView imageView = this.viewRef.get();
		if (imageView != null) {
			imageView.setImageDrawable(drawable);
			return true;
		}
		return false;
	}

	@Override
	public boolean setBitmap(Bitmap bitmap)
	{
		ImageView imageView = this.viewRef.get();
		if (imageView != null) {
			imageView.setImageBitmap(bitmap);
			return true;
		}
		return false;
	}
}
