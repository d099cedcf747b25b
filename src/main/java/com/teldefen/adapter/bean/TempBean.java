/*
 * Carries a single isrefresh flag, false until assigned.
 */
package com.teldefen.adapter.bean;

public class TempBean{
    public boolean isrefresh;
}
