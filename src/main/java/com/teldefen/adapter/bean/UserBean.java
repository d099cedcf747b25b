/*
 * Holds one user's profile for list adapters and chat screens. The JSONObject constructor builds
 * it from a server object: it reads flat fields with defaults, fills the product, purchase,
 * static-value, store-category and picture lists, and reads apply data from an optional
 * "applyInfo" object. convertData turns a JSON array into a list of beans by calling that
 * constructor for each element. The ChatUser getters expose these fields, and getCompany also
 * checks the logged-in user's rights to choose what text to show. The String constructor instead
 * makes a section-header row, marked by mViewType 1.
 */
package com.teldefen.adapter.bean;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.bellatro.client.android.util.PinyinUtils;
import com.bellatro.client.android.util.ValidationUtils;
import com.bellatro.client.android.entity.constant.CityAreaConstant;
import com.bellatro.client.android.jmessage.chat.user.ChatUser;
import com.bellatro.client.android.service.ApiServiceImpl;
import com.bellatro.client.android.service.User;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserBean extends AbstractBaseAdapter.AdapterBean implements ChatUser {

    public long userID;//用户Id
    public String name;//用户名
    //用户身份
    public String userIdentitys;
    public String company;//公司
    public String demandInfos;//需求
    public String supplyInfos;//供应
    public String avatar;//用户头像
    public String updateDT;//更新时间
    public int dealStatus;
    public int isFactory;//是否是工厂
    /**
     * Left at -2 by the JSON constructor when the key is absent, so -2 means "not sent" rather
     * than a real type.
     */
    public int typeOf;
    public int purchaseNum;
    public int bidNum;
    public int identity;
    public String categoryName;//类目
    public String identityName;//身份
    public int starNum;
    public String areaName;//地区
    public String msg;//说的话
    public String auditingResult;//认证信息
    public String tagName;
    public int isPurchaseSupporter;
    public int memberLevel;
    public int dealCount;//交易次数
    public int goodFBNum;//好评次数
    /**
     * These lists start empty, so they are non-null even for beans made by the no-arg or section
     * constructors.
     */
    public ArrayList<StaticValue> productList = new ArrayList<StaticValue>();//产品信息
    public ArrayList<StaticValue> purchaseList = new ArrayList<StaticValue>();//求购信息
    public ArrayList<StaticValue> staticValues = new ArrayList<StaticValue>();//静态字段
    public int areaID;
    /**
     * The JSON constructor replaces this list only when the array is non-empty; otherwise the
     * initial empty list stays.
     */
    public ArrayList<String> saySthPicArrShow = new ArrayList<String>();//用户说一说
    public int gpsDistance;//gps距离，单位：米
    /**
     * Null until the JSON constructor runs, and stays null for a negative gpsDistance because no
     * bucket matches one.
     */
    public String showGpsDistance;
    public String address;//地址
    public String gpsCity;//gps城市
    /**
     * Holds only non-empty categoryId strings from the store's "categorys" array, in array order.
     */
    public ArrayList<String> mStoreCategoryIds = new ArrayList<String>();//店铺 categorys 数组中的 categoryId
    public int mApplyId;
    public String mApplyGroupName;
    public int mApplyStatus = 0;
    public boolean mIsSelectedAtChooseMode = false;
    public boolean mIsDisableAtChooseMode = false;

    /**
     * 0 marks a normal user row and 1 a section header; getAdapterBeanViewType returns it to the
     * adapter.
     */
    public int mViewType = 0;

    public String userAccount;//用户账号
    public String othertel;//用户的其它电话
    public String wechat;//微信号码
    public String qq;//qq号码
    public String email;//邮件
    public String storeCategoryCodes;
    public String storeLogo;//店铺logo
    public int storeAreaID;
    public String storeAddress; //店铺地址
    public String storeTitle; //店铺头衔
    public long storeId; //店铺ID
    public String lastAppVersion;//上次客户端版本号
    public int relationType;

    public String lastUpdateDT;//店铺更新时间

    public UserBean() {
    }

    /**
     * The header text is stored in name, so name-based code such as the pinyin lookup works on
     * headers too; every other field keeps its default.
     */
    public UserBean(String section) {
        this.name = section;
        mViewType = 1;
    }

    public UserBean(JSONObject object) {
        JSONObject jsonObject = object;
        // When the outer object has a non-null "userInfo", every user field is read from that
        // inner object; otherwise from the outer object itself. The outer object is kept in object
        // for the apply fields read at the end.
        if (object != null && !object.isNull("userInfo")) {
            jsonObject = JSONUtils.getJSONObject(object, "userInfo",
                    JSONUtils.EMPTY_JSONOBJECT);
        }
        avatar = JSONUtils.getString(jsonObject, "avatar", "");
        userID = JSONUtils.getLong(jsonObject, "userID", 0);

        name = JSONUtils.getString(jsonObject, "name", "");
        userIdentitys = JSONUtils.getString(jsonObject, "userIdentitys", "");

        company = JSONUtils.getString(jsonObject, "company", "");
        demandInfos = JSONUtils.getString(jsonObject, "demandInfos", "");
        supplyInfos = JSONUtils.getString(jsonObject, "supplyInfos", "");
        dealStatus = JSONUtils.getInt(jsonObject, "dealStatus", 0);
        isFactory = JSONUtils.getInt(jsonObject, "isFactory", 0);
        typeOf = JSONUtils.getInt(jsonObject, "typeOf", -2);
        purchaseNum = JSONUtils.getInt(jsonObject, "purchaseNum", 0);
        bidNum = JSONUtils.getInt(jsonObject, "bidNum", 0);
        identity = JSONUtils.getInt(jsonObject, "identity", 0);
        categoryName = JSONUtils.getString(jsonObject, "categoryName", "");
        identityName = JSONUtils.getString(jsonObject, "identityName", "");
        starNum = JSONUtils.getInt(jsonObject, "startNum", 0);
        areaName = JSONUtils.getString(jsonObject, "areaName", "");
        msg = JSONUtils.getString(jsonObject, "msg", "");
        isPurchaseSupporter = JSONUtils.getInt(jsonObject, "isPurchaseSupporter", 0);
        memberLevel = JSONUtils.getInt(jsonObject, "memberLevel", 0);
        dealCount = JSONUtils.getInt(jsonObject, "dealCount", 0);

        areaID = JSONUtils.getInt(jsonObject, "areaID", 0);
        gpsDistance = JSONUtils.getInt(jsonObject, "gpsDistance", 0);
        address = JSONUtils.getString(jsonObject, "address", "");

        // Buckets are by whole kilometres. For example, 1500 gives ">1公里", 999 gives "<1公里", and
        // any value of 3000 or more gives ">3公里".
        if (gpsDistance >= 0 && gpsDistance < 1000) {
            showGpsDistance = "<1公里";
        } else if (gpsDistance >= 1000 && gpsDistance < 2000) {
            showGpsDistance = ">1公里";
        } else if (gpsDistance >= 2000 && gpsDistance < 3000) {
            showGpsDistance = ">2公里";
        } else if (gpsDistance >= 3000) {
            showGpsDistance = ">3公里";
        }

        gpsCity = JSONUtils.getString(jsonObject, "gpsCity", "");

        userAccount = JSONUtils.getString(jsonObject, "userAccount", "");
        othertel = JSONUtils.getString(jsonObject, "othertel", "");
        wechat = JSONUtils.getString(jsonObject, "wxNo", "");
        qq = JSONUtils.getString(jsonObject, "qq", "");
        email = JSONUtils.getString(jsonObject, "email", "");

        //店铺
        JSONObject store = JSONUtils.getJSONObject(jsonObject, "store",
                JSONUtils.EMPTY_JSONOBJECT);
        storeCategoryCodes = JSONUtils.getString(store, "storeCategoryCodes", "");
        storeLogo = JSONUtils.getString(store, "logo", "");

        // Prefers the store's own areaID, then the user-level areaID, then the field's current
        // value, which is still 0 here.
        storeAreaID = JSONUtils.getInt(store, "areaID", JSONUtils.getInt(jsonObject, "areaID", storeAreaID));
        storeAddress = JSONUtils.getString(store, "address", "");
        // storeTitle and storeID are read from the user object, not from the nested store object.
        storeTitle = JSONUtils.getString(jsonObject, "storeTitle", "");
        // When the key is missing, the default is the field's current value, 0 at this point.
        storeId = JSONUtils.getLong(jsonObject, "storeID", storeId);
        lastUpdateDT = JSONUtils.getString(store, "lastUpdateDT", "");

        relationType = JSONUtils.getInt(jsonObject, "relationType", 0);

        JSONArray storeCategoryJSONArray = JSONUtils
                .getJSONArray(store, "categorys", JSONUtils.EMPTY_JSONARRAY);
        mStoreCategoryIds.clear();
        if (JSONUtils.isNotEmpty(storeCategoryJSONArray)) {
            int size = storeCategoryJSONArray.length();
            for (int i = 0; i < size; i++) {
                final JSONObject jsonObj = storeCategoryJSONArray.optJSONObject(i);
                if (JSONUtils.isNotEmpty(jsonObj)) {
                    String staticId = JSONUtils.getString(jsonObj, "categoryId", "");
                    if (StringUtils.isNotEmpty(staticId)) {
                        mStoreCategoryIds.add(staticId);
                    }
                }
            }
        }
        JSONArray staticValuesJSONArray = JSONUtils.getJSONArray(jsonObject, "staticValues",
                JSONUtils.EMPTY_JSONARRAY);
        staticValues.clear();
        if (JSONUtils.isNotEmpty(staticValuesJSONArray)) {
            int size = staticValuesJSONArray.length();
            for (int i = 0; i < size; i++) {
                final JSONObject jsonObj = staticValuesJSONArray.optJSONObject(i);
                if (JSONUtils.isNotEmpty(jsonObj)) {
                    // Static values pass identity 0, purchases USER_IDENTITYS_BUYER and products
                    // USER_IDENTITYS_SELLER. All three build the same four fields from the
                    // element.
                    StaticValue value = new StaticValue(jsonObj, 0);
                    staticValues.add(value);
                }
            }
        }

        JSONArray myJSONArray = JSONUtils.getJSONArray(jsonObject,
                "saySthPicArrShow", JSONUtils.EMPTY_JSONARRAY);
        if (JSONUtils.isNotEmpty(myJSONArray)) {
            saySthPicArrShow = new ArrayList<String>();
            // An element that getString cannot read is skipped, so the list can be shorter than
            // the array.
            for (int i = 0; i < myJSONArray.length(); i++) {
                try {
                    String string = myJSONArray.getString(i);
                    saySthPicArrShow.add(string);
                } catch (JSONException e) {
                    //ignore
                }
            }
        }

        JSONArray purchaseJSONArray = JSONUtils
                .getJSONArray(jsonObject, "purchaseList", JSONUtils.EMPTY_JSONARRAY);
        purchaseList.clear();
        if (JSONUtils.isNotEmpty(purchaseJSONArray)) {
            int size = purchaseJSONArray.length();
            for (int i = 0; i < size; i++) {
                final JSONObject jsonObj = purchaseJSONArray.optJSONObject(i);
                if (JSONUtils.isNotEmpty(jsonObj)) {
                    purchaseList.add(new StaticValue(jsonObj, USER_IDENTITYS_BUYER));
                }
            }
        }

        JSONArray productJSONArray = JSONUtils
                .getJSONArray(jsonObject, "products", JSONUtils.EMPTY_JSONARRAY);
        productList.clear();
        if (JSONUtils.isNotEmpty(productJSONArray)) {
            int size = productJSONArray.length();
            for (int i = 0; i < size; i++) {
                final JSONObject jsonObj = productJSONArray.optJSONObject(i);
                if (JSONUtils.isNotEmpty(jsonObj)) {
                    productList.add(new StaticValue(jsonObj, USER_IDENTITYS_SELLER));
                }
            }
        }

        lastAppVersion = JSONUtils.getString(jsonObject, "lastAppVersion", "").trim();

        // 申请信息取自外层对象的 applyInfo
        if (object != null && !object.isNull("applyInfo")) {
            object = JSONUtils.getJSONObject(object, "applyInfo",
                    JSONUtils.EMPTY_JSONOBJECT);
        }
        mApplyId = JSONUtils.getInt(object, "id", 0);//申请ID
        mApplyGroupName = JSONUtils.getString(object, "groupName", "").trim();//申请的分组名称
        // applyStatus comes from the user-level object, not from applyInfo.
        mApplyStatus = JSONUtils.getInt(jsonObject, "applyStatus", 0);//申请状态
    }

    /**
     * Cache for getUNameLowerCasePinyin. These fields are only valid once the flag below is true.
     */
    public String mUNameLowerCasePinyin;
    public String mUNameUpperCaseFirstChar;
    public boolean mUNameLowerCasePinyinIsDecoded = false;

    // 取名字前两个字的拼音，同时记下大写首字母（非字母时为 #）
    public String getUNameLowerCasePinyin() {
        if (!mUNameLowerCasePinyinIsDecoded) {
            mUNameLowerCasePinyin = PinyinUtils.toPinyinWithIndex(name.substring(0,
                    Math.min(2, name.length())), 0).toLowerCase(Locale.ENGLISH);
            // An empty pinyin result gives '#'. Otherwise the first character is upper-cased.
            char firstLetter = mUNameLowerCasePinyin.length() == 0 ? '#' : Character.toUpperCase
                    (mUNameLowerCasePinyin.charAt(0));
            // Any first character outside A–Z, such as a digit, also becomes "#", so index
            // grouping has one bucket for non-letters.
            mUNameUpperCaseFirstChar = Character.toString(firstLetter < 'A' || firstLetter > 'Z' ? '#' : firstLetter);
            mUNameLowerCasePinyinIsDecoded = true;
        }
        return mUNameLowerCasePinyin;
    }

    /**
     * The result is never null. Elements that are not non-empty objects are skipped, so indexes in
     * the result may not match the input array.
     */
    public static final ArrayList<UserBean> convertData(JSONArray jsonArray) {
        ArrayList<UserBean> results = new ArrayList<UserBean>();
        if (JSONUtils.isNotEmpty(jsonArray)) {
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                final JSONObject jsonObject = jsonArray.optJSONObject(i);
                UserBean friend = null;
                if (JSONUtils.isNotEmpty(jsonObject)) {
                    friend = new UserBean(jsonObject);
                    results.add(friend);
                }
            }
        }
        return results;
    }

    /**
     * These are not final, so assigning them elsewhere changes the identity passed for later
     * purchase and product entries.
     */
    public static int USER_IDENTITYS_BUYER = 10;//买家
    public static int USER_IDENTITYS_SELLER = 11;//供应商

    private static final long serialVersionUID = 3840290177763861269L;

    // 用户产品信息：图片，价格，产品ID，产品名
    public class StaticValue implements Serializable {

        private static final long serialVersionUID = 4387523574357326617L;

        public String pic;// 图片
        public String productName;// 产品名
        public double price;// 价格
        public int productID;

        public StaticValue(JSONObject jsonObject, int identity) {

            // Missing keys give an empty string, 0.0 or 0 instead of failing.
            pic = JSONUtils.getString(jsonObject, "picture", "");
            price = JSONUtils.getDouble(jsonObject, "price", 0);
            productID = JSONUtils.getInt(jsonObject, "productID", 0);
            productName = JSONUtils.getString(jsonObject, "productName", "");
        }

    }

    @Override
    public int getFlagAppId() {
        return 0;
    }

    @Override
    public long getUid() {
        return userID;
    }

    @Override
    public String getUserName() {
        return name;
    }

    @Override
    public String getAvatar() {
        return avatar;
    }

    /**
     * Starts from company, or storeTitle when company is empty. For viewers who are supporters,
     * level-two members or one fixed uid, the text is replaced by userAccount followed by the
     * store's parent area name and area name. For example, an area with a parent gives "account
     * parentName areaName".
     */
    @Override
    public String getCompany() {

        String string = StringUtils.isNotEmpty(this.company) ? this.company : storeTitle;
        // Relies on a logged-in current user being available, since getUid is called on the result
        // directly.
        long uid = ApiServiceImpl.peekInstance().getCurrentUser().getUid();
        // 当前用户具备相应权限或为指定账号时，显示对方账号及省市名称
        if (User.MemberRights.isSupporter(uid)
                || User.MemberRights.isLevelTwo(uid)
                || uid == 105055L) {
            string = userAccount;
            // Area IDs 0 and -1 are skipped, so for them only the account is shown.
            if (storeAreaID != 0 && storeAreaID != -1) {
                CityAreaConstant.CityArea currentCityArea = CityAreaConstant.getCityArea(storeAreaID);
                if (currentCityArea != null) {
                    String areaName = currentCityArea.areaName;
                    CityAreaConstant.CityArea pArea = CityAreaConstant.getCityArea(currentCityArea.parentID);
                    // The parent name is added before the area's own name. When the parent lookup
                    // returns null, only the area name is added.
                    if (pArea != null) {//上级地区
                        string += " " + pArea.areaName;
                    }
                    string += " " + areaName;
                }
            }
        }
        return string;
    }

    @Override
    public String getJob() {
        return "";
    }

    @Override
    public int getMember() {
        return 0;
    }

    @Override
    public int getVAuth() {
        return 0;
    }

    /**
     * Always false for this bean.
     */
    public boolean isLogin() {
        return false;
    }

    @Override
    public String getMobilePhone() {
        // Returns userAccount only when ValidationUtils accepts it as a phone number; any other
        // account, such as an email, gives an empty string.
        return ValidationUtils.isPhoneNumber(userAccount) ? userAccount : "";
    }

    public String getEmailAddress() {
        return email;
    }

    public int getAdapterBeanViewType() {
        return mViewType;
    }

    public boolean getIsDisableAtChooseMode() {
        return mIsDisableAtChooseMode;
    }

    public boolean getIsChoosedAtEditableOrChooseable() {
        return mIsSelectedAtChooseMode;
    }

    public void setIsChoosedAtEditableOrChooseable(boolean isSelected) {
        mIsSelectedAtChooseMode = isSelected;
    }

    /**
     * Same result as getMobilePhone; othertel is never used here.
     */
    public String getDefaultPhone() {
        return getMobilePhone();
    }

    public String getWeChat() {
        return wechat;
    }
}
