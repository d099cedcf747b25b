/*
 * Concrete User that fills its fields from a server response and stores them in SharedPreferences.
 * parseFrom reads the data object and its nested store object; save writes the user ID to the
 * shared x_user file and the fields to a file named per user, and load reverses that. As a result,
 * load only finds fields that an earlier save wrote for the same ID.
 */
package com.bellatro.client.android.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;

import org.json.JSONObject;

public final class UserImpl extends User {
    public static final String PREFS_NAME = "u_user";
    public static final String COMMON_PREFS_NAME = "x_user";

    private Context mContext;

    public UserImpl(Context context) {
        mContext = context;
    }

    @Override
    public int getFlagAppId() {
        return 0;
    }

    @Override
    public boolean parseFrom(JSONObject jsonroot) {
        boolean result = false;
        if (!JSONUtils.isEmpty(jsonroot)) {
            // All fields come from the nested data object; when it is missing an empty object is
            // used, so every lookup below falls back to its default.
            JSONObject jsonObject = JSONUtils.getJSONObject(jsonroot, "data", JSONUtils.EMPTY_JSONOBJECT);
            userID = JSONUtils.getLong(jsonObject, "userID", userID);
            name = JSONUtils.getString(jsonObject, "name", "").trim();
            avatar = JSONUtils.getString(jsonObject, "avatar", "").trim();
            identity = JSONUtils.getInt(jsonObject, "identity", -1);

            // Rejects a response without a name or with a negative identity, but userID, name,
            // avatar and identity have already been overwritten by then.
            if (StringUtils.isEmpty(name) || identity < 0) {
                return result;
            }

            applyStatus = JSONUtils.getInt(jsonObject, "applyStatus", -1);
            qq = JSONUtils.getString(jsonObject, "qq", "").trim();
            // The JSON key wechat fills the weixin field; the wechat field is left unchanged.
            weixin = JSONUtils.getString(jsonObject, "wechat", "").trim();
            email = JSONUtils.getString(jsonObject, "email", "").trim();
            isPurchaseSupporter = JSONUtils.getInt(jsonObject, "isPurchaseSupporter", 0);
            memberLevel = JSONUtils.getInt(jsonObject, "memberLevel", 0);

            JSONObject jsonStore = JSONUtils.getJSONObject(jsonObject, "store", JSONUtils.EMPTY_JSONOBJECT);
            storeCategorys = JSONUtils.getString(jsonStore, "storeCategorys", "").trim();
            storeTitle = JSONUtils.getString(jsonStore, "storeTitle", "").trim();
            areaID = JSONUtils.getInt(jsonStore, "areaID", 0);
            address = JSONUtils.getString(jsonStore, "address", "").trim();
            storeID = JSONUtils.getInt(jsonStore, "storeID", 0);
            categoryList = parseStoreCategorys(jsonStore);

            // The previous account is kept if the response has none, so a profile without
            // userAccount does not erase the stored one.
            String oldUserAccount = userAccount;
            userAccount = JSONUtils.getString(jsonObject, "userAccount", "").trim();

            if (userID == 0 || userID == -1) {
                userID = JSONUtils.getLong(jsonObject, "userID", userID);
            }

            setHasPaymentPWD(JSONUtils.getBoolean(jsonObject, "hasPaymentPWD", false));

            if (StringUtils.isEmpty(userAccount) && StringUtils.isNotEmpty(oldUserAccount))
                userAccount = oldUserAccount;

            result = true;
        }
        return result;
    }


    public void load() {
        // 加载最近保存的用户ID
        final SharedPreferences commonPrefs = mContext.getSharedPreferences(COMMON_PREFS_NAME, Context.MODE_PRIVATE);
        // A missing entry gives 0, which like -1 counts as no user and leaves every other field
        // untouched.
        userID = commonPrefs.getLong("userID", 0);
        // 加载用户信息
        if (userID != 0 && userID != -1) {
            // The per-user file name is the prefix plus the ID, so userID 42 reads u_user42;
            // User.class is passed to the DbEntity helper along with this instance.
            final SharedPreferences prefs = mContext.getSharedPreferences((PREFS_NAME + userID), Context.MODE_PRIVATE);
            readLocalPropertiesFromSharedPreferences(prefs, this, User.class);
        }

    }

    @Override
    public void save() {
        // Save userID to Common location
        final SharedPreferences commonPrefs = mContext.getSharedPreferences(COMMON_PREFS_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = commonPrefs.edit();
        // The ID is written even when it is 0 or -1, which makes the next load skip the per-user
        // file.
        editor.putLong("userID", userID);
        // apply writes to disk asynchronously but updates the in-memory preferences at once, so a
        // load right after still sees the new ID.
        editor.apply();
        // Save user data to user specific location
        if (userID != 0 && userID != -1) {
            final SharedPreferences prefs = mContext.getSharedPreferences((PREFS_NAME + userID), Context.MODE_PRIVATE);
            saveInstanceToSharedPreferences(prefs.edit(), this, User.class);
        }

    }
}
