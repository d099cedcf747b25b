package com.d.a.util;

import android.util.Log;

import com.imaging.loader.core.Constants;

public final class Logger
{
	private static volatile boolean disabled = false;

	public static void logDebug(String message, Object... args)
	{
		// These priorities are android.util.Log levels: 3 DEBUG, 4 INFO, 5 WARN, 6 ERROR.
		log(3, null, message, args);
	}

	public static void logInfo(String message, Object... args)
	{
		log(4, null, message, args);
	}

	public static void logWarn(String message, Object... args)
	{
		log(5, null, message, args);
	}

	public static void logException(Throwable ex)
	{
		log(6, ex, null, new Object[0]);
	}

	public static void logError(String message, Object... args)
	{
		log(6, null, message, args);
	}

	private static void log(int priority, Throwable ex, String message, Object... args)
	{
		if (!disabled) {
			// Formatting happens only when arguments are given, so a literal % with no args prints
			// unchanged.
			if (args.length > 0) {
				message = String.format(message, args);
			}

			if (ex != null) {
				// With no message, the throwable's own message is used, then the stack trace is
				// appended on a new line.
				message = message != null ? message : ex.getMessage();
				message = String.format("%1$s\n%2$s", new Object[] { message, Log.getStackTraceString(ex) });
			}

			Log.println(priority, Constants.TAG, message);
		}
	}
}
