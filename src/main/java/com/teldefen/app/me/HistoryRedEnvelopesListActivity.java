/*
 * Lists the user's past red envelopes, reusing BaseRedEnvelopesListActivity's list handling with
 * an adapter set to show each envelope's status. Pages of 10 are requested through the user
 * service, and the inherited responseListener receives the replies.
 */
package com.teldefen.app.me;

import android.os.Bundle;

import com.teldefen.R;
import com.teldefen.adapter.RedEnvelopeAdapter;

/**
 * 历史 红包
 */
public class HistoryRedEnvelopesListActivity extends BaseRedEnvelopesListActivity {

    @Override
    protected void onCreate(Bundle bundle) {
        setContentView(R.layout.listview);
        super.onCreate(bundle);
        redEnvelopeAdapter = new RedEnvelopeAdapter(this, getListView());
        getDialogHelper().titleView.setText("历史红包");
        getDialogHelper().showBackButton();
        setAdapter(redEnvelopeAdapter);
        redEnvelopeAdapter.setShowStatus(true);
    }

    @Override
    protected boolean onAddToCart()
    {
        return true;
    }

    @Override
    protected String getEmptyText() {
        return "你还没有任何红包";
    }

    @Override
    public void loadData(boolean isRefresh) {
        // Saved in the inherited field before the request, because the shared responseListener
        // receives no per-call refresh flag.
        this.isRefresh = isRefresh;
        getUserService().getData(nextPage(isRefresh), 10, responseListener);
    }

}
