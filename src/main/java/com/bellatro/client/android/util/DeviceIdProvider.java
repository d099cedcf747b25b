/*
 * Produces one device id per installation. The first call derives a UUID from ANDROID_ID and build
 * properties and stores it in preferences; later calls return the stored value.
 */
package com.bellatro.client.android.util;

import android.content.Context;
import android.provider.Settings;

import com.bellatro.android.util.StringUtils;

import java.util.UUID;

public class DeviceIdProvider {

	private static DeviceIdProvider instance;

	private DeviceIdProvider() {
	}

	public static DeviceIdProvider getInstance() {

		// The second check inside the lock makes two racing first callers share one instance.
		if (instance == null) {
			synchronized (DeviceIdProvider.class) {
				if (instance == null) {
					instance = new DeviceIdProvider();
				}
			}
		}
		return instance;
	}

	public String getDeviceId(Context context) {
		// A stored id always wins, so later changes to ANDROID_ID or build values leave the result
		// unchanged.
		String deviceId = getStoredDeviceId(context);
		if (StringUtils.isEmpty(deviceId)) {
			String androidId = getAndroidId(context);
			UUID uuid = null;
			// Known invalid or shared ANDROID_ID values fall back to a random id
			if (StringUtils.isEmpty(androidId) || "9774d56d682e549c".equals(androidId)
					|| "0123456789abcdef".equals(androidId) || "0000000000000000".equals(androidId)) {
				uuid = UUID.randomUUID();
				// The random UUID's text stands in for ANDROID_ID, so such devices get an id that
				// differs on each fresh derivation.
				androidId = uuid.toString();
			}
			// Both halves are int hashes widened to long; e.g. hashCode -5 becomes
			// 0xFFFFFFFFFFFFFFFB. So the UUID carries at most 64 bits of distinct input.
			uuid = new UUID(androidId.hashCode(), getDeviceModelInfo().hashCode());
			deviceId = uuid.toString();
			storeDeviceId(context, deviceId);
		}
		return deviceId;
	}

	private String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	private String getDeviceModelInfo() {
		// Slash-joined build values; only their hashCode is used, as the low half of the UUID.
		StringBuffer buf = new StringBuffer();
		buf.append(android.os.Build.BOARD + "/");
		buf.append(android.os.Build.BRAND + "/");
		buf.append(android.os.Build.CPU_ABI + "/");
		buf.append(android.os.Build.DEVICE + "/");
		buf.append(android.os.Build.MODEL + "/");
		buf.append(android.os.Build.PRODUCT + "/");
		buf.append(android.os.Build.ID + "/");
		buf.append(android.os.Build.MANUFACTURER);
		return buf.toString();
	}

	private String getStoredDeviceId(Context context) {
		return context.getSharedPreferences("device_info", Context.MODE_PRIVATE).getString("device_id", "");
	}

	private void storeDeviceId(Context context, String deviceId) {
		context.getSharedPreferences("device_info", Context.MODE_PRIVATE).edit().putString("device_id", deviceId)
				.commit();
	}

}
