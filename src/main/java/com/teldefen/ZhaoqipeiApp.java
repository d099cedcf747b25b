/*
 * Process-wide setup that runs once per app start. It first deletes leftover files from the app's
 * data directory, once per install, then starts Fresco, the messaging helper and push
 * notifications. It then asks for a location, whose result is written to prefs. The class also
 * keeps a static instance, a static list of activities and static user fields that any code can
 * reach.
 */
package com.teldefen;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.multidex.MultiDex;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.im.android.api.event.ConversationRefreshEvent;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.event.NotificationClickEvent;

import com.teldefen.image.LocationHelper;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.bellatro.android.util.LogUtils;
import com.bellatro.client.android.jmessage.chat.mode.ImHelper;
import com.bellatro.client.android.service.ApiServiceImpl;
import com.tencent.b.a.c_2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ZhaoqipeiApp extends Application {

	static ZhaoqipeiApp instance;

	public static List<Activity> activityStack = new ArrayList<Activity>();

	public static String userToken;
	public static String userId;
	public static String deviceToken;

	LocationHelper locationHelper;
	c_2 currentLocation;
	private SharedPreferences locationPrefs;

	private void clearOldInstallFiles() {
		// The "isdone" flag in this prefs file makes the cleanup one-time; it is set only after
		// the directory listing succeeds, so a failed listing is retried on the next start.
		SharedPreferences prefs = getSharedPreferences("_DDDDDDDDDDDDDDDDDD_V14_148",
				Context.MODE_PRIVATE);
		if (!prefs.getBoolean("isdone", false)) {
			// The parent of the files directory is the app's whole data directory, so the walk
			// covers every subdirectory in it.
			File appDir = getFilesDir().getParentFile();
			if (appDir != null) {
				File[] files = appDir.listFiles();
				if (files != null) {
					for (File file : files) {
						deleteStaleFile(file);
					}
					// commit() writes the flag synchronously before startup continues.
					prefs.edit().putBoolean("isdone", true).commit();
				}
			}
		}
	}

	private void deleteStaleFile(File file) {
		if (file == null) {
			return;
		}

		String name = file.getName();
		if (name == null) {
			return;
		}

		// Files whose names start with "x_user" or "u_user", or end in ".so" in any case, are
		// kept; every other file is deleted and the result is logged.
		if (file.isFile()) {
			if (name.startsWith("x_user") || name.startsWith("u_user")
					|| name.toLowerCase(Locale.getDefault()).endsWith(".so")) {
				return;
			}

			boolean result = file.delete();
			LogUtils.println("版本低于等于1.4.8，清除文件：" + file.getPath() + ", " + result);
			return;
		}

		// Directories are never deleted themselves, only emptied. A directory named "lib", in any
		// case, is skipped entirely; for example, files under lib stay while files under other
		// folders are removed.
		if (file.isDirectory()) {
			if (!"lib".equalsIgnoreCase(name)) { // 保留lib目录
				File[] files = file.listFiles();
				if (files != null) {
					for (File child : files) {
						deleteStaleFile(child);
					}
				}
			}
			return;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Runs before any library is initialised, so the files those libraries create are not
		// swept.
		clearOldInstallFiles();
		instance = this;

		Fresco.initialize(
				this,
				ImagePipelineConfig.newBuilder(this).setDownsampleEnabled(true)
						.build());

		ImHelper.initJMessage(getBellatroService(), this);
		JPushInterface.setLatestNotificationNumber(this, 100);
		locationHelper = new LocationHelper(this);
		// The callback stores three values, under the keys "city", "province" and "districe", only
		// when the locator is non-null. Until then getCurrentLocation returns null.
		locationHelper.locate(new Runnable() {
			public void run() {
				currentLocation = locationHelper.getLocator();
				if (currentLocation != null) {
					locationPrefs = getSharedPreferences(
							"location_file",
							Context.MODE_PRIVATE);
					locationPrefs
							.edit()
							.putString("city",
									currentLocation.k())
							.apply();
					locationPrefs
							.edit()
							.putString(
									"province",
									currentLocation.j())
							.apply();
					locationPrefs
							.edit()
							.putString(
									"districe",
									currentLocation.l())
							.apply();
				}
			}
		});

	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Secondary dex files must be installed here, before onCreate, so that classes in them
		// load.
		MultiDex.install(this);
	}

	/**
	 * add activity to stack
	 * */
	public static void addActivity(Activity act) {
		activityStack.add(act);
	}

	public static void finishAllActivities() {
		// Returns early when nothing is registered; otherwise finishes each activity in the order
		// it was added.
		if (activityStack == null || activityStack.size() <= 0) {
			return;
		}
		for (Activity activity : activityStack) {
			activity.finish();
		}
	}

	public static ZhaoqipeiApp getInstance() {
		return instance;
	}

	public void onEvent(MessageEvent event) {
		ImHelper.onMessageEvent(this, event);
	}

	public void onEvent(ConversationRefreshEvent event) {
		ImHelper.onConversationRefreshEvent(this, event);
	}

	public void onEvent(NotificationClickEvent event) {
		ImHelper.onNotificationClickEvent(this, event);
	}

	public final ApiServiceImpl getBellatroService() {
		// The service comes from getInstance with the application context, not from an activity.
		return ApiServiceImpl.getInstance(getApplicationContext());
	}

	public final c_2 getCurrentLocation() {
		return currentLocation;
	}

}
