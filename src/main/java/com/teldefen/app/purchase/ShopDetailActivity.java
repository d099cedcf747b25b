/*
 * Shows one shop's details in a header above a grid of its products. onCreate builds the header,
 * hidden at first, and the footer, and attaches both to the grid. It then reads the store id from
 * the put_key extra and starts the detail request. onShopDetail binds the reply on mainHandler and
 * fades the header in. Products come through loadProducts into onProductList, which appends them
 * to the adapter, and a toggle in the header expands or collapses the category text.
 */
package com.teldefen.app.purchase;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldefen.R;
import com.teldefen.adapter.ProductGridAdapter;
import com.teldefen.adapter.bean.ProductListBeans;
import com.teldefen.adapter.bean.ShopDetailBean;
import com.teldefen.presenter.ShopDetailPresenter;
import com.teldefen.util.AppUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.app.ProductDetailActivity;
import com.bellatro.client.android.entity.constant.CityAreaConstant;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 店铺详情
 * */
public class ShopDetailActivity extends ShopDetailPresenter implements View.OnClickListener, AdapterView.OnItemClickListener,
        ShopDetailPresenter.DataCallback {
    @ViewInject(R.id.button_send_message)
    private View sendMessageButton;
    @ViewInject(R.id.view_bottom)
    private View bottomBar;

    protected View headerView;
    protected View footerView;
    protected TextView shopNameText;
    protected TextView addressText;
    protected TextView telText;
    protected TextView allCategoriesText;
    protected TextView openCategoryText;
    protected SimpleDraweeView picture1;
    protected SimpleDraweeView picture2;
    protected SimpleDraweeView picture3;
    protected SimpleDraweeView picture4;
    protected LinearLayout categoryLayout;
    protected LinearLayout collapsedCategoryLayout;
    protected View callButton;
    /**
     * Read from the put_key extra in onCreate; it is the only shop identifier passed to
     * loadShopDetail and loadProducts.
     */
    protected String storeId;
    protected ProductGridAdapter productAdapter;

    /**
     * Tracks the category toggle; false until the first tap expands the category block.
     */
    private boolean categoryExpanded = false;

    @Override
    public void loadData(boolean refresh) {
        // A refresh requests nothing and just ends the load; product pages are fetched only on the
        // non-refresh path, for storeId.
        if (refresh) {
            finishLoad(true, false);
        } else {
            loadProducts(false, storeId, this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.shop_detail_act);
        super.onCreate(savedInstanceState);
        getDialogHelper().titleView.setText(getResources().getString(R.string.text_store_detail));
        getDialogHelper().showBackButton();
        
        productAdapter = new ProductGridAdapter(this,getGridView());
        // createHeaderView assigns every header field, so openCategoryText and the other header
        // views can be used only after this line.
        getGridView().addHeaderView(createHeaderView(this));
        getGridView().addFooterView(createFooterView(this));
        getGridView().setOnItemClickListener(this);
        setAdapter(productAdapter);

        storeId = getIntent().getStringExtra("put_key");
        callButton = findViewById(R.id.btn_open_tel);
        openCategoryText.setOnClickListener(this);
        // The call button stays hidden until bindShopDetail finds a contact number.
        if (callButton != null) {
            callButton.setVisibility(View.GONE);
        }
        if (sendMessageButton != null) {
            sendMessageButton.setVisibility(View.GONE);
        }
        loadShopDetail(storeId, this);
        refreshDelayed();
        getUserService().loadData(4, null);
    }

    private View createHeaderView(Context context) {
        headerView = LayoutInflater.from(context).inflate(R.layout.shop_detail_header, null);
        shopNameText = (TextView) headerView.findViewById(R.id.text_shop_name);
        addressText = (TextView) headerView.findViewById(R.id.text_address);
        telText = (TextView) headerView.findViewById(R.id.txt_tel_phone);
        allCategoriesText = (TextView) headerView.findViewById(R.id.txt_all_category);
        openCategoryText = (TextView) headerView.findViewById(R.id.txt_open_category);
        picture1 = (SimpleDraweeView) headerView.findViewById(R.id.shop_detail_image1);
        picture2 = (SimpleDraweeView) headerView.findViewById(R.id.shop_detail_image2);
        picture3 = (SimpleDraweeView) headerView.findViewById(R.id.shop_detail_image3);
        picture4 = (SimpleDraweeView) headerView.findViewById(R.id.shop_detail_image4);
        categoryLayout = (LinearLayout) headerView.findViewById(R.id.layout_category);
        collapsedCategoryLayout = (LinearLayout) headerView.findViewById(R.id.layout_category_gone);
        // Kept hidden until the first bound detail reveals it with a fade-in, so an empty header
        // never shows.
        headerView.setVisibility(View.GONE);
        return headerView;
    }

    private View createFooterView(Context context) {
        footerView = LayoutInflater.from(context).inflate(R.layout.shop_detail_footer, null);
        return footerView;
    }

    @SuppressLint("SetTextI18n")
    private void bindShopDetail(final ShopDetailBean shopDetail) {
        // A reply without data changes nothing and leaves the header hidden if it was never shown.
        if (shopDetail.getData() != null) {
            shopNameText.setText(shopDetail.getData().getStoreTitle());
            addressText.setText(CityAreaConstant.getShowProvinceCityAreaNameInfo(shopDetail.getData().getAreaID()) + shopDetail.getData().getAddress());

            // Category titles are joined with a separator after every title but the last. Titles
            // A, B, C give A、B、C, and an empty list gives an empty string, which hides the
            // collapsed category row.
            String temp = "";
            for (int i = 0; i < shopDetail.getData().getStoreCategorys().size(); i++) {
                if (i != shopDetail.getData().getStoreCategorys().size() - 1) {
                    temp += shopDetail.getData().getStoreCategorys().get(i).getCategoryTitle() + "、";
                } else {
                    temp += shopDetail.getData().getStoreCategorys().get(i).getCategoryTitle();
                }
            }
            if (StringUtils.isNotEmpty(temp)) {
                allCategoriesText.setText(temp);
            } else {
                collapsedCategoryLayout.setVisibility(View.GONE);
            }
            // Text of 120 characters or fewer, empty included, gets full height and loses the
            // expand toggle; longer text keeps the height the layout gives it. The change is
            // posted, so it runs after the current message finishes.
            if (temp.length() <= 120) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        categoryLayout.setLayoutParams(
                                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        openCategoryText.setVisibility(View.GONE);
                    }
                });
            }
            // Only the first contact is shown and dialled.
            if (shopDetail.getData().getStoreContacts().size() > 0) {
                telText.setText(shopDetail.getData().getStoreContacts().get(0));
                callButton.setOnClickListener(this);
            } else {
                callButton.setVisibility(View.GONE);
                telText.setVisibility(View.GONE);
            }
            // Sets the button's visibility again from the same test, so it ends visible whenever a
            // contact exists, undoing the hide done in onCreate.
            callButton.setVisibility(shopDetail.getData().getStoreContacts().size() > 0 ? View.VISIBLE : View.GONE);
            // Slot n, counting from zero, shows picture n only when the list holds more than n
            // entries. A null list hides all four slots, and entries past the fourth are ignored.
            if (shopDetail.getData().getPictures() != null && shopDetail.getData().getPictures().size() > 0) {
                loadImage(picture1, shopDetail.getData().getPictures().get(0).getUrl());
            } else {
                picture1.setVisibility(View.GONE);
            }
            if (shopDetail.getData().getPictures() != null && shopDetail.getData().getPictures().size() > 1) {
                loadImage(picture2, shopDetail.getData().getPictures().get(1).getUrl());
            } else {
                picture2.setVisibility(View.GONE);
            }
            if (shopDetail.getData().getPictures() != null && shopDetail.getData().getPictures().size() > 2) {
                loadImage(picture3, shopDetail.getData().getPictures().get(2).getUrl());
            } else {
                picture3.setVisibility(View.GONE);
            }
            if (shopDetail.getData().getPictures() != null && shopDetail.getData().getPictures().size() > 3) {
                loadImage(picture4, shopDetail.getData().getPictures().get(3).getUrl());
            } else {
                picture4.setVisibility(View.GONE);
            }
            if (sendMessageButton != null) {
                long userID = shopDetail.getData().getUserID();
                // Owner ids 0 and -1, and the current user's own id, leave the button as onCreate
                // left it.
                if (userID != 0 && userID != -1 && userID != getUserInfo().getUid()) {
                    // The owner id is stored under tag_user_uid for the shared
                    // sendMessageClickListener.
                    sendMessageButton.setTag(R.id.tag_user_uid, userID);
                    sendMessageButton.setOnClickListener(getChatHelper().sendMessageClickListener);
                    sendMessageButton.setVisibility(View.VISIBLE);
                }
            }
            // The bottom bar is hidden on the user's own shop.
            bottomBar.setVisibility(shopDetail.getData().getUserID() == getUserInfo().getUid() ? View.GONE : View.VISIBLE);

            // Only the first successful bind animates; later binds find the header already
            // visible.
            if (headerView != null && headerView.getVisibility() != View.VISIBLE) {
                headerView.setVisibility(View.VISIBLE);
                headerView.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
            }
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_open_tel:
            // Dials whatever text the phone field shows, which is the first contact once the
            // detail is bound.
            getPhotoHelper().dialPhone(telText.getText() + "");
            break;
        case R.id.txt_open_category:
            if (!categoryExpanded) {
                // Expanding lets the category block wrap its full text.
                categoryLayout.setLayoutParams(
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                // The adapter is notified so the grid lays out again around the header's new
                // height.
                productAdapter.notifyDataSetChanged();
                openCategoryText.setText(getResources().getString(R.string.text_close_category));
                categoryExpanded = true;
            } else {
                // Collapsing fixes the block at 70dp, converted to pixels for the current screen
                // density.
                categoryLayout.setLayoutParams(
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) AppUtils.dpToPx(getResources(), 70.0F)));
                productAdapter.notifyDataSetChanged();
                openCategoryText.setText(getResources().getString(R.string.text_open_category));
                categoryExpanded = false;
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onShopDetail(final ShopDetailBean shopDetail) {
        // Binding is posted to mainHandler so all view changes run on that handler's thread,
        // whichever thread delivered the reply.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                bindShopDetail(shopDetail);
                productAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onProductList(ProductListBeans beans) {
        productAdapter.addProducts(beans.list);
        // An empty page passes true as the second flag of finishLoad.
        finishLoad(false, beans.list.size() == 0);
    }

    @Override
    protected boolean onAddToCart() {
        return true;
    }

    @Override
    protected boolean supportsLoadMore() {
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions outside the product list do nothing. The grid already leaves out the header.
        if (position >= 0 && position < productAdapter.getProducts().size()) {
            ProductListBeans item = productAdapter.getProducts().get(position);
            if (item != null) {
                Intent intent = new Intent();
                intent.setClass(this, ProductDetailActivity.class);
                intent.putExtra("extra_productId", item.productID);
                intent.putExtra("is_from", 3);
                startActivity(intent);
            }
        }
    }
}
