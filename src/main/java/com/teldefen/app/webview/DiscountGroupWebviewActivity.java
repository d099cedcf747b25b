/*
 * Shows a web page chosen from the launching intent: an explicit url extra wins, otherwise
 * is_group picks the group or the low-price discount page on the API base URL. The title is set to
 * match. A LinkWebViewClient, built with the load mode and banner id, routes product and store
 * links and records clicks.
 */
package com.teldefen.app.webview;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.teldefen.R;
import com.teldefen.util.UrlBuilder;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.service.ApiServiceImpl;

public class DiscountGroupWebviewActivity extends AbstractBaseActivity {
	private WebView webView;
	private Context context;
	private boolean isGroup;
	private int loadMode;
	private String url;
	private int bannerId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discount_group_webview);
		context = this;
		url = getIntent().getStringExtra("url");
		isGroup = getIntent().getBooleanExtra("is_group", false);
		bannerId = getIntent().getIntExtra("banner_id", 0);
		// The client built in onAddToCart reports clicks under this mode.
		loadMode = !TextUtils.isEmpty(url) ? 1 : isGroup ? 2 : 3;
		// Must run after loadMode and bannerId are set, because the client copies both when it is
		// built. The branches below only assign the same mode again.
		onAddToCart();
		if (!TextUtils.isEmpty(url)) {
			loadMode = 1;
			webView.loadUrl(UrlBuilder.buildUrl(this, url));
			getDialogHelper().titleView.setText(R.string.text_title_banner);
		} else if (isGroup) {
			loadMode = 2;
			webView.loadUrl(ApiServiceImpl.BASE_URL + "/common/discountGroup/2");
			getDialogHelper().titleView.setText(R.string.text_title_group);
		} else {
			loadMode = 3;
			webView.loadUrl(ApiServiceImpl.BASE_URL + "/common/discountGroup/3");
			getDialogHelper().titleView.setText(R.string.text_title_low_price);
		}
		// The purchase page sets only_url when it opens a plain web link here, and the flag
		// replaces the banner title with a fixed literal.
		if (getIntent().getBooleanExtra("only_url", false)) {
			getDialogHelper().titleView.setText("详情");
		}
		getDialogHelper().showBackButton();
	}

	private void onAddToCart() {
		webView = (WebView) findViewById(R.id.webview);
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new LinkWebViewClient(context, loadMode, bannerId));
	}
}
