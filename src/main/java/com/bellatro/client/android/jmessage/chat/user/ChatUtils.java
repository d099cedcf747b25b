/*
 * Collects the chat layer's user helpers. It converts server JSON into ChatUser values via
 * UserBean, reads the current user from the ApiServiceImpl singleton, and answers cache lookups
 * and relation checks from UserInfoCache. The two request methods pass each ProxyCallback event on
 * to a caller's RequestCallback, unwrapping ImApiResponse to its rawJson. clearUserData must run
 * after the current user changes, because both caches switch to whatever uid getCurrentUser
 * returns. Several hooks have empty bodies or fixed return values.
 */
package com.bellatro.client.android.jmessage.chat.user;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v4.util.SparseArrayCompat;
import android.view.View;

import cn.jpush.im.android.api.model.Message;

import com.teldefen.ZhaoqipeiApp;
import com.teldefen.adapter.bean.UserBean;
import com.teldefen.app.me.PerfectProfileActivity;
import com.teldefen.db.UserInfoCache;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.jmessage.chat.app.AbstractMessageListActivity;
import com.bellatro.client.android.jmessage.chat.db.ImGroupCache;
import com.bellatro.client.android.jmessage.chat.mode.ImHelper;
import com.bellatro.client.android.service.ApiServiceImpl;
import com.bellatro.client.android.service.ProxyCallback;
import com.bellatro.client.android.service.RequestCallback;
import com.bellatro.client.android.service.User;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <b>功能描述：</b>聊天用户数据的辅助方法<br/>
 */
public final class ChatUtils {

    private static final SparseArrayCompat<Float> floatCache = new SparseArrayCompat<Float>();

    /**
     * <b>功能描述：</b>辅助接口实现类型转换<br/>
     *
     * @see UserBean#convertData(JSONArray)
     */
    public static final ArrayList<ChatUser> toUserBeans(JSONArray jsonArray) {
        // UserBean.convertData does the parsing; the loop only widens each UserBean to ChatUser
        // and keeps the order.
        List<UserBean> userBeans = UserBean.convertData(jsonArray);
        ArrayList<ChatUser> tmpArrayList = new ArrayList<ChatUser>();
        for (UserBean tmpBean : userBeans) {
            tmpArrayList.add(tmpBean);
        }

        return tmpArrayList;
    }

    /**
     * <b>功能描述：</b>辅助接口实现类型转换<br/>
     *
     * @see UserBean#UserBean(JSONObject)
     */
    public static final ChatUser toUserBean(JSONObject json) {
        ChatUser user = new UserBean(json);
        return user;
    }

    /**
     * <b>功能描述：</b>用于切换用户时调用 清理相关数据<br/>
     */
    public static void clearUserData() {
        // Both caches switch to the same uid, which is read from the current user on each call.
        UserInfoCache.switchUser(ChatUtils.getCurrentUser().getUid());
        ImGroupCache.switchUser(ChatUtils.getCurrentUser().getUid());
    }

    public static ChatUser getCurrentUser() {
        return ApiServiceImpl.getInstance(ZhaoqipeiApp.getInstance()).getCurrentUser();
    }

    /**
     * <b>功能描述：</b>从本地缓存加载用户信息<br/>
     */
    public static ChatUser findUserBean(long resourceID) {
        // Cache-only lookup: a miss returns null and starts no request; the request methods below
        // are the network path.
        ChatUser userBean = UserInfoCache.getUser(resourceID);
        if (userBean != null) {
            return userBean;
        }

        return null;
    }

    public static ChatUser loadUserBean(long resourceID) {
        // Always returns null, whatever the resourceID.
        return null;
    }

    /**
     * <b>功能描述：</b>请求未知用户的信息<br/>
     *
     * @return - 是否发起了请求
     */
    public static synchronized boolean requestUserInfos(Context context, RequestCallback<JSONObject> requestCallback) {
        // Synchronized on the class, so concurrent callers read the unknown uids one at a time.
        // Returns true only when ImHelper.getUnknownSingleUids gave a non-empty list and a
        // getProfileByUserIDs request was issued; the result says nothing about the request
        // succeeding. Example: unknown uids 7 and 9 go out together in one JSONArray and the
        // method returns true, while a null or empty list returns false with no request.
        boolean result = false;

        //请求需要查询信息
        List<Long> unknownUids = ImHelper.getUnknownSingleUids();
        if(unknownUids != null && !unknownUids.isEmpty()) {
            result = true;
            final JSONArray uids = JSONUtils.newJSONArray(unknownUids);
            ApiServiceImpl.getInstance(context).getProfileByUserIDs(uids, new ProxyCallback() {

                // Each override calls requestCallback first, when one is given, and then the
                // ProxyCallback default. Cache and finish results pass on the rawJson of the
                // ImApiResponse, or null when the response object is null.
                @Override
                public void onStart() {
                    if(requestCallback != null) {
                        requestCallback.onStart();
                    }
                    super.onStart();
                }

                @Override
                public void onCache(Object responseObject, RequestCallback.ResponseData responseData) throws UnsupportedEncodingException, JSONException {
                    if(requestCallback != null) {
                        requestCallback.onCache(responseObject != null?((ImApiResponse) responseObject).rawJson: null, responseData);
                    }
                    super.onCache(responseObject, responseData);
                }

                @Override
                public void onFinish(Object responseObject, RequestCallback.ResponseData responseData) throws UnsupportedEncodingException, JSONException {
                    if(requestCallback != null) {
                        requestCallback.onFinish(responseObject != null?((ImApiResponse) responseObject).rawJson: null, responseData);
                    }
                    super.onFinish(responseObject, responseData);
                }

                @Override
                public void onProgress(int current, int count) {
                    if(requestCallback != null) {
                        requestCallback.onProgress(current, count);
                    }
                    super.onProgress(current, count);
                }

                @Override
                public void onError(Exception error) {
                    if(requestCallback != null) {
                        requestCallback.onError(error);
                    }
                    super.onError(error);
                }

                @Override
                public void onComplete() {
                    if(requestCallback != null) {
                        requestCallback.onComplete();
                    }
                    super.onComplete();
                }

            });
        }

        return result;
    }

    /**
     * <b>功能描述：</b>请求单个用户的信息<br/>
     */
    public static void requestUserInfo(long uid, RequestCallback<JSONObject> requestCallback) {
        // Always issues openData for the single uid, with no unknown-uid check, and forwards the
        // callbacks the same way as requestUserInfos: caller first, rawJson for cache and finish,
        // null passed through.
        ApiServiceImpl.peekInstance().openData(uid, new ProxyCallback() {
            @Override
            public void onStart() {
                if(requestCallback != null) {
                    requestCallback.onStart();
                }
                super.onStart();
            }

            @Override
            public void onCache(Object responseObject, RequestCallback.ResponseData responseData) throws UnsupportedEncodingException, JSONException {
                if(requestCallback != null) {
                    requestCallback.onCache(responseObject != null?((ImApiResponse) responseObject).rawJson: null, responseData);
                }
                super.onCache(responseObject, responseData);
            }

            @Override
            public void onFinish(Object responseObject, RequestCallback.ResponseData responseData) throws UnsupportedEncodingException, JSONException {
                if(requestCallback != null) {
                    requestCallback.onFinish(responseObject != null?((ImApiResponse) responseObject).rawJson: null, responseData);
                }
                super.onFinish(responseObject, responseData);
            }

            @Override
            public void onProgress(int current, int count) {
                if(requestCallback != null) {
                    requestCallback.onProgress(current, count);
                }
                super.onProgress(current, count);
            }

            @Override
            public void onError(Exception error) {
                if(requestCallback != null) {
                    requestCallback.onError(error);
                }
                super.onError(error);
            }

            @Override
            public void onComplete() {
                if(requestCallback != null) {
                    requestCallback.onComplete();
                }
                super.onComplete();
            }

        });
    }

    /**
     * Empty body; this and the following message, chat and activity hooks through bindActivityView
     * take no action.
     */
    public static void onMessageReceived(Message jMessageObject) {

    }

    public static void onMessageReceived(View view, Activity activity) {
    }

    public static final void onMessageSent(Message jMessageObject) {
    }

    public static final void onChatStart() {

    }

    public static final void onChatStop() {

    }

    public static final void onActivityResume(Activity activity) {

    }

    public static final void bindActivityView(final View titleView, final Activity activity) {

    }

    /**
     * The service account (uid 115038) that the chat screens treat apart.
     */
    public static boolean isSystemAccount(long uid) {
        return uid == 115038L;
    }

    /**
     * 是否好友
     */
    public static final boolean isFriend(long uid) {
        // Always false, whatever the uid.
        return false;
    }

    /**
     * <b>功能描述：</b>判断是否互相关注<br/>
     */
    public static final boolean isMutualFriend(long uid) {
        // True only for a cached user whose relationType is 2; a user missing from UserInfoCache
        // counts as not mutual.
        boolean result = false;

        UserBean userBean = UserInfoCache.getUser(uid);
        if(userBean != null && userBean.relationType == 2) {
            result = true;
        }
        return result;
    }

    /**
     * <b>功能描述：</b>是否互相关注<br/>
     */
    public static final boolean isUserMutualFriend(ChatUser userBean) {
        // A null user gives false without any cache lookup.
        return userBean != null?isMutualFriend(userBean.getUid()): false;
    }

    /**
     * @see #isMutualFriend(long)
     */
    public static final boolean isFollowed(long uid) {
        // True only for relationType 1, so a mutual relation (2) returns false here; uncached
        // users also return false.
        boolean result = false;
        UserBean userBean = UserInfoCache.getUser(uid);
        if(userBean != null && userBean.relationType == 1) {
            result = true;
        }
        return result;
    }

    /**
     * <b>功能描述：</b>完善资料 打开个人资料编辑界面<br/>
     */
    public static final void openProfileEdit(Activity activity) {
        // Starts PerfectProfileActivity from the given activity, with no extras and no result
        // expected.
        activity.startActivity(new Intent(activity, PerfectProfileActivity.class));
    }

    public static boolean checkChatPermission(final AbstractMessageListActivity activity, final User account, final String errorTips) {
        // Always returns false, whatever activity, account or tips are passed.
        return false;
    }

    /**
     * <b>功能描述：</b>简单的辅助类<br/>
     */
    public static final class Bridge {

        public static Set<String> getSettingKeys(Application app) {
            // Returns null, so callers must check the result before iterating.
            return null;
        }

        /**
         * <b>功能描述：</b>关闭当前 <strong>Activity</strong><br/>
         */
        public static final void closeActivity(Activity activity) {
        }

        /**
         * <b>功能描述：</b>简易获取角色<br/>
         */
        public static final int queryUserRole(long uid, int vAuth) {
            // Returns User.MemberRights.getNameColor for the uid and vAuth, unchanged.
            int resColor = User.MemberRights.getNameColor(uid, vAuth);
            return resColor;
        }

    }
}
