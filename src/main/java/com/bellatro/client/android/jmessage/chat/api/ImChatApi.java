package com.bellatro.client.android.jmessage.chat.api;

import com.bellatro.client.android.service.RequestCallback;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Server calls for groups, invites, friends, messages, ban and block status and filter words. Some return the
 * raw JSONObject; others return an ImApiResponse that accepts both response shapes.
 */
public interface ImChatApi {

    void requestBanStatus(RequestCallback<JSONObject> callback);

    void leaveMessage(RequestCallback<ImApiResponse> callback);

    void loadMyGroups(int page, int rowPerPage, RequestCallback<ImApiResponse> callback);

    void getHotGroups(int page, int rowPerPage, int type, RequestCallback<ImApiResponse> callback);
    
    void notifyMessageSent(long longUid, String message, RequestCallback<JSONObject> callback);

    void getGroupApplyUsers(int page, int rowPerPage, RequestCallback<ImApiResponse> callback);

    void loadGroupMembersPage(int GroupId, int page, int rowPerPage, RequestCallback<ImApiResponse> callback);

    void applyJoinGroup(long inviteUserId, long GroupId, RequestCallback<ImApiResponse> callback);
    
    void removeGroupMembers(long GroupId, JSONArray Uid, RequestCallback<ImApiResponse> callback);

    void inviteMobileToGroup(long GroupId, String mobile, RequestCallback<ImApiResponse> callback);

    void exitGroup(long GroupId, RequestCallback<ImApiResponse> callback);

    void getGroupInfo(long GroupId, RequestCallback<ImApiResponse> callback);
    
    void getGroupQRCode(long GroupId, RequestCallback<ImApiResponse> callback);

    void getGroupInviteUrl(long GroupId, RequestCallback<ImApiResponse> callback);

    void setRequestCallback(RequestCallback<ImApiResponse> callback);

    void loadUserFriends(long longUid, int pageIndex, RequestCallback<ImApiResponse> callback);

    void getGroupMembers(long GroupId, int page, int rowPerPage, RequestCallback<ImApiResponse> callback);

    void updateGroupInfo(long GroupId, String name, String desc, RequestCallback<ImApiResponse> callback);

    void requestBlockStatus(long longUid, RequestCallback<JSONObject> callback);

    void getFilterWords(long lastTime, RequestCallback<JSONObject> callback);
}
