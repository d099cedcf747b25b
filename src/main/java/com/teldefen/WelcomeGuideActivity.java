/*
 * Shows a four-page swipeable image guide with position dots, and buttons to sign in by phone,
 * Weixin or QQ, to register, or to pick a server. A Weixin or QQ tap goes through ThirdPartyLogin,
 * whose onAuthResult callback hands the openId to loginWithOpenId. That request either finishes
 * the login through onLoginResult and loginCallback, opens the phone-binding screen, or shows an
 * error. onCreate must look up the views through onAddToCart before it wires listeners or fills
 * guideViews, which the pager adapter reads.
 */
package com.teldefen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.teldefen.app.me.BindingPhone_Activity;
import com.teldefen.app.me.LoginActivity;
import com.teldefen.app.me.RegistActivity;
import com.teldefen.event.EmptyBean;
import com.teldefen.image.ThirdPartyLogin;
import com.teldefen.entity.DeviceId;
import com.teldefen.presenter.Regist_Login_Presenter;
import com.bellatro.client.android.keyboard.ActivityHelper;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.service.RequestCallback;
import com.bellatro.client.android.service.ApiServiceImpl;
import com.bellatro.client.android.service.ProxyCallback;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.util.ArrayList;
import java.util.List;

public class WelcomeGuideActivity extends Regist_Login_Presenter implements View.OnClickListener,
		ThirdPartyLogin.Listener {

	private ViewPager viewPager;
	private ImageView pointImage1, pointImage2, pointImage3, pointImage4;
	private Button phoneLoginButton, registPhoneButton, weixinButton, qqButton, chooseServerButton;

	private UMSocialService umSocialService = UMServiceFactory
			.getUMSocialService("com.umeng.login");
	private ThirdPartyLogin thirdPartyLogin;

	private final List<View> guideViews = new ArrayList<View>();
	private boolean initialized = false;

	private final int[] guideImages = new int[] { R.drawable.main1, R.drawable.main2,
			R.drawable.main3, R.drawable.main4 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is attached before super.onCreate, so it already exists when the base class's
		// onCreate runs.
		super.setContentView(R.layout.welcome_guide);
		super.onCreate(savedInstanceState);
		// Must run before the listener calls below; until then every view field is null.
		onAddToCart();

		phoneLoginButton.setOnClickListener(this);
		registPhoneButton.setOnClickListener(this);
		weixinButton.setOnClickListener(this);
		qqButton.setOnClickListener(this);

		LayoutInflater inflater = getLayoutInflater();

		// Emptied first so that a repeated onCreate does not append a second set of pages to the
		// list the adapter counts.
		guideViews.clear();

		View contentView = null;
		// Builds one inflated page per drawable, so the pager has exactly guideImages.length
		// (four) pages, in array order.
		for (int i = 0; i < guideImages.length; i++) {
			contentView = inflater.inflate(R.layout.viewpager_image, null);

			ImageView imageView = (ImageView) contentView.findViewById(R.id.image);
			imageView.setImageResource(guideImages[i]);

			guideViews.add(contentView);

		}

		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(0);
		// Keeps the position dots in step with swipes; page 0 is selected before this listener is
		// set.
		viewPager.setOnPageChangeListener(pageChangeListener);

	}

	/**
	 * Finds the views and creates the third-party login helper.
	 * */
	private void onAddToCart() {

		viewPager = (ViewPager) findViewById(R.id.viewPager);

		weixinButton = (Button) findViewById(R.id.btn_login_weixin);
		qqButton = (Button) findViewById(R.id.btn_login_qq);
		registPhoneButton = (Button) findViewById(R.id.btn_regist_phone);
		phoneLoginButton = (Button) findViewById(R.id.btn_login_phone);
		thirdPartyLogin = new ThirdPartyLogin(this, umSocialService);
		chooseServerButton = (Button) findViewById(R.id.btn_choose_server);
		pointImage1 = (ImageView) findViewById(R.id.img_point1);
		pointImage2 = (ImageView) findViewById(R.id.img_point2);
		pointImage3 = (ImageView) findViewById(R.id.img_point3);
		pointImage4 = (ImageView) findViewById(R.id.img_point4);

	}

	// 授权
	@Override
	public void onAuthResult(int authProvider, String openId) {
		// Loading is dismissed up front for every provider code, including unknown ones that fall
		// through to default.
		getPhotoHelper().dismissLoading();
		// Codes 1 and 2 both log in with the openId; the code itself is passed on, so the server
		// gets "1" or "2" as the login type. Codes 3 and 4 only show a toast.
		switch (authProvider) {
		case 1: // WEIXIN
			loginWithOpenId(openId, authProvider);
			break;
		case 2: // QQ
			loginWithOpenId(openId, authProvider);
			break;
		case 3: // 授权失败
			getPhotoHelper().showToast("授权失败");
			getPhotoHelper().dismissLoading();
			break;
		case 4: // 授权取消
			getPhotoHelper().showToast("授权取消");
			getPhotoHelper().dismissLoading();
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_login_weixin:
			// 微信 登录
			if (isWeixinAvailable()) {
				// Shown only when the client check passes, so a missing app leaves no spinner
				// behind.
				getPhotoHelper().showLoading();
				thirdPartyLogin.loginWithWeixin(this);
			} else {
				Toast.makeText(this, "未安装微信客户端", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_login_qq:
			// qq登录
			if (isAppInstalled("com.tencent.mobileqq")) {
				getPhotoHelper().showLoading();
				thirdPartyLogin.loginWithQQ(this);
			} else {
				Toast.makeText(this, "未安装qq客户端", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_regist_phone:
			// 手机注册
			startActivityWithSlide(new Intent(WelcomeGuideActivity.this, RegistActivity.class));
			break;
		case R.id.btn_login_phone:
			// 手机登录
			startActivity(new Intent(WelcomeGuideActivity.this, LoginActivity.class));
			break;
		case R.id.btn_choose_server:
			showServerDialog(WelcomeGuideActivity.this);
			break;
		}
	}

	private void showServerDialog(Context context) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle("切换服务器");
		// The list rows come from R.array.hobby and row 0 is preselected. Nothing is saved until a
		// row is tapped, and each tap saves at once. A row index above 11 saves nothing.
		dialog.setSingleChoiceItems(R.array.hobby, 0, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					saveServerUrl("http://203.0.113.82:8811/example-app");
					break;
				case 1:
					saveServerUrl("http://192.168.254.10:7070/example-app/");
					break;
				case 2:
					saveServerUrl("http://192.168.254.201:80/example-app/");
					break;
				case 3:
					saveServerUrl("http://192.168.254.67:8888/example-app");
					break;
				case 4:
					saveServerUrl("http://192.168.254.240:8083/example-app");
					break;
				case 5:
					saveServerUrl("http://192.168.254.239:8890/example-app");
					break;
				case 6:
					saveServerUrl("http://192.168.254.233:8080/example-app");
					break;
				case 7:
					saveServerUrl("http://192.168.254.50:8080/example-app");
					break;
				case 8:
					saveServerUrl("http://192.168.199.220:8080/example-app");
					break;
				case 9:
					saveServerUrl("http://192.168.254.186:8080/example-app");
					break;
				case 10:
					saveServerUrl("http://n2.example");
					break;
				case 11:
					saveServerUrl("http://192.168.254.222:8080/example-app");
					break;
				}
			}
		});
		// The positive button only dismisses the dialog, because the choice has already been
		// stored on tap.
		dialog.setPositiveButton("确定", ActivityHelper.DISMISS_CLICK_LISTENER);
		dialog.show();
	}

	private void saveServerUrl(String url) {
		// The URL is persisted under key "url" in prefs "urls"; apply() writes it in the
		// background.
		getSharedPreferences("urls", Context.MODE_PRIVATE).edit().putString("url", url)
				.apply();
		getPhotoHelper().showToast(url);
		// Also assigned to the static base URL so requests in this process use the new server
		// immediately, without waiting for the stored value to be read.
		ApiServiceImpl.BASE_URL = url;
	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {

		@Override
		public void onPageSelected(int arg0) {
			// Highlights the dot at the selected index with wel_icon_points and resets the other
			// three to wel_icon_point; for example, swiping to page 2 highlights pointImage3.
			// Other indices change nothing.
			switch (arg0) {
			case 0:
				pointImage1.setImageResource(R.drawable.wel_icon_points);
				pointImage2.setImageResource(R.drawable.wel_icon_point);
				pointImage3.setImageResource(R.drawable.wel_icon_point);
				pointImage4.setImageResource(R.drawable.wel_icon_point);
				break;
			case 1:
				pointImage2.setImageResource(R.drawable.wel_icon_points);
				pointImage1.setImageResource(R.drawable.wel_icon_point);
				pointImage3.setImageResource(R.drawable.wel_icon_point);
				pointImage4.setImageResource(R.drawable.wel_icon_point);
				break;
			case 2:
				pointImage3.setImageResource(R.drawable.wel_icon_points);
				pointImage2.setImageResource(R.drawable.wel_icon_point);
				pointImage1.setImageResource(R.drawable.wel_icon_point);
				pointImage4.setImageResource(R.drawable.wel_icon_point);
				break;
			case 3:
				pointImage3.setImageResource(R.drawable.wel_icon_point);
				pointImage2.setImageResource(R.drawable.wel_icon_point);
				pointImage1.setImageResource(R.drawable.wel_icon_point);
				pointImage4.setImageResource(R.drawable.wel_icon_points);
				break;
			}
		}
	};

	private PagerAdapter pagerAdapter = new PagerAdapter() {

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Identity comparison works because instantiateItem returns the page view itself as
			// the key.
			return arg0 == arg1;
		}

		@Override
		public int getCount() {
			return guideViews.size();
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(guideViews.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(guideViews.get(position));

			return guideViews.get(position);
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public Parcelable saveState() {
			// Returning null means the pager keeps no adapter state across recreation.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

	};

	/**
	 * Final step of a successful login: it clears loading and posts restartServiceRunnable on
	 * mainHandler. It opens MainActivity only when isProfileComplete() is true; otherwise it stays
	 * on this screen.
	 */
	ProxyCallback<ImApiResponse> loginCallback = new ProxyCallback<ImApiResponse>() {

		@Override
		public void onFinish(ImApiResponse result, RequestCallback.ResponseData proxy) {

			getPhotoHelper().dismissLoading();

			mainHandler.post(restartServiceRunnable);
			if (isProfileComplete()) {

				Intent intent = new Intent(getActivity(), MainActivity.class);

				startActivity(intent);
			}

		}

		@Override
		public void onError(Exception e) {
			getPhotoHelper().handleError(e);
		}
	};

	/**
	 * 根据openId登陆
	 */
	public void loginWithOpenId(final String openId, final int provider) {
		// 需要先判断当前认证是否已经有账户绑定过
		getPhotoHelper().showProgress(R.string.text_loading);

		// The openId, the provider code as a string and the device id are sent together so the
		// server can tell whether this third-party account is already bound.
		getUserService().saveData(openId, String.valueOf(provider),
				com.teldefen.entity.DeviceId.getDeviceId(this),
				new ProxyCallback<ImApiResponse>() {

					@Override
					public void onFinish(ImApiResponse result, RequestCallback.ResponseData proxy) {
						if (result.isSuccess()) {

							// Success continues the login with an empty second argument and hands
							// completion to loginCallback.
							onLoginResult(result, "", loginCallback);

						} else if (result.rawJson.optInt("code") == 200001) {

							Intent intent = new Intent();
							intent.setClass(getActivity(), BindingPhone_Activity.class);
							intent.putExtra("login_openid", openId);
							intent.putExtra("login_type", String.valueOf(provider));

							startActivity(intent);

						} else {
							getPhotoHelper().dismissLoading();
							getPhotoHelper().showErrorTipsRes(result, R.string.text_load_failure);
						}

					}

					@Override
					public void onError(Exception e) {
						getPhotoHelper().handleError(e);
					}
				});

	}

	/**
	 * 判断微信是否已经安装
	 */
	private boolean isWeixinAvailable() {
		final IWXAPI api = WXAPIFactory.createWXAPI(this, null);
		// Weixin counts as available only if the client is installed and also reports API support.
		return api.isWXAppInstalled() && api.isWXAppSupportAPI();
	}

	/**
	 * 检测第三方应用是否安装
	 */
	public boolean isAppInstalled(String appPackageName) {
		ApplicationInfo applicationInfo;
		// A null or empty package name is treated as not installed without asking the package
		// manager.
		if (appPackageName == null || "".equals(appPackageName)) {
			return false;
		}
		try {
			// GET_UNINSTALLED_PACKAGES also matches packages removed with their data kept; an
			// unknown name throws and yields false.
			applicationInfo = getPackageManager().getApplicationInfo(appPackageName,
					PackageManager.GET_UNINSTALLED_PACKAGES);
		} catch (PackageManager.NameNotFoundException e) {
			applicationInfo = null;
		}
		return applicationInfo != null;
	}

	/**
	 * Any non-null EmptyBean delivered here closes this screen; a null one is ignored.
	 */
	public void onEventMainThread(EmptyBean bean) {
		if (null != bean)
			finish();
	}

}
