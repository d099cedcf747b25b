package com.teldefen.adapter.bean;

import com.bellatro.client.android.adapter.AbstractBaseAdapter;

import java.util.Map;

/**@explain  根据活动ID 和 卖家ID 存放 对应的 中标者列表
 */

public class PutExtra_NewBidUserAdapterbean extends AbstractBaseAdapter.AdapterBean{
    /***卖家ID , 活动ID **/
    public Map<Integer, Map<Integer, NewBidUserAdapterBean>> map;
    /**标品或配件名称**/
    public String productTitle;
    /**车型品牌**/
    public String carModelName;//车型品牌
}
