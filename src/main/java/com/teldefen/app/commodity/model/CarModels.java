/*
 * Holds one car model a product fits, read-only through getters. The fixed serialVersionUID keeps
 * the serialized form compatible while the fields stay the same.
 */
package com.teldefen.app.commodity.model;

import java.io.Serializable;

/**
 * 商品适用车型：商品详情 "carModels" 数组中的一项（品牌 > 车系 > 车型）。
 */
public class CarModels implements Serializable {

    private static final long serialVersionUID = 1L;

    private String carModelId;   // 车型id
    private String carModelName; // 车型名称
    private String logoName;     // 品牌名称
    private String seriesName;   // 车系名称

    public String getCarModelId() {
        return carModelId;
    }

    public String getCarModelName() {
        return carModelName;
    }

    public String getLogoName() {
        return logoName;
    }

    public String getSeriesName() {
        return seriesName;
    }
}
