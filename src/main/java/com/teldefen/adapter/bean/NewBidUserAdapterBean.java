/*
 * Parses one bid or purchase JSON object into a list row and recursively builds nested rows of the
 * same type. The four-argument constructor does all the work. It copies the scalar fields with -1
 * or 0 fallbacks, collects products and picture URLs, reads store details from the profile and
 * maps the product with Gson. It then turns four optional arrays into child lists whose rows get
 * bidType 2, 5, 6 and 1. Children inherit the parent's category group and use its userPurchaseId
 * as their group id, and getTypeName turns accessoryType into a display label.
 */
package com.teldefen.adapter.bean;

import com.google.gson.Gson;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewBidUserAdapterBean extends AbstractBaseAdapter.AdapterBean
		implements Serializable {

	private static final long serialVersionUID = 5302696145429374744L;
	public long userBidId;
	public long userPurchaseId;
	public long userId;
	public String productTitle;
	public String pic;
	public double price;
	public String brandName;
	public String productModel;
	public int supplyType;
	public double originalPrice;
	public String categoryName;
	public int accessoryType;
	public int dealTag;
	public int privilegeTag;
	public long stock;
	public int bidSum;
	public String unit;
	public String createDT;
	public String updateDT;
	public String carModelsId;
	public String seriesId;
	public int selectCarTypeFlag;
	public String purchaseDesc;
	public String bidDesc;
	public int evaluateStatus;
	public int status;
	public int bidSums;
	public int supplierBidSums;
	public int businessBidTag;
	public int isCoreSupplierTag;
	public String storeName;
	public int storeID;
	public int areaId;
	public String areaName;
	public String cityName;
	public String address;
	public String logo;

	/**
	 * Display forms of createDT, filled once the scalar fields have been parsed.
	 */
	public String mShowCreateYMDHMInfo;
	public String mShowCreateYMDInfo;

	public NewUserBean userBean;
	private String storeTitle;
	private int storeAreaID;
	public int monthDealCount;
	public int goodEvaluationCount;
	public String storeLogo;
	public List<Sign_Product> productList = new ArrayList<Sign_Product>();
	public List<String> pictures = new ArrayList<String>();
	/**
	 * 求购列表
	 * **/
	public ArrayList<NewBidUserAdapterBean> userBidNewList = new ArrayList<NewBidUserAdapterBean>();// 求购
	/**
	 * 2求购分类列表
	 * **/
	public ArrayList<NewBidUserAdapterBean> userBidNewTypeList = new ArrayList<NewBidUserAdapterBean>();// 求购
	/**
	 * 5求购看板列表
	 * **/
	public ArrayList<NewBidUserAdapterBean> backUserBidNewList = new ArrayList<NewBidUserAdapterBean>();// 求购
	/**
	 * 6求购看板分类列表
	 * **/
	public ArrayList<NewBidUserAdapterBean> backUserBidNewTypeList = new ArrayList<NewBidUserAdapterBean>();// 求购
	/**
	 * 1我的求购列表——分类
	 * **/
	public ArrayList<NewBidUserAdapterBean> myBidTypeList = new ArrayList<NewBidUserAdapterBean>();// 求购

	/**
	 * Which list this row belongs to. Nested rows get 2, 5, 6 or 1 to match the list they are put
	 * in; the one-argument constructor passes 0, and the two-argument one passes the given type.
	 */
	public int bidType;
	/** In a list grouped by store: 0 the first row of its store (shows the store), 1 the others. */
	public int bidlistType;
	public boolean needHeader;
	/**
	 * Set only for rows in the two category lists: false for the row at the last array index and
	 * true otherwise.
	 */
	public boolean needLine;// 是否需要线条
	public String bidTypeName;
	public Product product;
	public String cateGoryGroup;
	public long cateGoryGroupId;
	public int position;
	public int categoryNumebr;

	/**
	 * Empty bean for callers that fill its fields by hand; every list starts empty.
	 */
	public NewBidUserAdapterBean() {
	}

	/**
	 * These shorthands delegate with an empty group name and group id 0, which the parsed
	 * categoryName and userPurchaseId may then replace.
	 */
	public NewBidUserAdapterBean(JSONObject json_object) {
		this(json_object, 0, "", 0);
	}

	public NewBidUserAdapterBean(JSONObject json_object, int type) {
		this(json_object, type, "", 0);
	}

	public NewBidUserAdapterBean(JSONObject json_object, int bidType,
			String cateGoryGroup, long cateGoryGroupId) {
		this.bidType = bidType;
		this.cateGoryGroup = cateGoryGroup;
		this.cateGoryGroupId = cateGoryGroupId;

		// Some JSON keys differ from the field names: userId reads "userID", productTitle reads
		// "categoryTitle" and carModelsId reads "carModelId".
		this.userBidId = JSONUtils.getLong(json_object, "userBidId", 0);
		this.userPurchaseId = JSONUtils.getLong(json_object,
				"userPurchaseId", 0);
		this.userId = JSONUtils.getLong(json_object, "userID", 0);
		this.productTitle = JSONUtils.getString(json_object,
				"categoryTitle", "");
		this.pic = JSONUtils.getString(json_object, "pic",
				"").trim();
		this.price = JSONUtils.getDouble(json_object, "price", 0);
		this.brandName = JSONUtils.getString(json_object,
				"brandName", "").trim();
		this.productModel = JSONUtils.getString(json_object,
				"productModel", "").trim();
		// Coded ints such as supplyType, accessoryType and storeID use -1 as the fallback, so a
		// missing key can be told apart from a real 0 code.
		this.supplyType = JSONUtils.getInt(json_object, "supplyType",
				-1);
		this.originalPrice = JSONUtils.getDouble(json_object,
				"originalPrice", -1);
		this.categoryName = JSONUtils.getString(json_object,
				"categoryName", "");
		this.dealTag = JSONUtils.getInt(json_object, "dealTag", 0);
		// A non-empty categoryName overrides the group passed in. The resulting cateGoryGroup is
		// then handed down to every nested row built below.
		if (StringUtils.isNotEmpty(categoryName)) {
			this.cateGoryGroup = categoryName;
		}
		if (StringUtils.isNotEmpty(userPurchaseId)) {
			this.cateGoryGroupId = userPurchaseId;
		}
		this.accessoryType = JSONUtils.getInt(json_object,
				"accessoryType", -1);
		this.privilegeTag = JSONUtils.getInt(json_object, "privilegeTag",
				-1);
		this.stock = JSONUtils.getLong(json_object, "stock", -1);
		this.bidSum = JSONUtils.getInt(json_object, "bidSum", -1);
		this.bidTypeName = JSONUtils.getString(json_object, "bidTypeName", "");
		this.unit = JSONUtils.getString(json_object, "unit",
				"").trim();
		this.createDT = JSONUtils.getString(json_object, "createDT",
				"").trim();
		this.updateDT = JSONUtils.getString(json_object, "updateDT",
				"").trim();
		this.carModelsId = JSONUtils.getString(json_object,
				"carModelId", "").trim();
		this.seriesId = JSONUtils.getString(json_object, "seriesId",
				"").trim();
		this.selectCarTypeFlag = JSONUtils.getInt(json_object,
				"selectCarTypeFlag", -1);
		this.purchaseDesc = JSONUtils.getString(json_object,
				"purchaseDesc", "");
		this.bidDesc = JSONUtils.getString(json_object, "bidDesc",
				"");
		this.evaluateStatus = JSONUtils.getInt(json_object,
				"evaluateStatus", 0);
		this.status = JSONUtils.getInt(json_object, "status", 0);
		this.bidSums = JSONUtils.getInt(json_object, "bidSums", 0);
		this.supplierBidSums = JSONUtils.getInt(json_object,
				"supplierBidSums", 0);
		this.businessBidTag = JSONUtils.getInt(json_object,
				"businessBidTag", 0);
		this.isCoreSupplierTag = JSONUtils.getInt(json_object,
				"isCoreSupplierTag", 0);
		this.storeName = JSONUtils.getString(json_object, "storeName",
				"");
		this.storeID = JSONUtils.getInt(json_object, "storeID", -1);
		this.areaId = JSONUtils.getInt(json_object, "areaId", -1);
		this.areaName = JSONUtils.getString(json_object, "areaName",
				"");
		this.cityName = JSONUtils.getString(json_object, "cityName",
				"");
		this.address = JSONUtils.getString(json_object, "address", "");
		this.logo = JSONUtils.getString(json_object, "logo", "");

		//-----------------赋值--------------------

		JSONArray jsonArrays = JSONUtils.getJSONArray(json_object,
				"storeAndProducts", JSONUtils.EMPTY_JSONARRAY);
		// productList is replaced only when storeAndProducts has entries; empty or non-object
		// elements are skipped.
		if (JSONUtils.isNotEmpty(jsonArrays)) {
			productList.clear();
			int length = jsonArrays.length();
			for (int i = 0; i < length; i++) {
				JSONObject jsonObject = jsonArrays.optJSONObject(i);
				if (JSONUtils.isNotEmpty(jsonObject)) {
					productList.add(new Sign_Product(jsonObject));
				}
			}
		}

		// Only object entries whose trimmed url starts with "http" are kept. For example, a url
		// with surrounding spaces and an http scheme is trimmed and kept, while a bare file name
		// is dropped.
		JSONArray pictureArrays = JSONUtils.getJSONArray(json_object, "pictures", null);
		pictures.clear();
		if (JSONUtils.isNotEmpty(pictureArrays)) {
			int length = pictureArrays.length();
			for (int i = 0; i < length; i++) {
				JSONObject jsonObject = pictureArrays.optJSONObject(i);
				if (JSONUtils.isNotEmpty(jsonObject)) {
					String url = JSONUtils.getString(jsonObject, "url", "").trim();
					if (StringUtils.isNotEmpty(url) && url.startsWith("http")) {
						pictures.add(url);
					}
				}
			}
		}
		// If no picture survived, the single pic value is used, so the gallery has at least one
		// entry whenever pic is set.
		if (pictures.isEmpty() && StringUtils.isNotEmpty(pic)) {
			pictures.add(pic);
		}

		// These are computed after createDT has been trimmed, so both display strings come from
		// the cleaned date.
		this.mShowCreateYMDHMInfo = getShowYMDHMInfo(createDT);
		this.mShowCreateYMDInfo = getShowYMDInfo(createDT);
		JSONObject profile = JSONUtils.getJSONObject(json_object,
				"profile", JSONUtils.EMPTY_JSONOBJECT);
		// userBean stays null without a profile. The store lookup below still runs on the empty
		// fallback object, so the store fields then take their fallbacks.
		if (JSONUtils.isNotEmpty(profile)) {
			this.userBean = new NewUserBean(profile);
		}
		JSONObject jjjj = JSONUtils.getJSONObject(profile,
				"store", JSONUtils.EMPTY_JSONOBJECT);
		// This replaces the top-level address read earlier, so after construction address holds
		// the profile store's address.
		this.address = JSONUtils.getString(jjjj, "address", "");
		this.storeTitle = JSONUtils.getString(jjjj, "storeTitle", "");
		this.storeAreaID = JSONUtils.getInt(jjjj, "areaID", 0);
		this.monthDealCount = JSONUtils.getInt(jjjj,
				"monthDealCount", 0);
		this.goodEvaluationCount = JSONUtils.getInt(jjjj,
				"goodEvaluationCount", 0);
		this.storeLogo = JSONUtils.getString(jjjj, "logo", "");
		JSONObject j = JSONUtils.getJSONObject(json_object,
				"product", JSONUtils.EMPTY_JSONOBJECT);
		if (j != null) {
			// Gson maps the product object's keys onto Product fields by name; an empty object
			// gives a Product with default field values.
			Gson gsonCopy = new Gson();
			product = gsonCopy.fromJson(j.toString(), Product.class);
		}

		//-----------------2求购分类列表--------------------

		JSONArray jbids = JSONUtils.getJSONArray(json_object,
				"userBidPurchaseType", JSONUtils.EMPTY_JSONARRAY);
		if (JSONUtils.isNotEmpty(jbids)) {
			// Each child goes through this same constructor, so its own nested arrays are parsed
			// too. It gets bidType 2, this row's group name and this row's userPurchaseId as group
			// id.
			userBidNewTypeList = new ArrayList<NewBidUserAdapterBean>();
			for (int i = 0; i < jbids.length(); i++) {
				JSONObject jb = jbids.optJSONObject(i);
				if (JSONUtils.isNotEmpty(jb)) {
					NewBidUserAdapterBean bContactAdapterBean = new NewBidUserAdapterBean(
							jb, 2, this.cateGoryGroup, userPurchaseId);
					// Adds a divider on every row except the last: for three entries needLine is
					// true, true, false, and a single entry gets false. The test uses the JSON
					// index, so if the last element is skipped as empty, the last added row keeps
					// true.
					if (i == jbids.length() - 1 || jbids.length() == 1) {
						bContactAdapterBean.needLine = false;
					} else {
						bContactAdapterBean.needLine = true;
					}
					userBidNewTypeList.add(bContactAdapterBean);
				}

			}
		}

		//-----------------5求购看板列表--------------------
		jbids = JSONUtils.getJSONArray(json_object,
				"backUserBidNewList", JSONUtils.EMPTY_JSONARRAY);
		if (JSONUtils.isNotEmpty(jbids)) {
			// Board rows get bidType 5, and needLine is never set for them, so it stays false.
			backUserBidNewList = new ArrayList<NewBidUserAdapterBean>();
			for (int i = 0; i < jbids.length(); i++) {
				JSONObject jb = jbids.optJSONObject(i);
				if (JSONUtils.isNotEmpty(jb)) {
					NewBidUserAdapterBean bContactAdapterBean = new NewBidUserAdapterBean(
							jb, 5, this.cateGoryGroup, userPurchaseId);
					backUserBidNewList.add(bContactAdapterBean);
				}

			}
		}

		//-----------------6求购看板分类列表——分类--------------------
		jbids = JSONUtils.getJSONArray(json_object,
				"backUserBidNewTypeList", JSONUtils.EMPTY_JSONARRAY);
		if (JSONUtils.isNotEmpty(jbids)) {
			backUserBidNewTypeList = new ArrayList<NewBidUserAdapterBean>();
			for (int i = 0; i < jbids.length(); i++) {
				JSONObject jb = jbids.optJSONObject(i);
				if (JSONUtils.isNotEmpty(jb)) {
					NewBidUserAdapterBean bContactAdapterBean = new NewBidUserAdapterBean(
							jb, 6, this.cateGoryGroup, userPurchaseId);
					// Same last-index rule as the category list above, here for board category
					// rows with bidType 6.
					if (i == jbids.length() - 1 || jbids.length() == 1) {
						bContactAdapterBean.needLine = false;
					} else {
						bContactAdapterBean.needLine = true;
					}
					backUserBidNewTypeList.add(bContactAdapterBean);
				}

			}
		}

		jbids = JSONUtils.getJSONArray(json_object, "myBidTypeList",
				JSONUtils.EMPTY_JSONARRAY);
		if (JSONUtils.isNotEmpty(jbids)) {
			// My-category rows get bidType 1, and needLine is left false.
			myBidTypeList = new ArrayList<NewBidUserAdapterBean>();
			for (int i = 0; i < jbids.length(); i++) {
				JSONObject jb = jbids.optJSONObject(i);
				if (JSONUtils.isNotEmpty(jb)) {
					NewBidUserAdapterBean bContactAdapterBean = new NewBidUserAdapterBean(
							jb, 1, this.cateGoryGroup, userPurchaseId);
					myBidTypeList.add(bContactAdapterBean);
				}
			}
		}
	}

	/**
	 * Maps accessoryType 0, 1 and 2 to three fixed labels. Any other value, including the -1
	 * fallback for a missing key, gives an empty string.
	 */
	public String getTypeName() {
		String accessoryType = "";
		switch (this.accessoryType) {
			case 0:
				accessoryType = "原厂";
				break;
			case 1:
				accessoryType = "副厂";
				break;
			case 2:
				accessoryType = "二手";
				break;
		}
		return accessoryType;
	}
}
