/*
 * Holds one product picture's url; Serializable with a fixed serialVersionUID.
 */
package com.teldefen.app.commodity.model;

import java.io.Serializable;

/**
 * 商品图片：商品详情 "pictures" 数组中的一项，url 是图片地址。
 */
public class PictureModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String url; // 图片地址

    public String getUrl() {
        return url;
    }
}
