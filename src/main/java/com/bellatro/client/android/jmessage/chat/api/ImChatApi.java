/*
 * Declares callback-style chat and group requests; each method returns nothing and hands its
 * result to the RequestCallback it is given, either as a raw JSONObject or wrapped in an
 * ImApiResponse.
 */
package com.bellatro.client.android.jmessage.chat.api;

import com.bellatro.client.android.service.RequestCallback;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Four methods deliver a raw JSONObject: the one-argument loadData, requestData with a group id
 * and name, fetchGroupInfo and loadFilterWords. The other sixteen deliver ImApiResponse.
 */
public interface ImChatApi {

    void loadData(RequestCallback<JSONObject> callback);

    void requestData(RequestCallback<ImApiResponse> callback);

    void loadData(int page, int rowPerPage, RequestCallback<ImApiResponse> callback);

    void fetchData(int page, int rowPerPage, int sort, RequestCallback<ImApiResponse> callback);
    
    void requestData(long longGroupId, String stringGroupName, RequestCallback<JSONObject> callback);

    void requestData(int page, int rowPerPage, RequestCallback<ImApiResponse> callback);

    /**
     * Differs from the long-GroupId overload with the same page arguments only in the type of its
     * first parameter, so an int argument binds here and a long one binds to the other.
     */
    void loadData(int GroupId, int page, int rowPerPage, RequestCallback<ImApiResponse> callback);

    void loadData(long GroupId, long Uid, RequestCallback<ImApiResponse> callback);
    
    void loadData(long GroupId, JSONArray Uid, RequestCallback<ImApiResponse> callback);

    void loadData(long GroupId, String string, RequestCallback<ImApiResponse> callback);

    void syncData(long GroupId, RequestCallback<ImApiResponse> callback);

    void fetchGroupIntro(long GroupId, RequestCallback<ImApiResponse> callback);
    
    void refreshData(long GroupId, RequestCallback<ImApiResponse> callback);

    void updateData(long GroupId, RequestCallback<ImApiResponse> callback);

    void syncData(RequestCallback<ImApiResponse> callback);

    void syncData(long longUid, int pageIndex, RequestCallback<ImApiResponse> callback);

    void loadData(long GroupId, int page, int rowPerPage, RequestCallback<ImApiResponse> callback);

    void loadData(long longUid, String stringTextContent, String stringBodyJson, RequestCallback<ImApiResponse> callback);

    void fetchGroupInfo(long groupId, RequestCallback<JSONObject> callback);

    void loadFilterWords(long longUid, RequestCallback<JSONObject> callback);
}
