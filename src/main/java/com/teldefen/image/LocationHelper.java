/*
 * Gets one location fix through the Tencent location SDK. locate asks an AbstractBaseActivity host
 * for fine and coarse location permission and then starts periodic updates. The first
 * onLocationChanged stores the result, runs the caller's callback, copies coordinates and place
 * names into static fields, and stops the updates. getLocator exposes the stored location only
 * while the last status is 0.
 */
package com.teldefen.image;

import android.Manifest;
import android.content.Context;

import com.teldefen.ZhaoqipeiApp;
import com.teldefen.entity.CacheBean;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.keyboard.ActivityHelper;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

/**
 * 地理位置管理
 */
public class LocationHelper implements TencentLocationListener {

	private Context context;
	/**
	 * Last known location, seeded when updates start and replaced by each fix.
	 */
	private TencentLocation locator;
	/**
	 * True from startLocation until stopLocation, so overlapping locate calls are ignored.
	 */
	private boolean locating;
	private Runnable onLocated;
	/**
	 * Status of the last result, set to -1 when permission is refused; it starts at 0, so
	 * getLocator can return the seeded last known location before any fix arrives.
	 */
	private int errorCode;
	/**
	 * Passed unchanged to the permission request.
	 */
	private boolean forceRefresh;

	/**
	 * 构造函数，须先调用定位才可以使用
	 */
	public LocationHelper(Context context) {
		this.context = context;
	}

	public void setForceRefresh(boolean forceRefresh) {
		this.forceRefresh = forceRefresh;
	}

	@Override
	public void onLocationChanged(TencentLocation location, int status, String reason) {
		this.errorCode = status;
		this.locator = location;
		// The callback runs before the static fields below are written, so inside it those fields
		// still hold the earlier values; the new fix is available through getLocator.
		if (onLocated != null) {
			// do call back
			onLocated.run();
		}
		// Latitude and longitude are stored as strings in userId and userToken, and the city in
		// deviceToken.
		ZhaoqipeiApp.userId = String
				.valueOf(this.locator.getLatitude());
		ZhaoqipeiApp.userToken = String
				.valueOf(this.locator.getLongitude());
		ZhaoqipeiApp.deviceToken = this.locator.getCity();
		CacheBean.City = this.locator.getCity();
		CacheBean.Province = this.locator.getProvince();
		CacheBean.District = this.locator.getDistrict();
		// Stopping after the first fix makes each locate call one-shot.
		stopLocation();
	}

	@Override
	public void onStatusUpdate(String name, int status, String desc) {
		// nothing to do
	}

	/**
	 * 定位
	 * 
	 * @param callback
	 */
	public void locate(final Runnable callback) {
		// A call made while locating is dropped, and its callback never runs.
		if (locating) {
			return;
		}
		// Only an AbstractBaseActivity host gets the permission request; any other context starts
		// locating directly.
		if (context instanceof AbstractBaseActivity) {
			ActivityHelper settings = ((AbstractBaseActivity) context)
					.getPhotoHelper();
			settings.getPermissionHelper()
					.requestPermissionsCore(new Runnable() {

						@Override
						public void run() {
							startLocation(callback);
						}
					}, new Runnable() {

						@Override
						public void run() {
							// On refusal the callback still runs, but with errorCode -1, so
							// getLocator returns null.
							if (callback != null) {
								errorCode = -1;
								callback.run();
							}
						}
					}, forceRefresh, Manifest.permission.ACCESS_FINE_LOCATION,
							Manifest.permission.ACCESS_COARSE_LOCATION);
		} else {
			startLocation(callback);
		}
	}

	private void startLocation(final Runnable callback) {
		// The flag is set before the request goes out, so a locate call during startup is ignored.
		locating = true;
		this.onLocated = callback;
		// 开始请求当前位置
		TencentLocationRequest option = TencentLocationRequest.create()
				.setInterval(5000L).setRequestLevel(3);
		// Asks for updates every 5000 ms at request level 3, delivered to onLocationChanged.
		TencentLocationManager.getInstance(context)
				.requestLocationUpdates(option, this);
		// Seeds locator so getLocator can return a value before the first callback arrives.
		locator = TencentLocationManager.getInstance(context)
				.getLastKnownLocation();
	}

	/**
	 * 停止定位
	 */
	public void stopLocation() {
		// Guarded so that a second call, or a call before locate, does nothing; it also drops the
		// pending callback.
		if (locating) {
			TencentLocationManager.getInstance(context)
					.removeUpdates(this);
			locating = false;
			onLocated = null;
		}
	}

	/**
	 * 获取定位信息
	 */
	public TencentLocation getLocator() {
		// Any status other than 0, including -1 for refused permission, hides the location.
		return errorCode == 0 ? locator : null;
	}
}
