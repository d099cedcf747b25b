package com.d.a.util;

import android.opengl.GLES10;

import com.d.a.b.imageaware.ImageAware;
import com.imaging.loader.core.model.ImageScaleType;
import com.imaging.loader.core.model.ImageSize;

public final class ImageSizeUtils
{
	private static ImageSize maxBitmapSize;

	static
	{
		int[] maxTextureSize = new int[1];
		GLES10.glGetIntegerv(3379, maxTextureSize, 0);

		// 2048 is a floor: if the query leaves the array at 0, the square limit is still 2048 ×
		// 2048.
		int maxWidth = Math.max(maxTextureSize[0], 2048);
		int maxHeight = maxWidth;
		maxBitmapSize = new ImageSize(maxWidth, maxHeight);
	}

	/**
	 * Each side falls back to defaultSize on its own when the view reports 0 or less.
	 */
	public static ImageSize computeTargetSize(ImageAware imageAware, ImageSize defaultSize) {
		int width = imageAware.getWidth();
		if (width <= 0) {
			width = defaultSize.getWidth();
		}
		int height = imageAware.getHeight();
		if (height <= 0) {
			height = defaultSize.getHeight();
		}

		return new ImageSize(width, height);
	}

	/**
	 * Only FIT_INSIDE and CROP are downsampled; other types return 1. Target sides must be
	 * nonzero, because the integer divisions below throw on 0.
	 */
	public static int computeImageSampleSize(ImageSize imageSize, ImageSize targetSize, ImageScaleType scaleType, boolean keepRatio)
	{
		int sampleSize = 1;

		int srcWidth = imageSize.getWidth();
		int srcHeight = imageSize.getHeight();
		int targetWidth = targetSize.getWidth();
		int targetHeight = targetSize.getHeight();

		int widthScale = srcWidth / targetWidth;
		int heightScale = srcHeight / targetHeight;

		if ((scaleType == ImageScaleType.FIT_INSIDE) || (scaleType == ImageScaleType.CROP))
		{
			if (keepRatio)
			{
				// For 4000×3000 into 1000×1000: 2000×1500 (2), then 1000×750 (4), then both halves
				// fall short, so 4.
				if (scaleType == ImageScaleType.FIT_INSIDE) {
					// keep halving while either side still covers the target
					while ((srcWidth / 2 >= targetWidth) || (srcHeight / 2 >= targetHeight)) {
						srcWidth /= 2;
						srcHeight /= 2;
						sampleSize *= 2;
					}
				} else {
					// Stops once either side would drop below the target, so both still cover it.
					// The same example gives 2.
					while (true)
					{
						if (srcWidth / 2 < targetWidth) {
							break;
						}
						if (srcHeight / 2 < targetHeight) {
							break;
						}
						srcWidth /= 2;
						srcHeight /= 2;
						sampleSize *= 2;
					}
				}
			}
			else {
				// The same example gives ratios 4 and 3, so FIT_INSIDE uses 4 and CROP uses 3.
				sampleSize = scaleType == ImageScaleType.FIT_INSIDE ? Math.max(widthScale, heightScale) : Math.min(widthScale, heightScale);
			}
		}

		return sampleSize < 1 ? 1 : sampleSize;
	}

	public static int computeMaxSampleSize(ImageSize srcSize)
	{
		int srcWidth = srcSize.getWidth();
		int srcHeight = srcSize.getHeight();

		int maxWidth = maxBitmapSize.getWidth();
		int maxHeight = maxBitmapSize.getHeight();

		// Rounds up so the decoded size fits the limit: 5000 px against 2048 gives 3.
		int widthScale = (int)Math.ceil((float) srcWidth / maxWidth);
		int heightScale = (int)Math.ceil((float) srcHeight / maxHeight);

		return Math.max(widthScale, heightScale);
	}

	public static float computeImageScale(ImageSize srcSize, ImageSize targetSize, ImageScaleType type, boolean powerOf2Scale)
	{
		int srcWidth = srcSize.getWidth();
		int srcHeight = srcSize.getHeight();
		int destWidth = targetSize.getWidth();
		int destHeight = targetSize.getHeight();

		float widthScale = (float) srcWidth / destWidth;
		float heightScale = (float) srcHeight / destHeight;

		int ratioWidth;
		int ratioHeight;
		// For FIT_INSIDE, 4000×3000 into 1000×1000 gives 1000×750, a scale of 0.25.
		if (((type == ImageScaleType.FIT_INSIDE) && (widthScale >= heightScale)) || ((type == ImageScaleType.CROP) && (widthScale < heightScale)))
		{
			ratioWidth = destWidth;
			ratioHeight = (int)(srcHeight / widthScale);
		} else {
			ratioWidth = (int)(srcWidth / heightScale);
			ratioHeight = destHeight;
		}

		// Without powerOf2Scale, only a shrink in both sides returns a ratio. With it, any change
		// does, enlarging included.
		if (((!powerOf2Scale) && (ratioWidth < srcWidth) && (ratioHeight < srcHeight)) || ((powerOf2Scale) && (ratioWidth != srcWidth) && (ratioHeight != srcHeight)))
		{
			return (float) ratioWidth / srcWidth;
		}
		return 1.0F;
	}
}
