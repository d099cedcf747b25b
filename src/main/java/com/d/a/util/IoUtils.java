package com.d.a.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class IoUtils
{
	public static boolean copyStream(InputStream is, OutputStream os, ProgressCallback progressCallback)
			throws IOException
	{
		return copyStreamBuffered(is, os, progressCallback, 32768);
	}

	/**
	 * Copies in 32 KB chunks via copyStream. Returns true only at end of stream. Returns false
	 * when the callback stops it, leaving the bytes already written in os.
	 */
	public static boolean copyStreamBuffered(InputStream is, OutputStream os, ProgressCallback progressCallback, int bufferSize)
			throws IOException
	{
		boolean result = false;
		int current = 0;
		// Taken from available(), which can be less than the full length.
		int total = is.available();
		byte[] bytes = new byte[bufferSize];
		if (shouldStopCopy(progressCallback, current, total))
		{
			return result;
		}
		int count;
		while (true) {
			if ((count = is.read(bytes, 0, bufferSize)) == -1) {
				result = true;
				break;
			}

			os.write(bytes, 0, count);
			current += count;
			if (shouldStopCopy(progressCallback, current, total)) {
				return result;
			}
		}

		return result;
	}

	// true when the callback asks to stop before 75% has been copied, or at any point when total is 0
	private static boolean shouldStopCopy(ProgressCallback progressCallback, int current, int total) {
		// A false from the callback is ignored from 75% on: at 800 of 1000 the copy continues.
		return progressCallback != null && !progressCallback.onProgress(current, total) && (total <= 0 || current * 100 / total < 75);
	}

	public static void closeSilently(Closeable closeable) {
		try {
			closeable.close();
		}
		catch (Exception ignored)
		{
		}
	}

	public static abstract interface ProgressCallback
	{
		public abstract boolean onProgress(int current, int total);
	}
}
