/*
 * Shows one purchase request and the bids on it in a list, for the request's owner. onCreate reads
 * the purchase id from the intent, builds a header and an adapter, then hands off to the subclass
 * through initContent. loadData fetches the purchase and, on the main handler, resets totals if no
 * bids are selected, sets which header buttons show for the purchase status, fills the header
 * text, calls the subclass hook onPurchaseLoaded and redraws the list. Each change in selected
 * bids comes from the adapter listener into updateTotals, which recomputes the bottom bar and the
 * red-packet tip. changeStatus sends a status change for the purchase group and refreshes on
 * success.
 */
package com.teldefen.presenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.im.android.eventbus.EventBus;

import com.teldefen.R;
import com.teldefen.adapter.PurchaseDetailAdapter;
import com.teldefen.adapter.bean.NewBidUserAdapterBean;
import com.teldefen.adapter.bean.NewPurchaseAdapterBean;
import com.teldefen.adapter.bean.TempBean;
import com.teldefen.app.commodity.model.CommodityModel;
import com.teldefen.app.purchase.PurchaseDetail_ForMyPurchase_Activity;
import com.teldefen.popup2.CommodityPreBuyPopup;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.NumberUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.app.ProductDetailActivity;
import com.bellatro.client.android.entity.constant.CityAreaConstant;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.service.ProxyCallback;
import com.bellatro.client.android.service.RequestCallback.ResponseData;

import java.util.Map;

public abstract class PurchaseDetail_ForMyPurchase_Presenter extends AbstractListActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    public static String EXTRA_PURCHASE_ID = "extra_beanUserPurchaseid";
    protected Context context;
    protected View headerView;
    protected LinearLayout purchaseInfoLayout;
    protected TextView carModelText;//车型
    protected TextView areaText;//区域
    protected FrameLayout updateLayout;
    protected FrameLayout foundLayout;
    protected FrameLayout releaseAgainLayout;
    protected Button releasesButton;
    protected Button found2Button,secondaryButton;
    protected TextView addressText;
    protected PurchaseDetailAdapter purchaseDetailAdapter;

    protected TextView countMoneyText;
    protected TextView shopNumberText;
    protected FrameLayout tipView;
    protected TextView tipText;
    private LinearLayout shopLayout;
    protected Button submitButton;
    protected ImageView shopCarImage;
    protected TextView moneyTagText;

    private String closeFlag;
    protected String purchaseId;
    protected NewPurchaseAdapterBean purchaseBean;
    protected final int emptyStatus = -1;
    protected final int activeStatus = 1;
    /**
     * Selected bids as last reported by the adapter, keyed by the adapter's outer and inner
     * indices; updateTotals replaces it wholesale, and loadData treats null or empty as nothing
     * selected.
     */
    protected Map<Integer, Map<Integer, NewBidUserAdapterBean>> bidsByGroup;
    /**
     * Running totals rebuilt from zero on each updateTotals call; the count is kept as a double
     * but shown cast to int.
     */
    double totalCount = 0;
    double totalMoney = 0;

    /**
     * Given to the adapter in onCreate; every selection change passes the whole selection map, not
     * just the changed bid.
     */
    private PurchaseDetailAdapter.BidSelectionListener bidChangeListener = new PurchaseDetailAdapter.BidSelectionListener() {
        @Override
        public void onBidSelectionChanged(Map<Integer, Map<Integer, NewBidUserAdapterBean>> bids) {
            updateTotals(bids);
        }
    };

    /**
     * Work is posted to mainHandler so the text and visibility changes run there. Example: bids of
     * 12.5 x 2 and 30 x 1 give a count of 3 and money of 12.5*2 + 30*1 = 55.
     */
    protected void updateTotals(final Map<Integer, Map<Integer, NewBidUserAdapterBean>> bids) {
        mainHandler.post(new Runnable() {
            @SuppressLint("SetTextI18n")
            @Override
            public void run() {
                PurchaseDetail_ForMyPurchase_Presenter.this.bidsByGroup = bids;
                totalCount = 0;
                totalMoney = 0;
                for (int i : bids.keySet()) {
                    for (int j : bids.get(i).keySet()) {
                        totalCount += bids.get(i).get(j).categoryNumebr;
                        totalMoney += bids.get(i).get(j).price * bids.get(i).get(j).categoryNumebr;
                    }
                }
                countMoneyText.setText(NumberUtils.toThousandString(totalMoney));
                shopNumberText.setText(String.valueOf((int) totalCount));
                if (totalCount > 0) {
                    // The remaining amount is formatted with DECIMAL_FORMAT and parsed back, so it
                    // is compared at that format's precision. Example: minCriticalMoney 100 and
                    // totalMoney 55 leave 45 > 0, so the tip shows and asks for 45 more.
                    if (purchaseBean == null || Double.valueOf(NumberUtils.DECIMAL_FORMAT.format(purchaseBean.minCriticalMoney - totalMoney)) <= 0) {
                        tipView.setVisibility(View.GONE);
                    } else {
                        tipView.setVisibility(View.VISIBLE);
                        tipText.setText("已有" + NumberUtils.DECIMAL_FORMAT.format(purchaseBean.myRedPackageMoney) +
                                "元红包，再购买" + NumberUtils.DECIMAL_FORMAT.format(purchaseBean.minCriticalMoney - totalMoney) + "元可用");
                    }
                    // Alpha only dims the button when nothing is selected; its click listener
                    // stays set either way.
                    submitButton.setAlpha(1.0f);
                    countMoneyText.setVisibility(View.VISIBLE);
                    moneyTagText.setVisibility(View.VISIBLE);
                } else {
                    tipView.setVisibility(View.GONE);//提示信息
                    submitButton.setAlpha(0.5f);
                    countMoneyText.setVisibility(View.INVISIBLE);
                    moneyTagText.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Expects the clicked view's tag to hold a NewBidUserAdapterBean. The pre-buy popup opens,
     * with 1 as its third argument, when the bid has no product, a product id of 0 or less, or
     * product status 1; any other product status shows the closed toast instead.
     */
    private View.OnClickListener addToCartClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CommodityModel commodity = new CommodityModel();
            NewBidUserAdapterBean bean = (NewBidUserAdapterBean) v.getTag();
            if (bean.product == null || bean.product.getProductID() <= 0 || bean.product.getStatus() == 1) {
                fillCommodity(bean, commodity);
                CommodityPreBuyPopup popup = new CommodityPreBuyPopup(PurchaseDetail_ForMyPurchase_Presenter.this, commodity, 1, null);
                popup.show();
            } else {
                getPhotoHelper().showToast(R.string.already_close_content);
            }
        }
    };

    /**
     * Two paths: a bid linked to a product (non-null, id not 0) copies the product's own fields;
     * otherwise the commodity is built from the bid itself, using the bid id as product id, the
     * bidder's store, and the purchase title as name. The second path needs purchaseBean and
     * bean.userBean to be non-null.
     */
    private void fillCommodity(NewBidUserAdapterBean bean, CommodityModel commodity) {
        if (bean.product != null && bean.product.getProductID() != 0) {
            commodity.setProductID(bean.product.getProductID());
            commodity.setProductName(bean.product.getProductName());
            commodity.setPrice(bean.product.getPrice() + "");
            commodity.setStatus(bean.product.getStatus());
            commodity.setPicture(bean.product.getPicture());
            commodity.setStock(bean.product.getStock());
            commodity.setStoreID(bean.product.getStoreID());
            commodity.setStoreTitle(bean.product.getStoreTitle());
            commodity.setOriginalPrice(bean.originalPrice);
        } else {
            commodity.setProductID(bean.userBidId);
            commodity.setUserBidID(bean.userBidId);
            commodity.setPrice(bean.price + "");
            commodity.setStoreID(bean.userBean.storeId);
            // A bidder with no store title falls back to the bidder's name.
            commodity.setStoreTitle(StringUtils.isEmpty(bean.userBean.storeTitle) ? bean.userBean.name : bean.userBean.storeTitle);
            commodity.setProductName(purchaseBean.productTitle);
            commodity.setUnit("件");
            commodity.setOriginalPrice(bean.originalPrice);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate runs, so the base class's onCreate already sees
        // this layout's views.
        setContentView(R.layout.purchase_detail_listview_formypurchase);
        super.onCreate(savedInstanceState);
        context = this;
        getDialogHelper().showBackButton();
        getDialogHelper().titleView.setText(R.string.purchase_detail);
        purchaseId = getIntent().getStringExtra(PurchaseDetail_ForMyPurchase_Activity.EXTRA_PURCHASE_ID);
        closeFlag = getIntent().getStringExtra("colse");
        // Header views are looked up from headerView, while findViews looks up the bottom bar from
        // the activity layout.
        headerView = inflateHeader();
        findViews();
        // The header is added before setAdapter because older Android versions reject
        // addHeaderView once an adapter is set. It also shifts item positions by one, which
        // onItemClick undoes.
        getListView().addHeaderView(headerView);
        getListView().setOnItemClickListener(this);
        purchaseDetailAdapter = new PurchaseDetailAdapter(this, getListView());
        purchaseDetailAdapter.setListener(bidChangeListener);
        setAdapter(purchaseDetailAdapter);
        // Called last so the subclass sees every view, the adapter and purchaseId already set.
        initContent(savedInstanceState);
    }

    private void findViews() {
        shopNumberText = (TextView) findViewById(R.id.txt_shop_number);
        countMoneyText = (TextView) findViewById(R.id.txt_count_money);
        shopLayout = (LinearLayout) findViewById(R.id.layout_to_shop);
        submitButton = (Button) findViewById(R.id.btn_submit);
        shopCarImage = (ImageView) findViewById(R.id.img_shop_car);
        moneyTagText = (TextView) findViewById(R.id.txt_money_tag);
        tipView = (FrameLayout) findViewById(R.id.tip_view);//提示信息
        tipText =  (TextView) findViewById(R.id.tip_txt);
        submitButton.setOnClickListener(this);
        shopLayout.setOnClickListener(this);
    }

    @SuppressLint("SetTextI18n")
    private void bindPurchase(NewPurchaseAdapterBean beanUserPurchase) {
        carModelText.setText(beanUserPurchase.carModelName + "");
        areaText.setText(CityAreaConstant.getShowProvinceCityAreaNameInfo(beanUserPurchase.areaID));
        addressText.setText(beanUserPurchase.categoryNames);
        updateLayout.setOnClickListener(this);
        foundLayout.setOnClickListener(this);
        releaseAgainLayout.setOnClickListener(this);
        found2Button.setOnClickListener(this);
        releasesButton.setOnClickListener(this);
        secondaryButton.setOnClickListener(this);

    }

    protected abstract void initContent(Bundle savedInstanceState);

    /** 回到首页并显示第 tabIndex 个标签 */
    protected void openMainTab(int tabIndex) {
        Intent intent = new Intent(this, com.teldefen.MainActivity.class);
        intent.putExtra("extra_tabbarIndex", tabIndex);
        // CLEAR_TOP finishes any activities above an existing MainActivity in the task instead of
        // stacking a new one on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Inflated with a null parent; it also assigns headerView itself, and onCreate assigns the
     * same value again from the return.
     */
    protected View inflateHeader() {
        headerView = LayoutInflater.from(this).inflate(R.layout.mypurchasedetail_header, null);
        purchaseInfoLayout = (LinearLayout) headerView.findViewById(R.id.view_purchase_detail_info);
        carModelText = (TextView) headerView.findViewById(R.id.text_name);
        areaText = (TextView) headerView.findViewById(R.id.text_quantity);

        updateLayout = (FrameLayout) headerView.findViewById(R.id.btn_update);
        foundLayout = (FrameLayout) headerView.findViewById(R.id.btn_found);
        addressText = (TextView) headerView.findViewById(R.id.addr_content_item);
        releasesButton = (Button)headerView.findViewById(R.id.btn_releases);
        releaseAgainLayout = (FrameLayout)headerView.findViewById(R.id.btn_release_again);
        found2Button = (Button) headerView.findViewById(R.id.btn_found2);
        secondaryButton = (Button)headerView.findViewById(R.id.button2);
        return headerView;
    }

    @Override
    public void loadData(final boolean refresh) {
        // Nothing is requested when purchaseId is empty; a non-numeric id makes Integer.parseInt
        // throw NumberFormatException.
        if (!StringUtils.isEmpty(purchaseId)) {
            getPhotoHelper().showLoading();
            getUserService().getData(Integer.parseInt(purchaseId), new ProxyCallback<ImApiResponse>() {
                @Override
                public void onFinish(ImApiResponse imApiResponse, ResponseData responseData) {
                    handleResult(imApiResponse, responseData);
                }

                @Override
                public void onError(Exception exception) {
                    getPhotoHelper().handleError(exception);
                    onLoadError(exception);
                }

                public void handleResult(ImApiResponse imApiResponse, ResponseData responseData) {
                    getPhotoHelper().dismissLoading();
                    // purchaseBean is replaced only on success with non-empty data; after a failed
                    // call an earlier bean, if any, is bound again.
                    if (imApiResponse.isSuccess()) {
                        if (JSONUtils.isNotEmpty(imApiResponse.dataObject)) {
                            purchaseBean = new NewPurchaseAdapterBean(PurchaseDetail_ForMyPurchase_Presenter.this, imApiResponse.dataObject);
                        }
                    }
                    if (purchaseBean != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Only clears totals when nothing is selected; otherwise the
                                // totals from the last updateTotals call are kept and just
                                // reflected in visibility.
                                if (bidsByGroup == null || bidsByGroup.size() <= 0) {
                                    totalMoney = 0.0d;
                                    totalCount = 0.0d;
                                    shopNumberText.setText("0");
                                    tipView.setVisibility(View.GONE);
                                }
                                countMoneyText.setVisibility(totalCount <= 0 ? View.INVISIBLE : View.VISIBLE);
                                moneyTagText.setVisibility(totalCount <= 0 ? View.INVISIBLE : View.VISIBLE);
                                // Buttons and header are set before the subclass hook, and the
                                // list is redrawn last so the hook's changes show.
                                updateButtons(purchaseBean);
                                bindPurchase(purchaseBean);
                                onPurchaseLoaded(purchaseBean,refresh);
                                purchaseDetailAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            });

        }
    }

    protected abstract void onPurchaseLoaded(NewPurchaseAdapterBean purchase, boolean refresh);

    /**
     * Needs purchaseBean already loaded, since its groupNo names the purchase. On success the list
     * refreshes after a delay, and status 1 also switches the header to the released layout
     * through refreshRunnable.
     */
    protected void changeStatus(final int status) {
        getPhotoHelper().showLoading();
        getUserService().requestData(purchaseBean.groupNo, status, new ProxyCallback<ImApiResponse>() {
            @Override
            public void onFinish(ImApiResponse imApiResponse, ResponseData responseData) {
                handleResult(imApiResponse, responseData);
            }

            public void handleResult(ImApiResponse imApiResponse, ResponseData responseData) {
                getPhotoHelper().dismissLoading();
                if (imApiResponse.isSuccess()) {
                    refreshDelayed();
                    if (status == 1) {
                        mainHandler.post(refreshRunnable);
                    }
                } else {
                    getPhotoHelper().showErrorTipsRes(imApiResponse, R.string.text_my_purchase_fail);
                }
            }

            @Override
            public void onError(Exception exception) {
                getPhotoHelper().handleError(exception);
            }
        });

    }

    /**
     * Maps purchase status to header buttons: -2 shows only update, -1 and 1 show only
     * release-again, 0 shows update and found; any other status leaves visibility unchanged.
     */
    private void updateButtons(NewPurchaseAdapterBean pd) {
        switch (pd.status) {
            case -2:
                hideViews(foundLayout, releaseAgainLayout);
                showViews(updateLayout);
                break;
            case -1:
                hideViews(foundLayout, updateLayout);
                showViews(releaseAgainLayout);
                break;
            case 0:
                hideViews(releaseAgainLayout);
                showViews(updateLayout, foundLayout);
                break;
            case 1:
                hideViews(updateLayout, foundLayout);
                showViews(releaseAgainLayout);
                break;
            default:
                break;
        }
    }

    /**
     * Posts a TempBean marked for refresh on the default EventBus for other subscribers, shows the
     * released layout, and sets the cached status to 1 so later updateButtons calls match.
     */
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            TempBean bean = new TempBean();
            bean.isrefresh = true;
            EventBus.getDefault().post(bean);
            showViews(releaseAgainLayout);
            hideViews(updateLayout, foundLayout);
            purchaseBean.status = 1;
        }
    };

    private void showViews(View... views) {
        for (View v : views) {
            v.setVisibility(View.VISIBLE);
        }
    }

    private void hideViews(View... views) {
        for (View v : views) {
            v.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean onAddToCart() {
        return false;
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Subtracts one for the header row the list holds at position 0.
        NewBidUserAdapterBean bean = purchaseDetailAdapter.getBidBean(position - 1);
        // Bids with status -3 show a banned toast; other bids open product detail only when they
        // link a product with a non-empty name.
        if (bean.status == -3) {
            getPhotoHelper().showToast("该报价已封禁");
        } else if (bean.product != null && !TextUtils.isEmpty(bean.product.getProductName())) {
            // Falls back to 0 if the product id cannot be read as an int.
            int productId = NumberUtils.getInt(bean.product.getProductID(), 0);
            Intent intent = new Intent(this, ProductDetailActivity.class);
            intent.putExtra("extra_productId", productId);
            intent.putExtra("is_from", 2);
            startActivity(intent);
        }
    }
}
