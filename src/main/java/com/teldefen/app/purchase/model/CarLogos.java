/*
 * Serializable brand entry that pairs the code ShopTypeAdapter matches against its selected code
 * with the name it displays; the no-argument constructor leaves both null.
 */
package com.teldefen.app.purchase.model;

import java.io.Serializable;

public class CarLogos extends BaseType implements Serializable {
    private String logoCode;// 品牌 id
    private String logoName;


    public CarLogos() {
    }

    public CarLogos(String logoCode, String logoName) {
        this.logoCode = logoCode;
        this.logoName = logoName;
    }

    public String getLogoCode() {
        return logoCode;
    }

    public void setLogoCode(String logoCode) {
        this.logoCode = logoCode;
    }

    public String getLogoName() {
        return logoName;
    }

    public void setLogoName(String logoName) {
        this.logoName = logoName;
    }


}
