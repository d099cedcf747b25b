/*
 * Sends a byte array after making sure both a logged-in user and an upload token exist. The token
 * is cached in a per-account preferences file. upload fetches a missing token and then calls
 * itself again. With a token it fetches a per-resource key, and TokenUploadCallback hands that key
 * and the stored token to the g from getUploadManager. UploadResultListener then decides whether
 * to retry. The context must be an AbstractBaseActivity, because error and loading handling goes
 * through getLoadingHelper's cast.
 */
package com.bellatro.client.android.keyboard;

import android.content.Context;

import com.teldefen.R;
import com.e.a.d.e;
import com.e.a.d.g;
import com.e.a.d.h;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.service.ApiServiceImpl;
import com.bellatro.client.android.service.ProxyCallback;
import com.bellatro.client.android.service.RequestCallback;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public final class QiniuUploader {

    /**
     * Also read by UploadResultListener when it records the analytics event, which is why it is
     * package-visible.
     */
    Context context;
    private g uploadManager;
    /**
     * Suffix of the preferences file name, so each account keeps its own token.
     */
    private String accountKey;

    public static String baseUrl = "http://s1.static-host.example/";

    public QiniuUploader(Context context, String accountKey) {
        this.context = context;
        this.accountKey = accountKey;
    }

    public g getUploadManager() {
        // Created on the first call, then reused for every upload through this instance.
        if (uploadManager == null) {
            uploadManager = new g();
        }
        return uploadManager;
    }

    public void upload(final byte[] data, final int resType, final e callback, final h options) {

        // Precondition: a logged-in user with a token, otherwise callers get a RuntimeException.
        if (ApiServiceImpl.getInstance(context).getCurrentUser().hasToken() == false) {
            throw new RuntimeException("current user is not login. can not be call this method.");
        }
        if (hasToken() == false) {
            // Re-enters upload only if a token was saved; otherwise it just stops the loading
            // indicator, so a failed fetch cannot loop.
            requestToken(new ProxyCallback<ImApiResponse>() {
                @Override
                public void onComplete() {
                    if (hasToken()) {
                        upload(data, resType, callback, options);
                    } else {
                        getLoadingHelper().dismissLoading();
                    }
                }
            });
            return;
        }
        // TokenUploadCallback receives the fetched key and starts the actual transfer.
        fetchResKey(resType, new TokenUploadCallback( this, data, callback, options));
    }

    public void fetchResKey(int resType, RequestCallback<String> callback) {
        ApiServiceImpl.getInstance(context).getResKey(resType, new ProxyCallback<ImApiResponse>() {
            String resKey;
            @Override
            public void onFinish(ImApiResponse response, ResponseData responseData)
                    throws UnsupportedEncodingException, JSONException {
                if (response.isSuccess() && JSONUtils.isNotEmpty(response.rawJson)) {
                    // The data field holds a JSON string that is parsed a second time; e.g. data
                    // {"resKey":"k1"} yields k1. A malformed string makes the constructor throw
                    // JSONException out of onFinish.
                    String content = response.rawJson.optString("data").trim();
                     JSONObject object = new JSONObject(content);
                     resKey=object.optString("resKey");
                     LogUtils.e(getClass().getName(), "keyyyy=="+resKey);
                }
                if(StringUtils.isNotEmpty(resKey)){
                    if(callback!=null){
                        callback.onFinish(resKey, responseData);
                    }
                }else{
                    getLoadingHelper().dismissLoading();
                    getLoadingHelper().showErrorTipsRes(response,  R.string.text_load_failure);
                }
            }

            @Override
            public void onError(Exception exception) {
                getLoadingHelper().handleError(exception);
            }
        });
    }
    public void clearToken() {
        // Clears the whole per-account file; in this class that file only ever holds the token
        // key.
        context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE).edit().clear().commit();
    }

    public boolean hasToken() {
        return StringUtils.isNotEmpty(getToken());
    }

    public void refreshToken() {
        requestToken(null);
    }

    public void requestToken(RequestCallback<ImApiResponse> callback) {
        fetchToken(callback);
    }

    public void fetchToken(RequestCallback<ImApiResponse> callback) {
        ApiServiceImpl.getInstance(context).getUpToken(new ProxyCallback<ImApiResponse>() {
            String token;

            @Override
            public void onFinish(ImApiResponse response, ResponseData responseData)
                    throws UnsupportedEncodingException, JSONException {
                if (response.isSuccess() && JSONUtils.isNotEmpty(response.rawJson)) {
                    token = response.rawJson.optString("data");
                }

                // Saved before super.onFinish so that a completion handler reached from there,
                // like the one in upload, already finds it through hasToken.
                if (StringUtils.isNotEmpty(token)) {
                    saveToken(token);
                }
                super.onFinish(response, responseData);
            }

            @Override
            public void onError(Exception exception) {
                super.onError(exception);
            }
        }.setCallback(callback));
    }

    public String getToken() {
        // Trimmed, so a stored value of only whitespace counts as no token in hasToken.
        return context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE).getString("token", "").trim();
    }

    private void saveToken(String token) {
        context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE).edit().putString("token", token).commit();
    }

    private String getPrefsName() {
        // Appends accountKey to a fixed prefix, so accounts a1 and a2 read and clear different
        // files.
        return "__local_qiniu_token_" + accountKey;
    }

    public ActivityHelper getLoadingHelper() {
        return ((AbstractBaseActivity) context).getPhotoHelper();
    }

    // Strips the host part of a resource URL, keeping the storage key
    public String extractObjectKey(String url) {
        if (StringUtils.isNotEmpty(url)) {
            if (url.indexOf("buy_") != -1) {
                return url.substring(url.indexOf("buy_"), url.length());
            } else if (url.indexOf("store_show") != -1) {
                return url.substring(url.indexOf("store_show"), url.length());
            } else if (url.indexOf("user_avatar") != -1) {
                return url.substring(url.indexOf("user_avatar"), url.length());
            } else if (url.indexOf("ohter") != -1) {
                return url.substring(url.indexOf("ohter"), url.length());
            } else if (url.startsWith("http://image-bucket.example/")) {
                return url.replace("http://image-bucket.example/", "");
            }else if (url.startsWith("http://")) {
				String linkStr=	url.replace("http://", "");
				if(linkStr.indexOf("/") != -1){
					return linkStr.substring(linkStr.indexOf("/"), linkStr.length());
				}
			}
        }
        return "";
    }

}
