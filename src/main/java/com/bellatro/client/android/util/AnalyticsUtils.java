/*
 * Static wrappers that pass events and pause/resume calls unchanged to MobclickAgent.
 */
package com.bellatro.client.android.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public final class AnalyticsUtils {

	public static void onEvent(Context context, String eventId) {
		MobclickAgent.onEvent(context, eventId);
	}

	/**
	 * Attaches one string to the event; UploadResultListener uses it to send info.a.
	 */
	public static void onEvent(Context context, String eventId, String value) {
		MobclickAgent.onEvent(context, eventId, value);
	}

	public static void onPause(Context context) {
		MobclickAgent.onPause(context);
	}

	public static void onResume(Context context) {
		MobclickAgent.onResume(context);
	}
}
