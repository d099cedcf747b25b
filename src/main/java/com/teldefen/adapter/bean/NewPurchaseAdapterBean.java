/*
 * Holds one auto-parts purchase request and builds it from a server JSON object, wrapping nested
 * bidder and seller arrays in NewBidUserAdapterBean, category entries in ProductCategory, pictures
 * in Pics and the "product" object in a Gson-mapped Product. convertData applies the JSON
 * constructor to each object in an array. removeRepeatFix cleans a newly loaded batch against the
 * list already shown, matching by userPurchaseId. getStatusName and getArrivalTime turn numeric
 * codes into display labels.
 */
package com.teldefen.adapter.bean;

import android.content.Context;

import com.google.gson.Gson;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 汽车配件采购实体信息
 */
public class NewPurchaseAdapterBean extends AbstractBaseAdapter.AdapterBean {
	private static final long serialVersionUID = 5490044285020650981L;
	public long messageUserId;
	public String oneKeyPurchaseId;
	public long userPurchaseId;//用户采购ID
	public long userBidId;
	public long productID;
	/**
	 * Filled from the JSON key "categoryTitle", not "productTitle".
	 */
	public String productTitle;//商品标题
	/**
	 * Filled from the JSON key "pic".
	 */
	public String productUrl;//商品图片
	public String purchaseDesc;//采购描述
	public String voice;
	public int voiceLength;
	public String vinCode;//车架号
	public String parentCode;
	public String brandLogo;
	public int bidSum;//已有报价条数
	public int dealTag;
	public int isDealTag;
	public int enableBuyerChat;//买家沟通标志位 0是可以开启 1是不可以开启
	public boolean isAgainRelease = false;
	public int bidSums;
	public int bidTag;
	public int supplierBidSums;
	public int bidPeopleCount;
	public int status;
	public String arrivalDT;
	public String orderByDT;
	public String unit;
	/**
	 * Derived from arrivalDT by getShowYMDInfo in the JSON constructor.
	 */
	public String mShowArrivalYMDInfo;//显示的到货时间
	public String carModelName;
	public String carModelCode;
	public int purchaseCount;
	public int evaluateStatus;
	public long userID;
	public String groupNo;
	public String categoryNames;
	public String reviewResult;
	public int categoryType;
	public int accessoryType;
	/**
	 * Read from the top-level "address" key, while address below comes from profile.store.address.
	 */
	public String productAddress;
	/**
	 * The JSON constructor defaults this to -1 when the key is absent, which matches no label in
	 * getArrivalTime.
	 */
	public int arrivalType;//交货途径 value=0不限,1上门自提,2当天送达,3隔天送达
	public ArrayList<NewBidUserAdapterBean> userBidList;
	public ArrayList<String> categoryNameList;
	public String categoryCode;
	public String seriesCode;
	public String categoryName;
	public int brandId;
	public int areaID;
	public ArrayList<NewBidUserAdapterBean> sellerList;//卖家列表.cty:门店卖家列表;rty:车辆卖家列表;pty:配件卖家列表;
	public ArrayList<NewBidUserAdapterBean> backUserPurchaseTypeList;//配件商采购报价用户列表
	public ArrayList<NewBidUserAdapterBean> userBidSupplierList;//配件商订单报价用户列表
	public int noticeSllerSum;
	public double myRedPackageMoney;
	public double minCriticalMoney;
	public Product product;
	public String userAccount;
	public String avatar;
	/**
	 * Store address taken from profile.store, not from the purchase itself.
	 */
	public String address = "";
	public String storeTitle = "";
	public int storeAreaID;
	public String logo;
	public String modelVersion;
	public String categoryIndex;
	public int purchaseType;//1 库存采购；2 异常情况
	public ArrayList<NewBidUserAdapterBean> userPurchaseTypeList;
	public String createDT;
	public String updateDT;
	/**
	 * Set to updateDT unchanged.
	 */
	public String mShowUpdateMDInfo;
	public int unreadCount;
	public ArrayList<ProductCategory> productCategoryList;
	/**
	 * Filled together with picutres, so picutres.get(i) equals picses.get(i).url.
	 */
	public ArrayList<Pics> picses;
	public ArrayList<String> picutres;

	/**
	 * Bean with empty lists and empty address and storeTitle; all numbers stay 0, so arrivalType
	 * is 0 here but -1 from the JSON constructor when the key is missing.
	 */
	public NewPurchaseAdapterBean() {
		address = "";
		storeTitle = "";
		userBidList = new ArrayList<>();
		sellerList = new ArrayList<>();
		backUserPurchaseTypeList = new ArrayList<>();
		userBidSupplierList = new ArrayList<>();
		userPurchaseTypeList = new ArrayList<>();
		categoryNameList = new ArrayList<>();
		productCategoryList = new ArrayList<>();
		picses = new ArrayList<>();
		picutres = new ArrayList<>();
	}

	/**
	 * context is not read by this constructor.
	 */
	public NewPurchaseAdapterBean(Context context, JSONObject jsonObject) {
		// Lists are allocated before parsing, so a list whose JSON array is absent or empty is
		// still an empty list, never null.
		userBidList = new ArrayList<>();
		sellerList = new ArrayList<>();
		backUserPurchaseTypeList = new ArrayList<>();
		userBidSupplierList = new ArrayList<>();
		userPurchaseTypeList = new ArrayList<>();
		categoryNameList = new ArrayList<>();
		productCategoryList = new ArrayList<>();
		picses = new ArrayList<>();
		picutres = new ArrayList<>();

		// Each read passes its own fallback: 0 for numbers, "" for strings, -1 for arrivalType.
		userPurchaseId = JSONUtils.getLong(jsonObject, "userPurchaseId", 0);
		userBidId = JSONUtils.getLong(jsonObject, "userBidId", 0);
		productID = JSONUtils.getLong(jsonObject, "productID", 0);
		productTitle = JSONUtils.getString(jsonObject, "categoryTitle", "");
		productUrl = JSONUtils.getString(jsonObject, "pic", "");
		purchaseDesc = JSONUtils.getString(jsonObject, "purchaseDesc", "");
		voice = JSONUtils.getString(jsonObject, "voice", "");
		voiceLength = JSONUtils.getInt(jsonObject, "voiceLength", 0);
		brandLogo = JSONUtils.getString(jsonObject, "brandLogo", "");
		bidSum = JSONUtils.getInt(jsonObject, "bidSum", 0);
		dealTag = JSONUtils.getInt(jsonObject, "dealTag", 0);
		isDealTag = JSONUtils.getInt(jsonObject, "isDealTag", 0);
		enableBuyerChat = JSONUtils.getInt(jsonObject, "enableBuyerChat", 0);
		bidSums = JSONUtils.getInt(jsonObject, "bidSums", 0);
		bidTag = JSONUtils.getInt(jsonObject, "bidTag", 0);
		supplierBidSums = JSONUtils.getInt(jsonObject, "supplierBidSums", 0);
		bidPeopleCount = JSONUtils.getInt(jsonObject, "bidPeopleCount", 0);
		status = JSONUtils.getInt(jsonObject, "status", 0);
		arrivalDT = JSONUtils.getString(jsonObject, "arrivalDT", "");
		orderByDT = JSONUtils.getString(jsonObject, "orderByDT", "");
		unit = JSONUtils.getString(jsonObject, "unit", "");
		carModelName = JSONUtils.getString(jsonObject, "carModelName", "");
		purchaseCount = JSONUtils.getInt(jsonObject, "purchaseCount", 0);
		evaluateStatus = JSONUtils.getInt(jsonObject, "evaluateStatus", 0);
		userID = JSONUtils.getLong(jsonObject, "userID", 0);
		groupNo = JSONUtils.getString(jsonObject, "groupNo", "");
		categoryNames = JSONUtils.getString(jsonObject, "categoryNames", "");
		reviewResult = JSONUtils.getString(jsonObject,"reviewResult","");
		categoryType=JSONUtils.getInt(jsonObject,"categoryType",0);
		accessoryType = JSONUtils.getInt(jsonObject,"accessoryType",0);
		productAddress = JSONUtils.getString(jsonObject,"address","");
		arrivalType = JSONUtils.getInt(jsonObject,"arrivalType",-1);
		categoryCode = JSONUtils.getString(jsonObject,"categoryCode","");
		seriesCode = JSONUtils.getString(jsonObject,"seriesCode","");
		vinCode = JSONUtils.getString(jsonObject,"vinCode","");
		categoryName = JSONUtils.getString(jsonObject,"categoryName","");
		brandId = JSONUtils.getInt(jsonObject,"brandId",0);
		areaID = JSONUtils.getInt(jsonObject,"areaID",0);
		parentCode = JSONUtils.getString(jsonObject,"parentCode","");
		noticeSllerSum = JSONUtils.getInt(jsonObject,"noticeSllerSum",0);
		myRedPackageMoney = JSONUtils.getDouble(jsonObject, "myRedPackageMoney", 0);
		minCriticalMoney = JSONUtils.getDouble(jsonObject, "minCriticalMoney", 0);

		// Passing EMPTY_JSONOBJECT as the fallback lets the store and account reads below run on
		// an empty object when "profile" or "store" is missing.
		final JSONObject profile = JSONUtils.getJSONObject(jsonObject, "profile", JSONUtils.EMPTY_JSONOBJECT);
		userAccount = JSONUtils.getString(profile, "userAccount", "");
		avatar = JSONUtils.getString(profile, "avatar", "");
		JSONObject store = JSONUtils.getJSONObject(profile, "store", JSONUtils.EMPTY_JSONOBJECT);
		address = JSONUtils.getString(store, "address", "");
		storeTitle = JSONUtils.getString(store, "storeTitle", "");
		storeAreaID = JSONUtils.getInt(store, "areaID", 0);
		logo = JSONUtils.getString(store, "logo", "");
		// These keys are read from the top-level object again, not from profile.
		modelVersion = JSONUtils.getString(jsonObject, "modelVersion", "");
		carModelCode = JSONUtils.getString(jsonObject, "carModelCode", "");
		categoryIndex = JSONUtils.getString(jsonObject, "categoryIndex", "");
		purchaseType = JSONUtils.getInt(jsonObject, "purchaseType", 0);
		createDT = JSONUtils.getString(jsonObject, "createDT", "");
		updateDT = JSONUtils.getString(jsonObject, "updateDT", "");
		unreadCount = JSONUtils.getInt(jsonObject, "unreadCount", 0);

		// The update time is shown as it arrives; only the arrival time is reformatted.
		mShowUpdateMDInfo = updateDT;
		mShowArrivalYMDInfo = getShowYMDInfo(arrivalDT);

		JSONArray array = JSONUtils.getJSONArray(jsonObject, "userBidList", JSONUtils.EMPTY_JSONARRAY);
		if (JSONUtils.isNotEmpty(array)) {
			userBidList = new ArrayList<>();
			JSONObject object = null;

			for (int i = 0, len = array.length(); i < len; i++) {
				object = array.optJSONObject(i);
				if (JSONUtils.isNotEmpty(object)) {
					NewBidUserAdapterBean newBidUserAdapterBean = new NewBidUserAdapterBean(object);
					userBidList.add(newBidUserAdapterBean);
				}
			}

		}

		// Each element is turned into text with toString, so a number such as 12 becomes "12"; a
		// JSONException from get is printed and that element is skipped.
		JSONArray categoryNameArray = JSONUtils.getJSONArray(jsonObject, "categoryNameList", JSONUtils.EMPTY_JSONARRAY);
		if (JSONUtils.isNotEmpty(categoryNameArray)) {
			categoryNameList = new ArrayList<>();

			String temp;
			for (int i = 0, len = categoryNameArray.length(); i < len; i++) {
				try {
					temp = categoryNameArray.get(i).toString();
					categoryNameList.add(temp);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		// Seller entries use the two-argument NewBidUserAdapterBean constructor with code 3.
		JSONArray sellerListArray = JSONUtils.getJSONArray(jsonObject, "sellerList", JSONUtils.EMPTY_JSONARRAY);
		if (JSONUtils.isNotEmpty(sellerListArray)) {
			sellerList = new ArrayList<>();

			for (int i = 0; i < sellerListArray.length(); i++) {
				JSONObject sellerObject = sellerListArray.optJSONObject(i);
				if (JSONUtils.isNotEmpty(sellerObject)) {

					NewBidUserAdapterBean userBidList = new NewBidUserAdapterBean(sellerObject, 3);

					sellerList.add(userBidList);
				}
			}
		}

		// categoryName and userPurchaseId are passed into each entry, so their scalar reads above
		// must run before this block.
		JSONArray backUserPurchaseTypeListArray = JSONUtils.getJSONArray(jsonObject, "backUserPurchaseTypeList", JSONUtils.EMPTY_JSONARRAY);
		if (JSONUtils.isNotEmpty(backUserPurchaseTypeListArray)) {
			backUserPurchaseTypeList = new ArrayList<>();

			for (int i = 0; i < backUserPurchaseTypeListArray.length(); i++) {
				JSONObject userPurchaseTypeObject = backUserPurchaseTypeListArray.optJSONObject(i);
				if (JSONUtils.isNotEmpty(userPurchaseTypeObject)) {

					NewBidUserAdapterBean userBidList = new NewBidUserAdapterBean(userPurchaseTypeObject, 4, categoryName, userPurchaseId);

					backUserPurchaseTypeList.add(userBidList);
				}
			}
		}

		// Same parsing as the block above, but with code 0.
		JSONArray userPurchaseTypeListArray = JSONUtils.getJSONArray(jsonObject, "userPurchaseTypeList", JSONUtils.EMPTY_JSONARRAY);
		if (JSONUtils.isNotEmpty(userPurchaseTypeListArray)) {
			userPurchaseTypeList = new ArrayList<>();

			for (int i = 0; i < userPurchaseTypeListArray.length(); i++) {
				JSONObject userPurchaseTypeObject = userPurchaseTypeListArray.optJSONObject(i);
				if (JSONUtils.isNotEmpty(userPurchaseTypeObject)) {

					NewBidUserAdapterBean userBidList = new NewBidUserAdapterBean(userPurchaseTypeObject, 0, categoryName, userPurchaseId);
					userPurchaseTypeList.add(userBidList);
				}
			}
		}

		// Same parsing again, with code 1.
		JSONArray userBidSupplierListArray = JSONUtils.getJSONArray(jsonObject, "userBidSupplierList", JSONUtils.EMPTY_JSONARRAY);
		if (JSONUtils.isNotEmpty(userBidSupplierListArray)) {
			userBidSupplierList = new ArrayList<>();

			for (int i = 0; i < userBidSupplierListArray.length(); i++) {
				JSONObject userBidSupplierObject = userBidSupplierListArray.optJSONObject(i);
				if (JSONUtils.isNotEmpty(userBidSupplierObject)) {

					NewBidUserAdapterBean userBidSupplier = new NewBidUserAdapterBean(userBidSupplierObject, 1, categoryName, userPurchaseId);

					userBidSupplierList.add(userBidSupplier);
				}
			}
		}

		JSONArray productCategoryListArray = JSONUtils.getJSONArray(jsonObject, "productCategoryList", JSONUtils.EMPTY_JSONARRAY);
		if (JSONUtils.isNotEmpty(productCategoryListArray)) {
			productCategoryList = new ArrayList<>();

			for (int i = 0; i < productCategoryListArray.length(); i++) {
				JSONObject cObject = productCategoryListArray.optJSONObject(i);
				if (JSONUtils.isNotEmpty(cObject)) {

					ProductCategory userBidSupplier = new ProductCategory(cObject);

					productCategoryList.add(userBidSupplier);
				}
			}
		}

		// No new lists here: pictures go into the lists allocated at the top, each Pics and its
		// url added in the same step.
		JSONArray picsArray = JSONUtils.getJSONArray(jsonObject, "pictures", JSONUtils.EMPTY_JSONARRAY);
		if (JSONUtils.isNotEmpty(picsArray)) {
			for (int i = 0; i < picsArray.length(); i++) {
				JSONObject picsArrayObject = picsArray.optJSONObject(i);
				if (JSONUtils.isNotEmpty(picsArrayObject)) {
					Pics pics=new Pics(picsArrayObject);
					picses.add(pics);
					picutres.add(pics.url);
				}
			}
		}

		// The nested object is turned back into a string so Gson can map it onto Product by field
		// name.
		JSONObject productJson =  JSONUtils.getJSONObject(jsonObject, "product", JSONUtils.EMPTY_JSONOBJECT);
		if(productJson != null){
			product = new Gson().fromJson(productJson.toString(), Product.class);
		}
	}

	/**
	 * 采购状态
	 * -3封禁
	 * -2已过期
	 * -1已关闭
	 * 0采购中
	 * 1已完成
	 */
	public String getStatusName() {
		// Codes outside -3..1 fall through to the default and return an empty string; for example
		// status 2 gives "".
		String name = "";
		switch (status) {
			case -3:
				name = "封禁";
				break;
			case -2:
				name = "已过期";
				break;
			case -1:
				name = "已关闭";
				break;
			case 0:
				name = "采购中";
				break;
			case 1:
				name = "已完成";
				break;

			default:
				break;
		}

		return name;
	}

	/**
	 * 交货途径： 不限，上门自提，当天送达，隔天送达
	 * value=0不限,1上门自提,2当天送达,3隔天送达
     */
	public String getArrivalTime(int arrivalType){
		// Reads the argument, not the arrivalType field; -1 (the JSON default) or any value above
		// 3 returns "".
		String dTime = "";
		switch (arrivalType){
			case 0:dTime = "不限";break;
			case 1:dTime = "上门自提";break;
			case 2:dTime = "当天送达";break;
			case 3:dTime = "隔天送达";break;
		}
		return dTime;
	}

	/**
	 * Objects that fail JSONUtils.isNotEmpty are skipped; the result is a new list, empty when the
	 * array itself is empty.
	 */
	public static final ArrayList<NewPurchaseAdapterBean> convertData(Context context, JSONArray jsonArray) {
		ArrayList<NewPurchaseAdapterBean> newPurchaseAdapterBeans = new ArrayList<>();
		if (JSONUtils.isNotEmpty(jsonArray)) {
			JSONObject jsonObject = null;
			NewPurchaseAdapterBean purchaseAdapterBean;
			final int size = jsonArray.length();
			for (int i = 0; i < size; i++) {
				jsonObject = jsonArray.optJSONObject(i);
				if (JSONUtils.isNotEmpty(jsonObject)) {
					purchaseAdapterBean = new NewPurchaseAdapterBean(context, jsonObject);
					newPurchaseAdapterBeans.add(purchaseAdapterBean);
				}
			}
		}
		return newPurchaseAdapterBeans;
	}

	/**
	 * Cleans items in place and returns that same list: first it drops entries whose
	 * userPurchaseId already appears in result, then it drops repeats within items. Example:
	 * result ids {10, 11} and items ids {11, 12, 12}; the first pass removes 11, leaving {12, 12};
	 * the second pass finds the later 12 matching index 0 and removes it, leaving {12}.
	 */
	public static final List<NewPurchaseAdapterBean> removeRepeatFix(List<NewPurchaseAdapterBean> result, List<NewPurchaseAdapterBean> items) {
		// A null or empty items is returned as given, so callers can get null back.
		if (items == null || items.isEmpty())
			return items;
		List<NewPurchaseAdapterBean> repeatItems = new ArrayList<>();
		// 先和上拉的结果集相比较,如果已经存在不添加
		if (result != null && !result.isEmpty()) {
			// The break after the first match adds each item to repeatItems at most once in this
			// pass.
			for (NewPurchaseAdapterBean newPurchaseAdapterBean : items) {
				for (int i = 0; i < result.size(); i++) {
					if (newPurchaseAdapterBean.userPurchaseId == result.get(i).userPurchaseId) {
						repeatItems.add(newPurchaseAdapterBean);
						break;
					}
				}
			}

			if (!repeatItems.isEmpty()) {
				// removeAll matches with the beans' equals, and it changes the caller's items
				// list.
				items.removeAll(repeatItems);
				repeatItems.clear();
			}
		}

		// 移除自己重复的
		for (int i = items.size() - 1; i >= 0; i--) {
			NewPurchaseAdapterBean sourceItem = items.get(i);
			for (int j = 0; j < i; j++) {
				if (sourceItem.userPurchaseId == items.get(j).userPurchaseId) {
					repeatItems.add(sourceItem);
				}
			}
		}

		if (!repeatItems.isEmpty()) {
			// If equals is identity, only the later copies collected above are removed and the
			// first occurrence of each id stays.
			items.removeAll(repeatItems);
			repeatItems.clear();
		}

		// The same list object that was passed in.
		return items;
	}
}
