/*
 * Shows a shopping list of chosen bids, grouped by store, that arrives in the
 * "extra_beanUserPurchaseInfo" extra as a store-to-bid map. The map is the source of truth: the
 * plus and minus buttons edit quantities in it, and refreshBeans flattens it into the list the
 * RecyclerView adapter shows. run() is posted on mainHandler after each change and recomputes
 * totals and button state. Submit turns the map into per-store product lists for
 * OrderConfirmActivity. Going back returns the edited map with result code 40.
 */
package com.teldefen.app.purchase;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.teldefen.R;
import com.teldefen.adapter.NewBidUserAdapter;
import com.teldefen.adapter.bean.NewBidUserAdapterBean;
import com.teldefen.adapter.bean.PutExtra_NewBidUserAdapterbean;
import com.bellatro.android.util.NumberUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import main.com.bellatro.order_lib.activity.shopping_cart.OrderConfirmActivity;
import main.com.bellatro.order_lib.adapter.bean.ShoppingCartProductBean;
import main.com.bellatro.order_lib.event.RangeEvent;

public class ShopTempListActivity extends AbstractBaseActivity implements View.OnClickListener, Runnable {
    private NewBidUserAdapter adapter;
    /**
     * The flattened view of map, held by the adapter by reference, so it is cleared and refilled
     * rather than replaced.
     */
    private List<NewBidUserAdapterBean> beans = new ArrayList<NewBidUserAdapterBean>();
    PutExtra_NewBidUserAdapterbean purchaseInfo;
    /**
     * Outer key is the store id, inner key is the bid id (as the purchase detail's adapter keys its
     * picks). Both are read back from the bean tag in onClick.
     */
    Map<Integer, Map<Integer, NewBidUserAdapterBean>> map;

    @ViewInject(R.id.mRecyclerView)
    RecyclerView mRecyclerView;

    @ViewInject(R.id.txt_shop_number)
    TextView shopNumber;

    @ViewInject(R.id.txt_count_money)
    TextView countMoney;

    @ViewInject(R.id.btn_submit)
    Button submit;

    @ViewInject(R.id.txt_empty)
    TextView txtEmpty;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.shop_temp_list_act);
        super.onCreate(savedInstanceState);

        getDialogHelper().titleView.setText("购物单");
        getDialogHelper().setLeftClickListener(this);

        //接收传过来的数据
        purchaseInfo = (PutExtra_NewBidUserAdapterbean) getIntent().getSerializableExtra("extra_beanUserPurchaseInfo");
        map = purchaseInfo.map;

        //将mapstore转换成一个集合列表
        refreshBeans(map);

        // Fills in totals and the empty state once the layout is built; the activity itself is the
        // posted Runnable.
        mainHandler.post(this);

        //设置适配器
        adapter = new NewBidUserAdapter(this, beans);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(adapter);

        // Both quantity buttons report to onClick, which tells them apart by id and reads the bean
        // from the view tag.
        adapter.setUpClickListener(this);
        adapter.setMinClickListener(this);

        submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:

                //请求进入结算页面
                HashMap<Long, ArrayList<ShoppingCartProductBean>> store = new HashMap<Long, ArrayList<ShoppingCartProductBean>>();
                // Each outer store entry becomes one list. Every product in it maps its storeId to
                // that same list, so the result holds one list per store.
                for (int i : map.keySet()) {
                    ArrayList<ShoppingCartProductBean> beans = new ArrayList<>();
                    for (int b : map.get(i).keySet()) {
                        // The title appends the car model in brackets; for example, group A and
                        // model B give "A[B]". The bid id fills two arguments and the unit is
                        // fixed to "件".
                        ShoppingCartProductBean product = new ShoppingCartProductBean(
                                map.get(i).get(b).userBean.storeId,
                                map.get(i).get(b).userBean.storeTitle,
                                map.get(i).get(b).userBidId,
                                map.get(i).get(b).userBidId,
                                map.get(i).get(b).pic,
                                map.get(i).get(b).cateGoryGroup + "[" + purchaseInfo.carModelName + "]",
                                map.get(i).get(b).price,
                                "件",
                                map.get(i).get(b).categoryNumebr,
                                map.get(i).get(b).originalPrice,
                                map.get(i).get(b).bidDesc,
                                map.get(i).get(b).businessBidTag,
                                map.get(i).get(b).userBean.isCashTag,
                                0,
                                0,
                                0);
                        beans.add(product);
                        store.put(product.storeId, beans);
                    }
                }

                Intent intent = new Intent(ShopTempListActivity.this, OrderConfirmActivity.class);
                intent.putExtra("extra_hashMapStoreProduct", store);
                // Request code 50 is the one onActivityResult checks.
                startActivityForResult(intent, 50);

                break;
            //返回上一页
            case R.id.nav_left_text:
                onBackPressed();
                break;
            case R.id.img_min:
                NewBidUserAdapterBean min = (NewBidUserAdapterBean) v.getTag();
                // Acts only while the bid is still in the map. A count that reaches zero removes
                // the bid, and a store left empty is removed too, so the rebuild and the totals no
                // longer include it.
                if (map.get(min.userBean.storeId).get((int) min.userBidId) != null) {
                    getPhotoHelper().showLoading();
                    map.get(min.userBean.storeId).get((int) min.userBidId).categoryNumebr--;
                    if (map.get(min.userBean.storeId).get((int) min.userBidId).categoryNumebr <= 0) {
                        map.get(min.userBean.storeId).remove(Integer.valueOf((int) min.userBidId));
                        if (map.get(min.userBean.storeId).size() <= 0) {
                            map.remove((Integer) min.userBean.storeId);
                        }
                    }
                    refreshBeans(map);
                    mainHandler.post(this);
                }
                break;
            case R.id.img_up:
                NewBidUserAdapterBean up = (NewBidUserAdapterBean) v.getTag();
                if (map.get(up.userBean.storeId).get((int) up.userBidId) != null) {
                    getPhotoHelper().showLoading();
                    map.get(up.userBean.storeId).get((int) up.userBidId).categoryNumebr++;
                    mainHandler.post(this);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the confirm page reports need_refresh, the flag is passed up with result code 50
        // and this page closes as well.
        if (requestCode == 50 && data != null && data.getBooleanExtra("need_refresh", false)) {
            Intent intent = new Intent();
            intent.putExtra("need_refresh", true);
            setResult(50, intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Puts the edited map back on purchaseInfo, so the caller receives the changed quantities
        // along with result code 40.
        purchaseInfo.map = map;
        Intent intent = new Intent();
        intent.putExtra("extra_beanUserPurchaseInfo", purchaseInfo);
        setResult(40, intent);
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (purchaseInfo.map != null) {
            purchaseInfo.map.clear();
        }
        if (purchaseInfo != null) {
            purchaseInfo = null;
        }
    }

    /**
     * Closes the page when a RangeEvent with end 0 or 1 arrives; null events and other values are
     * ignored.
     */
    public void onEventMainThread(RangeEvent event) {
        if (event != null) {
            if (event.end == 1 || event.end == 0) {
                finish();
            }
        }
    }


    /**
     * 传入一个map的集合，并转化成bean的集合
     *
     * @param map 总的购物车集合
     */
    private void refreshBeans(Map<Integer, Map<Integer, NewBidUserAdapterBean>> map) {
        if (beans != null) {
            beans.clear();
        }
        // Tracks the store key of the previous bid, starting at 0. A bid whose store key differs
        // from it gets bidlistType 0, and the rest get 1. Example: stores 5 then 8 with two bids
        // each give 0, 1, 0, 1.
        int keykey = 0;
        for (int i : map.keySet()) {
            for (int p : map.get(i).keySet()) {
                if (keykey != i) {
                    map.get(i).get(p).bidlistType = 0;
                } else {
                    map.get(i).get(p).bidlistType = 1;
                }
                beans.add(map.get(i).get(p));
                keykey = i;
            }
        }
    }

    @Override
    public void run() {
        // The quantity is summed as a double and shown as an int; the money total is the sum of
        // quantity times price. Example: 2 at 15.5 plus 1 at 10 gives 3 items and 41.0.
        double number = 0;
        double countmoney = 0;
        for (int id : map.keySet()) {
            for (int s : map.get(id).keySet()) {
                number += map.get(id).get(s).categoryNumebr;
                double price = map.get(id).get(s).price;
                countmoney += map.get(id).get(s).categoryNumebr * price;
            }
        }
        //商铺数据有变化，重新整合成listBeans集合
        refreshBeans(map);


        countMoney.setText(NumberUtils.toThousandSymbolStringWithZero(countmoney));
        shopNumber.setText(String.valueOf((int) number));
        adapter.notifyDataSetChanged();

        //如果物品个数为0，则置灰该按钮
        if (number > 0) {
            submit.setAlpha(1f);
        } else {
            submit.setAlpha(0.5f);
        }
        // With nothing left to buy, submit is disabled and shown half transparent.
        submit.setEnabled(number > 0);
        if (beans.size() == 0) {
            txtEmpty.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            txtEmpty.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
        // Ends the loading indicator shown by the quantity buttons.
        getPhotoHelper().dismissLoading();

    }
}
