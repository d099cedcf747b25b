/*
 * Forwards paged list queries and record loading from the held activity to its user service,
 * passing the caller's callback through so results arrive there directly.
 */
package com.teldefen.presenter;

import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.service.ProxyCallback;

public class BaseListPresenter {
    private AbstractBaseActivity activity;

    public BaseListPresenter(AbstractBaseActivity activity) {
        this.activity = activity;
    }

    public void queryByPage(String keywords, int requestType, int lastRecord, String province, String groupName, ProxyCallback<ImApiResponse> callback) {
        // The page size is always 20 here; callers choose only the filters and lastRecord.
        activity.getUserService().requestData(keywords, requestType, 20, lastRecord, province, groupName, callback);
    }

    public void loadRecords(ProxyCallback<ImApiResponse> callback){
        activity.getUserService().toggleData(callback);
    }
}
