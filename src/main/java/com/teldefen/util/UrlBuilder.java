/*
 * Builds request URLs. Absolute URLs starting with "http" are kept as they are; others are joined
 * to ApiServiceImpl.BASE_URL with a slash. Every result gets a query with the user's token, device
 * type and app version.
 */
package com.teldefen.util;

import android.text.TextUtils;

import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.service.ApiServiceImpl;

import java.net.URLEncoder;

public class UrlBuilder {

    public static String buildUrl(AbstractBaseActivity activity, String url) {
        String result = "";
        boolean isHttpsUrl = false;
        if (!TextUtils.isEmpty(url)) {
            isHttpsUrl = url.startsWith("http")||url.startsWith("https");
        }
        if (isHttpsUrl) {
            result = url+tokenQuery(activity);
        } else {
            result = ApiServiceImpl.BASE_URL + "/" + url+tokenQuery(activity);
        }
        return result;
    }

    private static String tokenQuery(AbstractBaseActivity activity) {
        StringBuilder sb = new StringBuilder();
        sb.append("?token=");
        // The token is URL-encoded; when it is empty, the query carries "token=" with no value.
        sb.append(StringUtils.isNotEmpty(activity.getUserInfo()._TOKEN) ? URLEncoder.encode(activity.getUserInfo()._TOKEN) : "");
        sb.append("&deviceType=2").append("&lastAppVersion=").append("1.9.0");
        return sb.toString();
    }
}
