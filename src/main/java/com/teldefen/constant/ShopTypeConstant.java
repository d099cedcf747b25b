/*
 * Holds the fixed list of shop-type labels, filled once by a static block in insertion order; the
 * shared list itself stays mutable.
 */
package com.teldefen.constant;

import java.util.ArrayList;

//店铺分类常量
public class ShopTypeConstant {
    public static final ArrayList<String> shopTypes = new ArrayList<>();

    static {
        //快修店
        shopTypes.add("快修店");
        //经销商
        shopTypes.add("经销商");
        //维修厂
        shopTypes.add("维修厂");
        //4S店
        shopTypes.add("4S店");
        //代理商
        shopTypes.add("代理商");
        //配件厂
        shopTypes.add("配件厂");
    }
}
