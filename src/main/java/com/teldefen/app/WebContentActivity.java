/*
 * Hosts a WebView for a page given by intent extras, either raw HTML or a URL, under the app's
 * title bar. onCreate wires optional back, forward and refresh buttons, configures WebSettings,
 * and starts the load. The cache mode is picked from current connectivity, and zoom is enabled
 * only on request. WebClient then drives the page lifecycle: it toggles the progress bar, updates
 * the navigation arrows when a page finishes, and decides for every link whether to load it in
 * place, open a new instance of this activity, or hand it to another app. Subclasses can change
 * the layout through getLayoutId and show the bottom bar through shouldShowBottomNav.
 */
package com.teldefen.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.teldefen.R;
import com.bellatro.android.http.HttpError;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;

import java.util.Locale;

/**
 * 通用WEB容器，用来展示网页
 */
public class WebContentActivity extends AbstractBaseActivity {

    protected String title; // 标题
    protected String url;
    protected WebView webView;
    protected View bottomNav;
    protected boolean myStalls;
    protected ImageButton leftButton;
    protected ImageButton rightButton;
    protected ImageButton refreshButton;
    protected ProgressBar progressBar;
    private ConnectivityManager connectivityManager;
    /**
     * baseUrl, encoding, historyUrl and mimeType feed loadDataWithBaseURL, and matter only when
     * extra_html supplies the page.
     */
    public String baseUrl = null;
    public String encoding = "utf-8";
    public String historyUrl = null;
    public String mimeType = "text/html";
    /**
     * Set from extra_booleanNewActivity; when true, plain http links open in a fresh instance that
     * carries the flag onward.
     */
    private boolean newActivity = false;

    @SuppressWarnings("deprecation")
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // getLayoutId lets subclasses supply another layout; it must contain webView, while
        // loading_bar and bottom_nav are optional.
        super.setContentView(getLayoutId());
        super.onCreate(savedInstanceState);
        newActivity = getIntent().getBooleanExtra("extra_booleanNewActivity", false);
        // Must be assigned before onAddToCart is called further down, since that method reads it.
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        this.progressBar = (ProgressBar) this.findViewById(R.id.loading_bar);
        this.webView = (WebView) this.findViewById(R.id.webView);
        this.bottomNav = this.findViewById(R.id.bottom_nav);
        // 加载底部导航
        if (bottomNav != null) {
            // When bottom_nav exists, its three buttons are expected inside it; WebClient relies
            // on the same non-null bottomNav before touching the arrows.
            this.leftButton = (ImageButton) bottomNav.findViewById(R.id.left);
            this.rightButton = (ImageButton) bottomNav.findViewById(R.id.right);
            this.refreshButton = (ImageButton) bottomNav.findViewById(R.id.refresh);
            // 是否显示底部导航按钮
            this.bottomNav.setVisibility(shouldShowBottomNav() ? View.VISIBLE : View.GONE);
            this.leftButton.setOnClickListener(navClickListener);
            this.rightButton.setOnClickListener(navClickListener);
            this.refreshButton.setOnClickListener(navClickListener);
        }

        // Cache mode follows connectivity at start-up. With a connected active network, pages use
        // normal caching; otherwise cached copies are used even if stale, and the network is tried
        // only when no copy exists.
        final WebSettings settings = this.webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        // 网络缓存模式
        if (onAddToCart())
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        else
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        // 设置可以文件访问
        settings.setAllowFileAccess(true);
        settings.setUseWideViewPort(true);
        // Passwords and form data typed into pages are not stored by the WebView.
        settings.setSavePassword(false);
        settings.setSaveFormData(false);
        settings.setSupportZoom(false);
        settings.setLoadWithOverviewMode(true);
        // Zoom stays off unless extra_support_zoom is true, which turns on both zoom support and
        // the built-in controls.
        if (getIntent().getBooleanExtra("extra_support_zoom", false)) {
            settings.setSupportZoom(true);
            settings.setBuiltInZoomControls(true);
        }

        this.webView.setWebViewClient(new WebClient());
        this.webView.setBackgroundResource(R.color.stalls_app_bg_color);
        // Exposes a JsBridge instance to page scripts under the name rmt.
        this.webView.addJavascriptInterface(new JsBridge(), "rmt");

        this.title = getIntent().getStringExtra("extra_labelTitle");
        this.myStalls = getIntent().getBooleanExtra("extra_isMy_stalls", false);
        // An empty or absent title leaves whatever title the base layout already shows.
        if (StringUtils.isNotEmpty(this.title)) {
            this.getDialogHelper().titleView.setText(this.title);
        }
        // Only with extra_isMy_stalls does the right title button appear, wired to
        // editClickListener; otherwise the right area is made INVISIBLE, so it still takes up its
        // space.
        if (this.myStalls) {
            this.getDialogHelper().setRightButton(R.string.text_edit, editClickListener);
        } else {
            this.getDialogHelper().rightLayout.setVisibility(View.INVISIBLE);
        }
        // 如果自动生成了导航头，则显示
        this.getDialogHelper().showBackButton();

        this.url = getIntent().getStringExtra("extra_url");
        String html = getIntent().getStringExtra("extra_html");
        // Non-empty HTML takes precedence over extra_url; with neither extra, nothing is loaded.
        if (html != null && html.length() > 0) {
            webView.loadDataWithBaseURL(baseUrl, html, mimeType, encoding, historyUrl);
        } else if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 是否显示底部默认的导航菜单，此默认导航只组要用于满足一般的直接显示 WEB 内容的页面 <br/>
     * 如果继承自{@link WebContentActivity}的子类需要定制更多的逻辑，可以重写此方法 <br/>
     * 默认返回false
     */
    public boolean shouldShowBottomNav() {
        return false;
    }

    public int getLayoutId() {
        return R.layout.web_content;
    }

    @Override
    protected int getDefaultTransitionMode() {
        return 2;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 请求返回成功后重新加载页面
        switch (requestCode) {
        // On a successful result for request code 235, the page reloads from the stored url and
        // the user service is asked to refresh with a null argument; other codes and non-OK
        // results do nothing here.
        case 235:
            if (resultCode == Activity.RESULT_OK) {
                if (StringUtils.isNotEmpty(this.url)) {
                    webView.loadUrl(url);
                }
                getUserService().requestData(null);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Installed in onCreate; its callbacks run for every page load in this activity's WebView.
     */
    class WebClient extends WebViewClient {

        /**
         * Any certificate error ends the load without asking the user.
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // SSL认证失败时停止加载
            handler.cancel();
        }
        
        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            hideProgress();
            super.onPageFinished(view, url);
            // A non-null bottomNav guarantees that leftButton and rightButton were found in
            // onCreate; the _dk icons are used when that direction has history.
            if (webView != null && bottomNav != null) {
                leftButton.setImageResource(webView.canGoBack() ? R.drawable.ic_jt_left_dk : R.drawable.ic_jt_left);
                rightButton.setImageResource(webView.canGoForward() ? R.drawable.ic_jt_right_dk : R.drawable.ic_jt_right);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            showProgress();
            super.onPageStarted(view, url, favicon);
        }

        private void showProgress() {
            if (WebContentActivity.this.progressBar != null) {
                WebContentActivity.this.progressBar.setVisibility(View.VISIBLE);
            }
        }

        private void hideProgress() {
            // isShown also checks the parent views, so the bar is hidden only when it is actually
            // on screen.
            if (WebContentActivity.this.progressBar != null && WebContentActivity.this.progressBar.isShown()) {
                WebContentActivity.this.progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            hideProgress();
            // The error code and description are not passed on; the photo helper receives a new
            // HttpError.
            getPhotoHelper().handleError(new HttpError());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true below means the WebView never loads a link by itself; each branch
            // loads it explicitly, starts another activity, or drops it.
            if (url.startsWith("http://") || url.startsWith("https://")) {

                if (url.toLowerCase(Locale.ENGLISH).contains(".apk")) {
                    // 处理安装包下载
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException failure) {
                        // 忽略执行失败
                    }
                } else if (url != null && url.equals(WebContentActivity.this.url)) {
                    // The page this activity was opened with always reloads in place, even when
                    // newActivity is set.
                    view.loadUrl(url);
                } else if (url.startsWith("http://") && newActivity) {
                    // Only http links reach this point with newActivity true; https links fall
                    // through to the in-place load below.
                    Intent redirectContentIntent = new Intent(getActivity(), WebContentActivity.class);
                    redirectContentIntent.putExtra("extra_url", url);
                    redirectContentIntent.putExtra("extra_booleanNewActivity", true);
                    startActivity(redirectContentIntent);
                } else {
                    view.loadUrl(url);
                }
            } else {
                // Schemes other than http and https, such as tel:, go to whichever app handles
                // ACTION_VIEW for them, and are dropped if none does.
                try {
                    // 直接打开其他应用
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException failure) {
                    // 忽略执行失败
                }
            }
            return true;
        }
    }

    /**
     * 网络判断
     */
    public final boolean onAddToCart() {
        // True only when an active network exists and reports itself connected; a null result
        // means there is no active network.
        NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
        return ni != null && ni.isConnected();
    }
    
    public final View.OnClickListener navClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (webView != null) {
                // Dispatches by view id, so one listener serves all three bottom buttons.
                int id = v.getId();

                if (id == R.id.left) {
                    webView.goBack();
                } else if (id == R.id.right) {
                    webView.goForward();
                } else if (id == R.id.refresh) {
                    webView.reload();
                }
            }
        }
    };
    
    /**
     * Attached to the title bar's right button only when extra_isMy_stalls is true; its onClick
     * has no body.
     */
    public final View.OnClickListener editClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        }
    };

    /** 本地JS实现 */
    public final class JsBridge {
        /**
         * Registered on the WebView under the name rmt in onCreate; it declares no methods of its
         * own.
         */
        JsBridge() {}
    }
}
