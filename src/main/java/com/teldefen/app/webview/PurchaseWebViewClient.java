/*
 * Routes link taps from the purchase-center page to native screens. The custom prefixes (purchase,
 * helper, product, store and two discount-list prefixes) are tested in a fixed order. Each match
 * launches its screen, and most also record the click through the activity's user service. Plain
 * web links open in DiscountGroupWebviewActivity. The class uses the activity's shared
 * preferences, main handler and loading helper, and after the first page load it turns on image
 * loading and calls back into the activity.
 */
package com.teldefen.app.webview;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.teldefen.app.me.ChooseReceiptAddressActivity;
import com.teldefen.app.purchase.ShopDetailActivity;
import com.teldefen.app.release.ModelSearchActivity;
import com.teldefen.app.release.PurchaseCenterActivity;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.client.android.dialog.CommonDialog;
import com.bellatro.client.android.app.ProductDetailActivity;
import com.bellatro.client.android.jmessage.chat.app.MessageListActivity;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.service.ProxyCallback;
import com.bellatro.client.android.service.RequestCallback;

public class PurchaseWebViewClient extends WebViewClient {
	private final String purchasePrefix = "purchase:";
	private final String helperPrefix = "helper:";
	private final String productPrefix = "product:";
	private final String storePrefix = "store:";
	/**
	 * This prefix matches both http and https. It is tested last, so the custom prefixes win.
	 */
	private final String httpPrefix = "http";
	private final String groupPrefix = "liangfantuan:";
	private final String discountPrefix = "tiantiantejia:";
	private PurchaseCenterActivity activity;

	public PurchaseWebViewClient(PurchaseCenterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		handler.cancel();
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {

		if (url.startsWith(purchasePrefix)) {
			LogUtils.e(getClass().getName(), "url''''" + url);
			// A stored area id below zero, or no stored id at all (default -1), means no delivery
			// area is known, so the user is asked to set an address instead of going to search.
			if (activity.sharedPrefs.getInt("share_addr_areaid", -1) < 0) {
				activity.mainHandler.post(new Runnable() {

					@Override
					public void run() {
						CommonDialog dialog = new CommonDialog(activity);
						dialog.setMessage("定位服务未开启，立即手动设置你的收货地址");
						dialog.setTitle("提示");
						dialog.setCancelable(false);
						dialog.setCanceledOnTouchOutside(false);
						dialog.setPositiveButton("去设置", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(activity, ChooseReceiptAddressActivity.class);
								activity.startActivityForResult(intent, 10);
							}
						});
						dialog.show();
					}
				});
			} else {
				Intent intent = new Intent();
				intent.setClass(activity, ModelSearchActivity.class);
				activity.startActivityWithSlide(intent);
			}
		} else if (url.startsWith(helperPrefix)) {
			LogUtils.e(getClass().getName(), "url''''" + url);
			contactSupporter();
		} else if (url.startsWith(productPrefix)) {
			LogUtils.e(getClass().getName(), "url''''" + url);
			// A link with a non-numeric id is ignored.
			int productId;
			try {
				productId = Integer.valueOf(url.substring(url.indexOf(":") + 1, url.length()));
			} catch (NumberFormatException e) {
				return true;
			}
			Intent intent = new Intent();
			intent.setClass(activity, ProductDetailActivity.class);
			intent.putExtra("extra_productId", productId);
			intent.putExtra("is_from", 1);
			activity.startActivity(intent);
			// The click is logged with source type 1, the product id in both id slots and no
			// callback.
			activity.getUserService().saveData(1, productId, productId, null);
		} else if (url.startsWith(storePrefix)) {
			LogUtils.e(getClass().getName(), "url''''" + url);
			// The store id stays a string for the shop screen. For logging it is parsed, falling
			// back to 0, so "store:abc" still opens the shop and logs id 0.
			String storeId = url.substring(url.indexOf(":") + 1, url.length());
			Intent intent = new Intent();
			intent.setClass(activity, ShopDetailActivity.class);
			intent.putExtra("put_key", storeId);
			activity.startActivity(intent);
			int sid = 0;
			try{
				sid = Integer.valueOf(storeId);
			}catch(Exception ex){
				
			}
			activity.getUserService().saveData(1, sid, sid, null);
		} else if (url.startsWith(groupPrefix)) {
			Intent intent = new Intent(activity, DiscountGroupWebviewActivity.class);
			// is_group true makes DiscountGroupWebviewActivity load its group page in mode 2. The
			// false in the next branch picks mode 3, matching the type passed to saveData.
			intent.putExtra("is_group", true);
			activity.startActivity(intent);
			activity.getUserService().saveData(2, 0, 0, null);
		} else if (url.startsWith(discountPrefix)) {
			Intent intent = new Intent(activity, DiscountGroupWebviewActivity.class);
			intent.putExtra("is_group", false);
			activity.startActivity(intent);
			activity.getUserService().saveData(3, 0, 0, null);
		} else if (url.startsWith(httpPrefix)) {
			LogUtils.e(getClass().getName(), "url''''" + url);
			Intent intent = new Intent(activity, DiscountGroupWebviewActivity.class);
			intent.putExtra("url", url);
			// Without is_group, that activity loads the url in mode 1, and only_url swaps in its
			// fixed title.
			intent.putExtra("only_url", true);
			activity.startActivity(intent);
		}
		// Non-web links that match no prefix fall through and are dropped, since returning true
		// keeps the WebView from loading them.
		return true;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		// This runs only while images are still off. Switching them on here keeps the activity
		// callback from firing again on later pages.
		if (view != null && !view.getSettings().getLoadsImagesAutomatically()) {
			view.getSettings().setLoadsImagesAutomatically(true);
			activity.onAddToCart();
		}
	}

	private void contactSupporter() {
		activity.getPhotoHelper().showLoading();
		// Looks up the support account with an empty argument. The uid keeps its default of 0
		// unless a successful response supplies it.
		activity.getUserService().publishData("", new ProxyCallback() {
			long supporterUid = 0l;

			@Override
			public void onFinish(Object responseString, RequestCallback.ResponseData rd) {
				handleResponse((ImApiResponse) responseString, rd);
			}

			@Override
			public void onError(Exception error) {
				activity.getPhotoHelper().handleError(error);
			};

			public void handleResponse(ImApiResponse response, RequestCallback.ResponseData rd) {
				if (response.isSuccess()) {
					supporterUid = JSONUtils.getLong(response.dataObject, "purchaseSupporterUid", supporterUid);
				}
			};

			@Override
			public void onComplete() {
				activity.getPhotoHelper().dismissLoading();
				// The callback posts itself to the main handler, so run opens the chat with
				// whatever uid was found, or 0 if none was set.
				activity.mainHandler.post(this);
			}

			@Override
			public void run() {
				Intent intent = new Intent(activity, MessageListActivity.class);
				intent.putExtra("extra_longUid", supporterUid);
				activity.startActivity(intent);
			}
		});
	}
}
