package com.teldefen.event;

/**
 * Posted when a non-standard part demand has been released: the screens of the search flow close
 * on it.
 */
public class BrandChosenEvent {
    /** 发布的求购ID */
    public long demandId;
    /** 品牌 */
    public String brandName;
    /** 配件 */
    public String partsName;
    /** 车型 */
    public String modelName;

    public BrandChosenEvent(long demandId, String brandName, String partsName, String modelName) {
        this.demandId = demandId;
        this.brandName = brandName;
        this.partsName = partsName;
        this.modelName = modelName;
    }
}
