/*
 * Handles link taps for pages shown inside the app. A product: or store: link opens the native
 * product or shop screen with the numeric id after the colon, then records the click through the
 * user service, tagged with the source type and source id given at construction. Any other link
 * goes through UrlBuilder and loads in the same view. The context is cast to AbstractBaseActivity
 * for both the service and UrlBuilder, so it must be one.
 */
package com.teldefen.app.webview;

import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.teldefen.app.purchase.ShopDetailActivity;
import com.teldefen.util.UrlBuilder;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.app.ProductDetailActivity;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.service.ProxyCallback;
import com.bellatro.client.android.service.RequestCallback;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

public class LinkWebViewClient extends WebViewClient {
	private Context context;
	private int sourceType;
	private int sourceId;

	/**
	 * DiscountGroupWebviewActivity passes its load mode as sourceType (1 banner, 2 group, 3 low
	 * price) and its banner id as sourceId, which is 0 when the intent has none.
	 */
	public LinkWebViewClient(Context context, int sourceType, int sourceId) {
		this.context = context;
		this.sourceType = sourceType;
		this.sourceId = sourceId;
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		handler.cancel();
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Intent intent = new Intent();
		try {
		if (url.startsWith("product:")) {
			intent.setClass(context, ProductDetailActivity.class);
			// The id is everything after the first colon, so "product:42" gives 42. A link with a
			// non-numeric id is ignored.
			intent.putExtra("extra_productId", Integer.valueOf(url.substring(url.indexOf(":") + 1, url.length())));
			intent.putExtra("is_from", 1);
			// The id is parsed while the intent is built, so a bad id throws before any screen
			// opens or any click is recorded.
			context.startActivity(intent);
			((AbstractBaseActivity) context).getUserService().saveData(sourceType,
					Integer.valueOf(url.substring(url.indexOf(":") + 1, url.length())), sourceId, new OrderCallback());
		} else if (url.startsWith("store:")) {
			intent.setClass(context, ShopDetailActivity.class);
			intent.putExtra("put_key", 
					Integer.valueOf(url.substring(url.indexOf(":") + 1, url.length())));
			context.startActivity(intent);
			((AbstractBaseActivity) context).getUserService().saveData(sourceType,
					Integer.valueOf(url.substring(url.indexOf(":") + 1, url.length())), sourceId, new OrderCallback());
		} else {
			view.loadUrl(UrlBuilder.buildUrl(((AbstractBaseActivity) context), url));
		}
		} catch (NumberFormatException e) {
			// Every path returns true, so the WebView never loads a tapped link by itself.
			return true;
		}
		return true;
	}

	private class OrderCallback extends ProxyCallback {

		@Override
		public void onFinish(Object responseString, RequestCallback.ResponseData rd) throws UnsupportedEncodingException, JSONException {
			// The response is cast to ImApiResponse and handed back to ProxyCallback's own
			// onFinish.
			handleFinish((ImApiResponse) responseString, rd);
		}

		public void handleFinish(ImApiResponse response, RequestCallback.ResponseData rd) throws UnsupportedEncodingException, JSONException {
			super.onFinish(response, rd);
		}
	}
}
