/*
 * Builds one bid entry from a JSON object. Numeric fields default to 0, except supplyType, which
 * defaults to -1. Strings default to empty and are trimmed, and picture URLs are collected into
 * pictures. The creation time string is then turned into two display forms by methods inherited
 * from AdapterBean.
 */
package com.teldefen.adapter.bean;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的 待报名 & 已报名 & 已报价 & 已被抢单 & 维修商中标/下单状态
 *
 */
public class BidUserAdapterBean extends AbstractBaseAdapter.AdapterBean{
	
	private static final long serialVersionUID = 5302696145429374744L;
	// 竞标者竞标ID
	public long 	userBidId;
	// 关联求购单ID
	public long 	userPurchaseId;
	// 竞标者用户ID
	public long 	userId; 
	// 固定配图
	public String   picUrl;
	// 竞标描述 
	public String   bidDesc;
	// 声音文件URL地址
	public String 	voiceUrl;
	// 声音文件时长(单位: 秒)
	public int 		voiceLength;
	// 竞标价格
	public double 	price;
	// 货源属性：1 自营 2 代销
	public int 		supplyType;
	// 联系手机
	public String 	contactMobile;
	// 用户自定义门店名称
	public String 	storerName;
	// 认证后的门店名称
	public String   storeTitle;

	// 行业地区ID，使用城市ID
	public int 		storeAreaID;
	// 门店地址 
	public String 	storeAddress;
	// 规格描述
	public String 	specDesc; 
	// 规格单位
	public String 	unit;
	// 竞标提交时间
	public String 	createDT;
	// 竞标人-Logo
	public String 	logo;
	// 图库
	public List<String> pictures = new ArrayList<String>();
	
	public String mShowCreateYMDHMInfo;
	public String mShowCreateYMDInfo;
	
	public BidUserAdapterBean(JSONObject json) {
		userBidId = JSONUtils.getLong(json, "userBidId", 0L);
		userPurchaseId = JSONUtils.getLong(json, "userPurchaseId", 0L);
		userId 		   = JSONUtils.getLong(json, "userId", 0L);
		picUrl = JSONUtils.getString(json, "pic", "").trim();
		bidDesc = JSONUtils.getString(json, "bidDesc", "").trim();
		voiceUrl = JSONUtils.getString(json, "voice", "").trim();
		voiceLength = JSONUtils.getInt(json, "voiceLength", 0);
		price = JSONUtils.getDouble(json, "price", 0.00);
		// A missing value becomes -1, which is distinct from the documented values 1 and 2.
		supplyType = JSONUtils.getInt(json, "supplyType", -1);
		contactMobile = JSONUtils.getString(json, "contactMobile", "").trim();
		storerName = JSONUtils.getString(json, "storerName", "").trim();
		storeTitle = JSONUtils.getString(json, "storeTitle", "").trim();
		storeAreaID = JSONUtils.getInt(json, "storeAreaID", 0);
		storeAddress   = JSONUtils.getString(json, "storeAddress", "").trim();
		specDesc = JSONUtils.getString(json, "specDesc", "").trim();
		unit = JSONUtils.getString(json, "unit", "").trim();
		createDT = JSONUtils.getString(json, "createDT", "").trim();
		logo = JSONUtils.getString(json, "logo", "").trim();

		// With a null default, a missing or non-array pictures key fails the check below and skips
		// the loop.
		JSONArray arrayJson = JSONUtils.getJSONArray(json, "pictures", null);
		pictures.clear();
		if (JSONUtils.isNotEmpty(arrayJson)) {
			for (int i = 0, len = arrayJson.length(); i < len; i++) {
				// optJSONObject yields null instead of throwing for an element that is not an
				// object.
				JSONObject pictureJson = arrayJson.optJSONObject(i);
				if (JSONUtils.isNotEmpty(pictureJson)) {
					String pictureUrl = JSONUtils.getString(pictureJson, "url", "").trim();
					// Only values beginning with "http" are kept. A value starting with "https"
					// also passes, while a relative path is dropped.
					if (StringUtils.isNotEmpty(pictureUrl) && pictureUrl.startsWith("http")) {
						pictures.add(pictureUrl);
					}
				}
			}
		} 
		// 如果没有图册
		if (pictures.isEmpty() && StringUtils.isNotEmpty(picUrl)) {
			// picUrl becomes the single picture only when no gallery URL survived, and it is not
			// checked for an "http" prefix.
			pictures.add(picUrl);
		}
		
		// Both display strings are computed once here from createDT, so later changes to createDT
		// do not update them.
		mShowCreateYMDHMInfo = getShowYMDHMInfo(createDT);
		mShowCreateYMDInfo = getShowYMDInfo(createDT);
	}
	
}
