/*
 * Builds H5 page URLs by appending query parameters to ApiServiceImpl.BASE_URL with plain string
 * concatenation, so values go in exactly as given and are not URL-encoded.
 */
package com.bellatro.client.android.entity.constant;

import com.bellatro.client.android.service.ApiServiceImpl;

public class AppH5Constant {


    /** 商品详情 */
    public static final String getDetailProductH5Url(int productId, long clickUid, int from) {
        return ApiServiceImpl.BASE_URL + "/h5/product.do?method=detailProduct&productId=" + productId + "&clickUid=" + clickUid + "&from=" + from;
    }

    /** 采购 url */
    public static final String getBidPurchaseH5Url(int bidId, long clickUid) {
        return ApiServiceImpl.BASE_URL + "/h5/product.do?method=detailPurchase&bidId=" + bidId + "&clickUid=" + clickUid;
    }

    /** 推荐商品列表url */
    public static final String getReCommendProductListH5Url(String shareUrl, long clickUid) {
        // shareUrl must already carry a query string, because clickUid is appended with '&' and
        // not '?'; e.g. shareUrl "/p?a=1" with clickUid 5 gives BASE_URL + "/p?a=1&clickUid=5".
        return ApiServiceImpl.BASE_URL + shareUrl + "&clickUid=" + clickUid;
    }
}
