/*
 * Mutable static fields with one copy shared by all code; nothing here resets or synchronizes
 * them.
 */
package com.teldefen.adapter.bean;

public class MainTainCache {
    public static int categoryType = 0;
    public static int purchaseType = 2;
    public static String categoryCode;
    public static String seriesCode;
    public static String carModelCode;
}
