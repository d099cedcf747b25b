/*
 * Base for red envelope list screens. It shares a single response callback that subclasses pass to
 * their requests. A successful response parses dataArray with Gson into envelopes and posts the
 * callback itself through mainHandler. Its run then updates redEnvelopeAdapter, clearing it first
 * when isRefresh is set, and reports the load to the list base. The optional dataLoadedCallback is
 * notified after each successful update.
 */
package com.teldefen.app.me;

import com.teldefen.adapter.RedEnvelopeAdapter;
import com.teldefen.adapter.bean.RedEnvelopeListEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.service.ProxyCallback;
import com.bellatro.client.android.service.RequestCallback;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRedEnvelopesListActivity  extends AbstractListActivity {

    protected List<RedEnvelopeListEntity> envelopes = new ArrayList<>();

    protected RedEnvelopeAdapter redEnvelopeAdapter;

    private DataLoadedCallback dataLoadedCallback;

    /**
     * Set by subclasses before a request; true clears the adapter before adding, false appends the
     * new page.
     */
    protected boolean isRefresh;

    // 获取红包数据监听
    protected ProxyCallback<ImApiResponse> responseListener = new ProxyCallback() {

        @Override
        public void onFinish(Object result, RequestCallback.ResponseData responseData) {
            onResponse((ImApiResponse) result, responseData);
        }

        public void onResponse(ImApiResponse response, RequestCallback.ResponseData responseData) {
            if (response.isSuccess()) {
                Gson gson = new Gson();
                envelopes = gson.fromJson(response.dataArray.toString(), new TypeToken<List<RedEnvelopeListEntity>>() {
                }.getType());
                // The callback object is itself the Runnable, so run below does the adapter work
                // through mainHandler.
                mainHandler.post(this);
            } else {
                getPhotoHelper().showResponseError(response, "获取红包数据失败");
                // A failed response still reports the load as finished with no data, so the list's
                // loading state ends. An exception goes only to handleError.
                onLoadSuccess(isRefresh, true);
            }
        }

        @Override
        public void onError(Exception ex) {
            getPhotoHelper().handleError(ex);
        }

        @Override
        public void run() {
            if (isRefresh) {
                redEnvelopeAdapter.clearItems();
            }
            redEnvelopeAdapter.addAll(envelopes);
            redEnvelopeAdapter.notifyDataSetChanged();
            // The second argument is true when the response held no items.
            onLoadSuccess(isRefresh, (envelopes == null || envelopes.size() <= 0));
            // Emptied once its items are handed to the adapter, so the field holds data only
            // between parse and run.
            envelopes.clear();

            if (dataLoadedCallback != null) {
                dataLoadedCallback.onDataLoaded();
            }
        }
    };

    @Override
    protected boolean onAddToCart() {
        // Always returns false for every red envelope list screen built on this base.
        return false;
    }

    /**
     * Listener for the data loaded event
     */
    public interface DataLoadedCallback {
        void onDataLoaded();
    }

    public void setDataLoadedCallback(DataLoadedCallback dataLoadedCallback) {
        this.dataLoadedCallback = dataLoadedCallback;
    }
}
