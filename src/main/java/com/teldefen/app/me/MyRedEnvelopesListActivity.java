/*
 * Shows the user's red envelopes in a paged list built on the base list activity, with an exchange
 * button in the title bar, a footer linking to history and an empty-state label. loadData requests
 * pages of 10 through the user service and hands responses to the base's responseListener. This
 * class registers itself as the base's data-loaded callback, and that callback toggles the empty
 * label. Tapping an envelope that has a positive storeID opens that store's detail page.
 */
package com.teldefen.app.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.teldefen.R;
import com.teldefen.adapter.bean.RedEnvelopeListEntity;
import com.teldefen.adapter.RedEnvelopeAdapter;
import com.teldefen.app.purchase.ShopDetailActivity;

public class MyRedEnvelopesListActivity extends BaseRedEnvelopesListActivity implements View.OnClickListener,AdapterView.OnItemClickListener,BaseRedEnvelopesListActivity.DataLoadedCallback{

    private TextView emptyView;
    private View footerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, as the base setup requires.
        setContentView(R.layout.myredenvelop_act);
        super.onCreate(savedInstanceState);
        getDialogHelper().titleView.setText("我的红包");
        getDialogHelper().showBackButton();
        getDialogHelper().setRightButton("兑换", exchangeListener);

        emptyView = (TextView) findViewById(R.id.txt_empty);
        redEnvelopeAdapter = new RedEnvelopeAdapter(this, getListView());
        // The footer is added before setAdapter, which older ListView versions require for header
        // and footer views.
        getListView().addFooterView(createFooter());
        setAdapter(redEnvelopeAdapter);
        getListView().setOnItemClickListener(this);
        setDataLoadedCallback(this);


    }

    @Override
    protected void onResume() {
        super.onResume();
        // 列表不为空时刷新
        if (redEnvelopeAdapter.getItems() != null && redEnvelopeAdapter.getItems().size() > 0) {
            // An empty list is not refreshed on resume; a list with items is refreshed after a
            // delay to pick up changes made elsewhere, such as an exchange.
            refreshDelayed();
        }
    }

    private View createFooter() {

        // The footer is inflated against the list without attaching it; only its inner
        // layout_footer view gets the click listener.
        footerView = LayoutInflater.from(this).inflate(R.layout.red_envelope_footer,getListView(),false);
        footerView.findViewById(R.id.layout_footer).setOnClickListener(this);
        return footerView;
    }

    private View.OnClickListener exchangeListener=new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            startActivity(new Intent(MyRedEnvelopesListActivity.this,ExchangeEnvelopesActivity.class));

        }

    };

    @Override
    protected boolean onAddToCart() {
        return false;
    }

    @Override
    public void loadData(boolean isRefresh) {
        // isRefresh is stored on the base field before the request starts; nextPage uses it to
        // choose the page number.
        this.isRefresh = isRefresh;
        getUserService().fetchData(nextPage(isRefresh), 10,
                responseListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_footer:
                // 去历史红包列表
                startActivity(new Intent(this, HistoryRedEnvelopesListActivity.class));
                break;
        }
    }

    @Override
    public void onDataLoaded() {
        // A null item list is treated like an empty one, so the empty label shows in both cases.
        if (redEnvelopeAdapter.getItems() != null && redEnvelopeAdapter.getItems().size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        RedEnvelopeListEntity red = (RedEnvelopeListEntity) redEnvelopeAdapter.getItemAt(position);
        // Only envelopes tied to a store (storeID > 0) navigate anywhere; the id is passed as a
        // string under "put_key".
        if(red.storeID>0){
            Intent intent = new Intent(this, ShopDetailActivity.class);
            intent.putExtra("put_key", String.valueOf(red.storeID));
            startActivity(intent);
        }

    }
}
