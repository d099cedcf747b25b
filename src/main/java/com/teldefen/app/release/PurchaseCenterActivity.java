package com.teldefen.app.release;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.teldefen.R;
import com.teldefen.app.webview.PurchaseWebViewClient;
import com.teldefen.popup.RedEnvelopePopup;
import com.teldefen.util.UrlBuilder;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.dialog.CommonDialog;
import com.bellatro.client.android.entity.constant.CityAreaConstant;
import com.bellatro.client.android.keyboard.ActivityHelper;

/**
 * Tab 1 of MainActivity: the purchase centre, a web page whose links PurchaseWebViewClient turns
 * into native screens. The receipt area it needs for posting purchases is kept in prefs
 * "share_addr_file_name" (from the located city, or picked by the user, request 10).
 */
public class PurchaseCenterActivity extends AbstractBaseActivity {

    public static final String PAGE_URL = "h5/purchaseCenter";

    public SharedPreferences sharedPrefs;
    private WebView webView;
    private CommonDialog offerDialog;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.purchase_center);
        sharedPrefs = getSharedPreferences("share_addr_file_name", Context.MODE_PRIVATE);
        if (sharedPrefs.getInt("share_addr_areaid", -1) < 0) {
            saveLocatedArea();
        }
        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // Images stay off until the first page is in; PurchaseWebViewClient then calls onAddToCart.
        webView.getSettings().setLoadsImagesAutomatically(false);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new PurchaseWebViewClient(this));
        webView.loadUrl(UrlBuilder.buildUrl(this, PAGE_URL));
    }

    /** The district located at start (prefs "location_file"), when the area list knows it. */
    private void saveLocatedArea() {
        SharedPreferences location = getSharedPreferences("location_file", Context.MODE_PRIVATE);
        String city = location.getString("city", "");
        String district = location.getString("districe", "");
        if (city.length() > 0 && district.length() > 0) {
            int areaId = CityAreaConstant.getArea_areaId(city, district);
            if (areaId > 0) {
                sharedPrefs.edit().putInt("share_addr_areaid", areaId).apply();
            }
        }
    }

    /**
     * The first page is in: the red envelopes of the current operation are offered to a
     * logged-in user (the popup shows only when there are some).
     */
    public void onAddToCart() {
        if (getUserInfo().hasToken()) {
            new RedEnvelopePopup(this, webView).loadEnvelopes(null);
        }
    }

    /** After the red-envelope popup closes: tells where the envelopes went, or closes that note. */
    public void toggleOfferDialog() {
        if (offerDialog != null && offerDialog.isShowing()) {
            offerDialog.dismiss();
            return;
        }
        offerDialog = new CommonDialog(this);
        offerDialog.setMessage(R.string.text_red_envelope_saved);
        offerDialog.setPositiveButton(R.string.text_ok, ActivityHelper.DISMISS_CLICK_LISTENER);
        offerDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ChooseReceiptAddressActivity answers request 10 with result 10 and the picked area.
        if (requestCode == 10 && data != null && data.getIntExtra("areaid", -1) > 0) {
            sharedPrefs.edit().putInt("share_addr_areaid", data.getIntExtra("areaid", -1))
                    .putString("share_addr_addr", data.getStringExtra("addr")).apply();
        }
    }
}
