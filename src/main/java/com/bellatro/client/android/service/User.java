/*
 * Holds a user's profile and store details as public fields and exposes them to chat code through
 * the ChatUser getters. Subclasses fill the fields with parseFrom and persist them with save;
 * clear resets them, and hasToken tells whether a session token is set. Shared helpers turn the
 * area ID and address into display text, join locally saved category names, and parse the store
 * category JSON. The nested MemberRights decides supporter and level-two status from a fixed ID
 * set, the user info cache and the current user of ApiServiceImpl, and picks name colours from
 * that.
 */
package com.bellatro.client.android.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.teldefen.adapter.bean.CacheCategoryBean;
import com.teldefen.adapter.bean.UserBean;
import com.teldefen.db.UserInfoCache;
import com.teldefen.message.MessageCenter;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.db.DbEntity;
import com.bellatro.client.android.entity.constant.CityAreaConstant;
import com.bellatro.client.android.jmessage.chat.user.ChatUser;
import com.bellatro.client.android.util.ValidationUtils;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 * <tt><b>User</b></tt>用于封装用服务
 * </pre>
 *
 */
public abstract class User extends DbEntity implements ChatUser {

    
    public long userID;
    public String name;
    public String avatar;
    public String userAccount;// 用户绑定的手机号
    public String _TOKEN;
    public int identity = -1; // 账号身份，初始化为-1
    public int applyStatus;// 用户的申请状态
    public String storeCategorys;//主营种类
    public String storeTitle;
    public String address;
    public int storeID;
    public int areaID;
    public String email;
    public String qq;
    public String company;
    public String weixin;
    public String othertel;
    public String wechat;
    public int isPurchaseSupporter;
    public int memberLevel;
    public MessageCenter mMessageCentre;
    /**
     * Replaced wholesale by UserImpl.parseFrom from the store's storeCategorys JSON; clear leaves
     * it as it is.
     */
    public ArrayList<CacheCategoryBean> categoryList = new ArrayList<CacheCategoryBean>();
    private boolean hasPaymentPWD;

    public MessageCenter getMessageCentre() {
        return mMessageCentre;
    }

    public final boolean hasToken() {
        return StringUtils.isNotEmpty(_TOKEN);
    }

    /**
     * Nulls the strings, sets identity back to -1 and the IDs, area and member level to 0;
     * applyStatus, isPurchaseSupporter, categoryList, hasPaymentPWD and mMessageCentre keep their
     * values.
     */
    public final void clear() {
        userID = 0;
        name = null;
        avatar = null;
        userAccount = null;
        _TOKEN = null;

        storeCategorys = null;
        storeTitle = null;
        address = null;
        email = null;
        qq = null;
        company = null;

        weixin = null;
        othertel = null;
        wechat = null;

        identity = -1;
        areaID = 0;
        storeID = 0;
        memberLevel = 0;
    }

    /**
     * 获取用户的省市区信息和联系地址
     * */
    public String getFullAddress() {
        String addr = "";

        // Example: areaID 12 with address "Road 5" gives the area's display name, a space, then
        // "Road 5"; areaID 0 gives just the address, and with neither the result is an empty
        // string.
        if (areaID > 0 && StringUtils.isNotEmpty(address)) {
            addr = CityAreaConstant.getShowProvinceCityAreaNameInfo(areaID) + " " + address;
        } else if (areaID > 0) {
            addr = CityAreaConstant.getShowProvinceCityAreaNameInfo(areaID);
        } else if (StringUtils.isNotEmpty(address)) {
            addr = address;
        }

        return addr;
    }

    /**
     * 获取用户所在地区
     */
    public String getAreaText() {
        return areaID > 0 ? CityAreaConstant.getShowProvinceCityAreaNameInfo(areaID) : "";
    }

    /**
     * 获取本地保存的种类名称，以“、”连接
     */
    public String getCategoryText(Context context, int maxCount) {
        int count = 0;
        StringBuilder sb = new StringBuilder();
        // Both files are read whole, and entries are taken in each map's iteration order, which is
        // not defined.
        SharedPreferences categorySp = context.getSharedPreferences("category_type_category",
                Context.MODE_PRIVATE);
        SharedPreferences carSp = context.getSharedPreferences("category_type_car",
                Context.MODE_PRIVATE);

        Map<String, ?> categoryMap = categorySp.getAll();
        Map<String, ?> carMap = carSp.getAll();
        // A non-positive limit falls back to 4.
        maxCount = (maxCount <= 0) ? 4 : maxCount;

        if (!categoryMap.isEmpty() && categoryMap.size() > 0) {
            for (String key : categoryMap.keySet()) {
                // Every stored value must be a String; any other type fails this cast.
                String value = (String) categoryMap.get(key);
                value = value.replace(",", " ");
                // Keys ending in "!" are skipped and do not count toward the limit; commas inside
                // a value become spaces.
                if (!key.endsWith("!")) {
                    sb.append(value).append("、");
                    count++;
                    if (count >= maxCount) {
                        break;
                    }
                }
            }
        }

        // Car entries only fill the slots left after the category file; with limit 4 and three
        // usable category entries, at most one car entry is added.
        if (!carMap.isEmpty() && carMap.size() > 0 && count < maxCount) {
            for (String key : carMap.keySet()) {
                String value = (String) carMap.get(key);
                value = value.replace(",", " ");
                if (!key.endsWith("!")) {
                    sb.append(value).append("、");
                    count++;
                    if (count >= maxCount) {
                        break;
                    }
                }
            }
        }

        String categoryName = sb.toString();
        if (categoryName.length() > 0) {
            // Cuts the separator added after the last name, so "A、B、" becomes "A、B".
            categoryName = categoryName.substring(0, categoryName.lastIndexOf("、"));
        }

        return categoryName;
    }

    /**
     * Reads storeCategorys from the given object as a JSON array held in a string and builds one
     * CacheCategoryBean per element; a missing or blank value gives an empty list.
     */
    public static ArrayList<CacheCategoryBean> parseStoreCategorys(JSONObject jsonObject){
        String storeCategorys = JSONUtils.getString(jsonObject, "storeCategorys", "").trim();
        ArrayList<CacheCategoryBean> objs = new ArrayList<CacheCategoryBean>();
        try{
            if (StringUtils.isNotEmpty(storeCategorys)) {
                JSONArray jsonArr = new JSONArray(storeCategorys);
                int count = jsonArr.length();
                CacheCategoryBean cacheCategoryBean;
                JSONObject obj;
                for (int i = 0; i < count; i++) {
                    obj = jsonArr.getJSONObject(i);
                    cacheCategoryBean = new CacheCategoryBean(obj);
                    objs.add(cacheCategoryBean);
                }
            }
        }catch (JSONException e){
            // Malformed JSON is only logged; beans added before the failure are still returned.
            e.printStackTrace();
        }
        return objs;
    }

    public abstract boolean parseFrom(JSONObject jsonObject);

    public abstract void save();

    /*-------------------------------------------------*/
    /*--------------------im message data--------------*/
    /*-------------------------------------------------*/
    @Override
    public String getAvatar() {
        return avatar;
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
    public String getCompany() {
        // The user's company is his store's title.
        return storeTitle == null ? "" : storeTitle;
    }

    @Override
    public String getJob() {
        return "";
    }

    @Override
    public int getVAuth() {
        return 0;
    }

    @Override
    public int getMember() {
        return 0;
    }

    @Override
    public String getMobilePhone() {
        // Returns userAccount only when it validates as a phone number, otherwise an empty string.
        return ValidationUtils.isPhoneNumber(userAccount) ? userAccount : "";
    }

    /**
     * Same rule for email: the raw value only if it validates, otherwise an empty string.
     */
    public String getValidEmail() {
        return ValidationUtils.isEmail(email) ? email : "";
    }

    public void setHasPaymentPWD(boolean hasPaymentPWD) {
        this.hasPaymentPWD = hasPaymentPWD;
    }

    /**
     * 用户会员权益
     *
     */
    public static final class MemberRights {
        public static boolean isSupporter(long userID) {
            // Checks three sources in order and stops at the first that says yes: a fixed set of
            // five IDs, then the cached UserBean for that ID, then the current user when the IDs
            // match.
            boolean isPlatformSupporter = false;
            // 平台支持
            if (userID == 104737L || userID == 104739L || userID == 104741L
                    || userID == 104743L || userID == 104744L) {
                isPlatformSupporter = true;
            }
            // 缓存中的用户信息
            if (!isPlatformSupporter) {
                UserBean cacheUserBean = UserInfoCache.getUser(userID);
                if (cacheUserBean != null) {
                    // A cached user counts when isPurchaseSupporter is positive or memberLevel is
                    // exactly 1.
                    isPlatformSupporter = (isPlatformSupporter || cacheUserBean.isPurchaseSupporter > 0);
                    isPlatformSupporter = (isPlatformSupporter || cacheUserBean.memberLevel == 1);
                }
            }
            if (!isPlatformSupporter) {
                // Consulted only when the earlier checks did not decide, and only for the current
                // user's own ID.
                final ChatService mApiService = ApiServiceImpl.peekInstance();
                final User currUser = mApiService.getCurrentUser();
                if (userID == currUser.getUid()) {
                    isPlatformSupporter = (isPlatformSupporter || currUser.isPurchaseSupporter > 0);
                    isPlatformSupporter = (isPlatformSupporter || currUser.memberLevel == 1);
                }
            }
            return isPlatformSupporter;
        }

        /**
         * @param userID 用户ID
         * @return 是否为二级会员
         */
        public static boolean isLevelTwo(long userID) {
            // Level two means memberLevel exactly 2, taken from the cache first and from the
            // current user when the cache has no entry or says no.
            boolean isLV2 = false;
            UserBean cacheUserBean = UserInfoCache.getUser(userID);
            if (cacheUserBean != null) {
                isLV2 = (cacheUserBean.memberLevel == 2);
            }
            if (!isLV2) {
                final ChatService mApiService = ApiServiceImpl.peekInstance();
                final User currUser = mApiService.getCurrentUser();
                if (userID == currUser.getUid()) {
                    isLV2 = currUser.memberLevel == 2;
                }
            }
            return isLV2;
        }

        /**
         * @return 黑色
         */
        public static int getTextColor(int servingSubType, int aDefaultColor) {
            int color;
            // Every subtype, 4 included, yields opaque black; aDefaultColor is not used.
            switch (servingSubType) {
                case 4:
                    color = 0xFF000000; // 黑色
                    break;
                default:
                    color = 0xFF000000; // 黑色
                    break;
            }
            return color;
        }

        /**
         * 平台支持
         *
         * @return 蓝色
         */
        public static int getNameColor(long userID, int aDefaultColor) {
            int color;
            // Supporters, as decided by isSupporter, get opaque 0xFF0099FF; everyone else gets the
            // caller's default.
            boolean isPlatformSupporter = isSupporter(userID);
            if (isPlatformSupporter) {
                color = 0xFF0099FF; // 蓝色
            } else {
                color = aDefaultColor;
            }
            return color;
        }
    }
}
