/*
 * Carries one province's id, name and list of CityBean entries for an adapter; both the province
 * and each city extend AdapterBean and have their own isCheck flag and orderIndex.
 */
package com.bellatro.client.android.adapter.bean;

import com.bellatro.client.android.adapter.AbstractBaseAdapter;

import java.util.List;

public class ProvinceCityBean extends AbstractBaseAdapter.AdapterBean {

    /** 省份Id */
    public int provinceId;

    /** 省份名称 */
    public String provinceName;

    /** 本省的所有城市集合 */
    public List<CityBean> cityList;

    public boolean isCheck;

    /** 下标索引 */
    public int orderIndex;

    public static class CityBean extends AbstractBaseAdapter.AdapterBean {

        /** 城市Id */
        public int cityId;

        /** 城市名称 */
        public String cityName;

        public boolean isCheck;

        /** 下标索引 */
        public int orderIndex;
    }
}
