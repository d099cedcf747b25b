/*
 * Shows one of the user's own purchase orders and lets them act on it. onPurchaseLoaded flattens
 * the loaded bean's supplier bids, sales reps and feedback entries into one row list for
 * purchaseDetailAdapter. It then keeps only those earlier selections in the inherited bidsByGroup
 * map whose bids still exist in the new data. purchaseBean2 holds the last non-null loaded bean;
 * the release, re-publish and order-building handlers read it, so they depend on a load having
 * finished first. Request code 40 brings back an edited selection and 50 may ask for a reload. A
 * FinishActivity event can close the page, and a RangeEvent clears the selection and reloads.
 */
package com.teldefen.app.purchase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.teldefen.R;
import com.teldefen.adapter.bean.FinishActivity;
import com.teldefen.adapter.bean.NewBidUserAdapterBean;
import com.teldefen.adapter.bean.NewPurchaseAdapterBean;
import com.teldefen.adapter.bean.PutExtra_NewBidUserAdapterbean;
import com.teldefen.app.release.ReleaseDemandNewActivity;
import com.teldefen.entity.SaveActivity;
import com.teldefen.presenter.PurchaseDetail_ForMyPurchase_Presenter;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.service.RequestCallback;
import com.bellatro.client.android.service.ProxyCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import main.com.bellatro.order_lib.activity.shopping_cart.OrderConfirmActivity;
import main.com.bellatro.order_lib.adapter.bean.ShoppingCartProductBean;
import main.com.bellatro.order_lib.event.RangeEvent;

/**
 * 我的采购---采购单详情
 */
public class PurchaseDetail_ForMyPurchase_Activity extends PurchaseDetail_ForMyPurchase_Presenter {


    /**
     * Flat row list handed to purchaseDetailAdapter and rebuilt from scratch on every load. It holds section
     * rows, their bids and marker rows in display order.
     */
    List<NewBidUserAdapterBean> bidItems = new ArrayList<NewBidUserAdapterBean>();

    /**
     * Set only in onPurchaseLoaded when the bean is non-null, and never reset, so it keeps the
     * last good bean across failed or empty reloads.
     */
    private NewPurchaseAdapterBean purchaseBean2;

    @Override
    protected void initContent(Bundle savedInstanceState) {
        SaveActivity.getInstance().saveTempActivitys(PurchaseDetail_ForMyPurchase_Activity.this);
        // The extra defaults to false, so the release-success dialog appears only when the
        // starting intent sets need_dialog to true.
        boolean bln = getIntent().getBooleanExtra("need_dialog", false);
        if (bln) {
            this.getPhotoHelper().createReleaseSuccessDialog(null).show();
        }
    }

    /**
     * bln is passed through unchanged to onLoadSuccess, which runs even when purchaseBean is null;
     * in that case the adapter and the selection are left as they were.
     */
    @Override
    protected void onPurchaseLoaded(NewPurchaseAdapterBean purchaseBean, boolean bln){
        if (purchaseBean != null) {
            purchaseBean2 = purchaseBean;
            // The adapter and bidItems are both emptied first, so a reload replaces the rows
            // instead of appending duplicates.
            purchaseDetailAdapter.clearItems();
            //采购单列表
            bidItems.clear();
            //商家报价
            if(purchaseBean.userBidSupplierList != null && purchaseBean.userBidSupplierList.size() > 0){
                // Only the first row of each section gets needHeader, marking where that section
                // starts in the flat list.
                purchaseBean.userBidSupplierList.get(0).needHeader = true;
                for (int i = 0; i < purchaseBean.userBidSupplierList.size(); i++) {
                    bidItems.add(purchaseBean.userBidSupplierList.get(i));
                    if(purchaseBean.userBidSupplierList.get(i).userBidNewTypeList != null && purchaseBean.userBidSupplierList.get(i).userBidNewTypeList.size() > 0){
                        for (int j = 0; j < purchaseBean.userBidSupplierList.get(i).userBidNewTypeList.size(); j++) {
                            // Each bid row is given its supplier's userBean; the cart conversion
                            // in onClick later reads userBean.storeId, storeTitle and isCashTag
                            // straight from the selected bid.
                            purchaseBean.userBidSupplierList.get(i).userBidNewTypeList.get(j).userBean = purchaseBean.userBidSupplierList.get(i).userBean;
                            bidItems.add(purchaseBean.userBidSupplierList.get(i).userBidNewTypeList.get(j));
                        }
                    }
                    // For a supplier with isCoreSupplierTag 1, one extra row is appended after its
                    // bids: a fresh bean with only userId and bidType -99 set.
                    if(purchaseBean.userBidSupplierList.get(i).isCoreSupplierTag == 1){
                        NewBidUserAdapterBean adapterBean = new NewBidUserAdapterBean();
                        adapterBean.userId = purchaseBean.userBidSupplierList.get(i).userId;
                        adapterBean.bidType = -99;
                        bidItems.add(adapterBean);
                    }
                }
            }
            //销售代表
            if(purchaseBean.sellerList != null && purchaseBean.sellerList.size() > 0){
                purchaseBean.sellerList.get(0).needHeader = true;
                // Sales reps are added as they come, with no nested rows.
                bidItems.addAll(purchaseBean.sellerList);
            }
            //反馈用户采购条目列表
            if(purchaseBean.backUserPurchaseTypeList != null && purchaseBean.backUserPurchaseTypeList.size() > 0){
                purchaseBean.backUserPurchaseTypeList.get(0).needHeader = true;
                // Feedback rows are added depth-first. For example, type A holding bid b1 (with
                // types t1, t2) and bid b2 gives the rows A, b1, t1, t2, b2.
                for (int i = 0; i < purchaseBean.backUserPurchaseTypeList.size(); i++) {
                    bidItems.add(purchaseBean.backUserPurchaseTypeList.get(i));
                    if(purchaseBean.backUserPurchaseTypeList.get(i).backUserBidNewList != null && purchaseBean.backUserPurchaseTypeList.get(i).backUserBidNewList.size() > 0){
                        for (int j = 0; j < purchaseBean.backUserPurchaseTypeList.get(i).backUserBidNewList.size(); j++) {
                            bidItems.add(purchaseBean.backUserPurchaseTypeList.get(i).backUserBidNewList.get(j));
                            if(purchaseBean.backUserPurchaseTypeList.get(i).backUserBidNewList.get(j).backUserBidNewTypeList != null && purchaseBean.backUserPurchaseTypeList.get(i).backUserBidNewList.get(j).backUserBidNewTypeList.size() > 0){
                                bidItems.addAll(purchaseBean.backUserPurchaseTypeList.get(i).backUserBidNewList.get(j).backUserBidNewTypeList);
                            }
                        }
                    }
                }
            }

            // The adapter gets the whole list in one call, after every section has been built.
            purchaseDetailAdapter.addAll(bidItems);

            //对于已经选购的报价
            Map<Integer, Map<Integer, NewBidUserAdapterBean>> temMap = new HashMap<Integer, Map<Integer, NewBidUserAdapterBean>>(16);
            // Nothing is re-matched when there is no earlier selection, such as on first load or
            // after a RangeEvent has cleared it.
            if(bidsByGroup != null && bidsByGroup.size() > 0){
                //取出集合中存在的报价
                for (int i = 0; purchaseBean.userBidSupplierList != null && i < purchaseBean.userBidSupplierList.size(); i++) {
                    // Suppliers without a bid list are skipped; the loop condition above already
                    // guards a null supplier list.
                    if(purchaseBean.userBidSupplierList.get(i).userBidNewTypeList == null){
                        continue;
                    }
                    for (int j = 0; j < purchaseBean.userBidSupplierList.get(i).userBidNewTypeList.size(); j++) {
                        for (int x : bidsByGroup.keySet()) {
                            for (int y : bidsByGroup.get(x).keySet()) {
                                if(purchaseBean.userBidSupplierList.get(i).userBidNewTypeList.get(j).userBidId == bidsByGroup.get(x).get(y).userBidId){
                                    //如果与之前的id相同，则赋值给临时的键值对
                                    NewBidUserAdapterBean bidUserAdapterBean = purchaseBean.userBidSupplierList.get(i).userBidNewTypeList.get(j);
                                    bidUserAdapterBean.categoryNumebr = bidsByGroup.get(x).get(y).categoryNumebr;
                                    if(temMap.get(x) == null){
                                        Map<Integer, NewBidUserAdapterBean> map2 = new HashMap<Integer, NewBidUserAdapterBean>(16);
                                        map2.put(y, bidUserAdapterBean);
                                        temMap.put(x, map2);
                                    }else{
                                        temMap.get(x).put(y,bidUserAdapterBean);
                                    }
                                }
                            }
                        }
                    }
                }
                //拷贝临时集合存在的对象
                bidsByGroup.clear();
                // Clearing and refilling keeps the same map object instead of assigning temMap, so
                // any other holder of that reference sees the filtered selection.
                bidsByGroup.putAll(temMap);
                //显示对应报价
                updateTotals(bidsByGroup);
            }
        }
        // Called outside the null check, so the base class always learns that the load finished.
        onLoadSuccess(bln, true);
    }



    /**
     * 重新发布
     */
    public void updateRelease(View view){
        //判断状态
        purchaseBean2.isAgainRelease = false;
        // isAgainRelease is cleared on every call, before the status check, which sets this path
        // apart from releaseAgain. Only status 0 makes the request; any other status does nothing
        // more.
        if(purchaseBean2.status == 0){
            getPhotoHelper().showLoading();
            // The editor opens only after this request succeeds, and it receives purchaseBean2
            // under the same extra key that releaseAgain uses.
            getUserService().requestData(purchaseBean2.groupNo, -1, new ProxyCallback<ImApiResponse>() {
                @Override
                public void onFinish(ImApiResponse o, RequestCallback.ResponseData routine) {
                    // onFinish hands the response to onResponse, so the loading indicator is
                    // dismissed before either the success or the failure branch runs.
                    onResponse(o, routine);
                }

                public void onResponse(ImApiResponse resp, RequestCallback.ResponseData routine) {
                    getPhotoHelper().dismissLoading();
                    if(resp.isSuccess()){
                        Intent intent = new Intent(PurchaseDetail_ForMyPurchase_Activity.this, ReleaseDemandNewActivity.class);
                        intent.putExtra("extra_beanUserPurchaseInfo",purchaseBean2);
                        startActivityFromBottom(intent);
                    }else{
                        getPhotoHelper().showErrorTipsRes(resp, R.string.text_my_purchase_fail);
                    }
                }
                @Override
                public void onError(Exception e) {
                    getPhotoHelper().handleError(e);
                }
            });
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up changes made in the editor or order screens started
        // from here.
        refreshDelayed();
    }

    public void updateFound(View view){
        openMainTab(1);
    }

    public void releaseAgain(View view){
        // Unlike updateRelease, this opens the editor straight away with isAgainRelease set to
        // true and makes no server request.
        purchaseBean2.isAgainRelease = true;
        Intent intent = new Intent(PurchaseDetail_ForMyPurchase_Activity.this, ReleaseDemandNewActivity.class);
        intent.putExtra("extra_beanUserPurchaseInfo", purchaseBean2);
        startActivityFromBottom(intent);
    }

    @Override
    protected View createEmptyView() {
        return super.createEmptyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each group x becomes its own product list, filed in storeProductMap under the
            // storeId of that group's bids. The put is repeated for every bid but always stores
            // the same list object.
            case R.id.btn_submit:
                //购买的报价，转换成购物车数据，进入订单确认页面
                if(bidsByGroup != null && bidsByGroup.size() > 0){
                    HashMap<Long, List<ShoppingCartProductBean>> storeProductMap = new HashMap<Long,List<ShoppingCartProductBean>>();
                    for (int x : bidsByGroup.keySet()) {
                        List<ShoppingCartProductBean> shoppingCartProductBeanList = new ArrayList<ShoppingCartProductBean>();
                        //同一个商铺下的报价
                        for (int y : bidsByGroup.get(x).keySet()) {
                            // The title joins the group name and the car model in brackets, e.g.
                            // "Brakes" and "M3" give "Brakes[M3]"; the unit is always "件".
                            ShoppingCartProductBean shoppingCartProductBean = new ShoppingCartProductBean(
                                    bidsByGroup.get(x).get(y).userBean.storeId,
                                    bidsByGroup.get(x).get(y).userBean.storeTitle,
                                    0L,
                                    bidsByGroup.get(x).get(y).userBidId,
                                    bidsByGroup.get(x).get(y).pic,
                                    bidsByGroup.get(x).get(y).cateGoryGroup + "["+purchaseBean2.carModelName+"]",//组名称+车型
                                    bidsByGroup.get(x).get(y).price,
                                    "件",
                                    bidsByGroup.get(x).get(y).categoryNumebr,
                                    bidsByGroup.get(x).get(y).originalPrice,
                                    bidsByGroup.get(x).get(y).bidDesc,
                                    bidsByGroup.get(x).get(y).businessBidTag,
                                    bidsByGroup.get(x).get(y).userBean.isCashTag,
                                    0,
                                    0,
                                    0);
                            shoppingCartProductBeanList.add(shoppingCartProductBean);
                            storeProductMap.put(shoppingCartProductBean.storeId, shoppingCartProductBeanList);
                        }
                    }
                    Intent intent = new Intent(PurchaseDetail_ForMyPurchase_Activity.this, OrderConfirmActivity.class);
                    intent.putExtra("extra_hashMapStoreProduct", storeProductMap);
                    // The result for request code 50 is handled in onActivityResult, which reloads
                    // when the order screen returns need_refresh.
                    startActivityForResult(intent, 50);
                }
                break;
            case R.id.btn_update:
            case R.id.button2:
                //重发采购单
                updateRelease(v);
                break;
            case R.id.btn_found:
            case R.id.btn_found2:
                //跳转到 发现
                updateFound(v);
                break;
            case R.id.btn_releases:
            case R.id.btn_release_again:
                //再次发布
                releaseAgain(v);
                break;
            case R.id.layout_to_shop:
                //去已选商品列表页面
                if(bidsByGroup != null && bidsByGroup.size() > 0){
                    PutExtra_NewBidUserAdapterbean newPurchaseAdapterBean = new PutExtra_NewBidUserAdapterbean();
                    // The selected-items page gets the live selection map and the order titles;
                    // its result comes back under request code 40.
                    newPurchaseAdapterBean.map = bidsByGroup;
                    newPurchaseAdapterBean.productTitle = purchaseBean2.productTitle;
                    newPurchaseAdapterBean.carModelName = purchaseBean2.carModelName;
                    Intent intent = new Intent(PurchaseDetail_ForMyPurchase_Activity.this, ShopTempListActivity.class);
                    intent.putExtra("extra_beanUserPurchaseInfo", newPurchaseAdapterBean);
                    startActivityForResult(intent, 40);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //带回数据，刷新界面
        if(requestCode == 40 && data != null){
            // The edited selection is read back under the same extra key that was used to send it.
            PutExtra_NewBidUserAdapterbean putExtra_newBidUserAdapterbean = (PutExtra_NewBidUserAdapterbean)data.getSerializableExtra("extra_beanUserPurchaseInfo");
            if(putExtra_newBidUserAdapterbean != null && putExtra_newBidUserAdapterbean.map != null){
                final PutExtra_NewBidUserAdapterbean extra = putExtra_newBidUserAdapterbean;
                // The update is posted to mainHandler, so it runs in a later main-thread message.
                // bidsByGroup is reassigned to the returned map, unlike the in-place refill done
                // in onPurchaseLoaded.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        bidsByGroup = extra.map;
                        purchaseDetailAdapter.setSelectedBids(extra.map);
                        purchaseDetailAdapter.notifyDataSetChanged();
                        updateTotals(extra.map);
                    }
                });
            }
        }else if(requestCode == 50 && data != null){
            // need_refresh defaults to false, so a result without it leaves the page as it is.
            boolean needRefresh = data.getBooleanExtra("need_refresh",false);
            if(needRefresh){
                refreshDelayed();
            }
        }
    }

    /**
     * 关闭此页面
     */
    public void onEventMainThread(FinishActivity finishActivity) {
        // Only an event whose needFinish is true closes the page.
        if(finishActivity != null && finishActivity.needFinish){
            finish();
        }
    }

    /**
     * 清空已选报价并刷新
     */
    public void onEventMainThread(RangeEvent event){
        // Only end values 0 and 1 act. The selection is cleared before the reload, so the next
        // onPurchaseLoaded finds it empty and skips re-matching.
        if(event != null && (event.end == 1 || event.end == 0)){
            if(bidsByGroup != null){
                bidsByGroup.clear();
            }
            refreshDelayed();
        }
    }

    @Override
    protected Activity getActivity() {
        return super.getActivity();
    }
}
