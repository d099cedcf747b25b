/*
 * Shows the signed-in user's invite-code page in a JavaScript-enabled WebView, passing the user's
 * token URL-encoded in the query string. Its own WebViewClient cancels loads on certificate errors
 * and decides, link by link, whether a page stays in the view or goes to another app.
 */
package com.teldefen.app.webview;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.teldefen.R;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.service.ApiServiceImpl;

import java.net.URLEncoder;
import java.util.Locale;

public class InviteCodeActivity extends AbstractBaseActivity {
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_code);
		onAddToCart();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void onAddToCart() {
		getDialogHelper().titleView.setText(R.string.text_title_invite_code);
		getDialogHelper().showBackButton();
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new WebViewClient() {
			
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				handler.cancel();
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Non-web schemes such as tel: or market: go to the system. If no app can take
				// one, the exception is swallowed and the tap does nothing.
				if (!url.startsWith("http://") && !url.startsWith("https://")) {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException ex) {
					}
				} else if (url.toLowerCase(Locale.ENGLISH).contains(".apk")) {
					// Hand .apk links to an external app
					try {
						// The link is lower-cased with a fixed locale before the test, so "X.APK"
						// matches too. Because the test is contains, ".apk" followed by a query
						// string matches as well.
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException ex) {
					}
				} else {
					// Every other web link loads in this same view. Returning true stops the
					// WebView from loading it a second time on its own.
					view.loadUrl(url);
				}

				return true;
			}
		});
		webView.loadUrl(ApiServiceImpl.BASE_URL + "/user/inviteCode?token=" + URLEncoder.encode(getUserInfo()._TOKEN));
	}
}
