/*
 * Builds a device record from the build model, a channel id string resource and the package
 * version, and keeps a numeric id in private SharedPreferences. getInstance lazily creates one
 * shared instance from the first Context it receives and ignores the contexts passed on later
 * calls. The id is 0 when nothing has been stored, which is the state isEmpty reports, and save
 * writes the current id back. Static helpers query the telephony service and hand the string
 * device id request to DeviceIdProvider.
 */
package com.teldefen.entity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.teldefen.R;
import com.bellatro.android.util.LogUtils;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.service.RequestCallback;
import com.bellatro.client.android.util.DeviceIdProvider;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class DeviceId {

	private static final String SHARED_PREFERENCES_NAME = "__local_device_id";
	private static final String DEVICE_ID_KEY_NAME = "deviceId";

	private static DeviceId instance;

	private Context context;

	public long id;
	public String mobileType;
	public int channelID;
	public int versionID;
	public String versionName;

	public DeviceId(Context context) {
		this.context = context;

		mobileType = Build.MODEL; // 手机型号

		// Falls back to a fixed label so mobileType is never null after construction.
		if(mobileType == null) {
			mobileType = "unknown device";
		}

		// A non-numeric channel_id string or a failed package lookup is only logged. channelID and
		// versionID then stay 0 and versionName stays null. Because valueOf runs first, its
		// failure also skips the version read.
		try {
			channelID = Integer.valueOf(context.getString(R.string.channel_id)); // 应用市场ID

			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0x00004000);
			versionID = packageInfo.versionCode;
			versionName = packageInfo.versionName;
		} catch (Exception e) {
			LogUtils.printStackTrace(e);
		} 

		SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
		// A missing key yields 0, and isEmpty treats 0 as meaning no id has been saved.
		id = sharedPreferences.getLong(DEVICE_ID_KEY_NAME, 0L);
	}

	public static DeviceId getInstance(Context context) {
		if(instance == null) {
			instance = new DeviceId(context);
		}
		return instance;
	}

	public final boolean isEmpty() {
		return id == 0L;
	}

	public final void get() {
		get(null);
	}
	
	public final void get(RequestCallback<ImApiResponse> callback) {
	}

    public static boolean isPhone(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(android.content.Context.TELEPHONY_SERVICE);
        // Any radio type other than PHONE_TYPE_NONE, such as GSM or CDMA, counts as a phone.
        return telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }
    
    private static String DEVICEID = null;
    
    public static String getDeviceId(Context context){
    	return DeviceIdProvider.getInstance().getDeviceId(context);
    }
    
    
    /**
     * Takes the first interface that reports a non-empty hardware address and formats it as
     * upper-case hex pairs joined by colons. For example, bytes 0x0A and 0x1B become "0A:1B". If
     * no interface has an address, the result is an empty string.
     */
    private static String getMacAddress() throws SocketException {
        Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
        while (interfaces.hasMoreElements()) {
            NetworkInterface networkInterface = interfaces.nextElement();
            byte[] mac = networkInterface.getHardwareAddress();
            if (mac == null || mac.length == 0) {
                continue;
            }
            StringBuilder buf = new StringBuilder();
            for (byte b : mac) {
                // %02X formats a negative byte as unsigned, so the byte -1 becomes "FF" rather
                // than a sign-extended value.
                buf.append(String.format("%02X:", b));
            }
            if (buf.length() > 0) {
                // Drops the trailing colon left by the loop.
                buf.deleteCharAt(buf.length() - 1);
            }
            return buf.toString();
        }
        return "";
    }
    
    @SuppressLint("HardwareIds")
	private static String getIMSI(Context context){
    	TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telManager.getSubscriberId();
    }

	public void save() {
		SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putLong(DEVICE_ID_KEY_NAME, id);
		// commit writes synchronously, so the id is stored by the time save returns.
		editor.commit();
	}
}
