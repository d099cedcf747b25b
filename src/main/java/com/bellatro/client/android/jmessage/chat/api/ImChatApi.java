package com.bellatro.client.android.jmessage.chat.api;

import com.bellatro.client.android.service.RequestCallback;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Server calls for IM settings, groups, invites, friends, messages and profiles. Some return the
 * raw JSONObject; others return an ImApiResponse that accepts both response shapes.
 */
public interface ImChatApi {

    void fetchImSettings(RequestCallback<JSONObject> callback);

    void fetchMyGroups(RequestCallback<ImApiResponse> callback);

    void loadGroupsPage(int page, int rowPerPage, RequestCallback<ImApiResponse> callback);

    void loadGroupsPageSorted(int page, int rowPerPage, int sort, RequestCallback<ImApiResponse> callback);
    
    void findGroupByName(long longGroupId, String stringGroupName, RequestCallback<JSONObject> callback);

    void loadPendingInvites(int page, int rowPerPage, RequestCallback<ImApiResponse> callback);

    void loadGroupMembersPage(int GroupId, int page, int rowPerPage, RequestCallback<ImApiResponse> callback);

    void addGroupMember(long GroupId, long Uid, RequestCallback<ImApiResponse> callback);
    
    void addGroupMembers(long GroupId, JSONArray Uid, RequestCallback<ImApiResponse> callback);

    void removeGroupMember(long GroupId, String string, RequestCallback<ImApiResponse> callback);

    void quitGroup(long GroupId, RequestCallback<ImApiResponse> callback);

    void deleteGroup(long GroupId, RequestCallback<ImApiResponse> callback);
    
    void disbandGroup(long GroupId, RequestCallback<ImApiResponse> callback);

    void fetchFriendList(RequestCallback<ImApiResponse> callback);

    void loadUserFriends(long longUid, int pageIndex, RequestCallback<ImApiResponse> callback);

    void loadFriendsPage(long GroupId, int page, int rowPerPage, RequestCallback<ImApiResponse> callback);

    void sendTextMessage(long longUid, String stringTextContent, String stringBodyJson, RequestCallback<ImApiResponse> callback);

    void fetchGroupInfo(long groupId, RequestCallback<JSONObject> callback);

    void fetchUserProfile(long longUid, RequestCallback<JSONObject> callback);
}
