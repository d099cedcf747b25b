/*
 * Shows one bid's details: images in a banner, supply type, accessory status, price with unit,
 * brand, model, and the bidder's contact card with a dial button. onCreate reads the bid ID, an
 * optional phone number and a view type from the intent, binds the views, then calls
 * requestBidDetail. The response is parsed into bidDetail in the callback. updateViewsTask is then
 * posted to mainHandler to fill the views from it, so the views are touched only inside that
 * runnable.
 */
package com.teldefen.app.purchase;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teldefen.R;
import com.teldefen.adapter.bean.NewBidUserAdapterBean;
import com.teldefen.adapter.bean.NewUserBean;
import com.teldefen.image.BannerView;
import com.teldefen.image.ImageHelper;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.NumberUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.service.ProxyCallback;
import com.bellatro.client.android.service.RequestCallback;

/**
 * 信息详情<br/>
 */
public class BidProductDetailActivity extends AbstractBaseActivity {
    private long bidId;
    private String phone;
    private ViewGroup brandLayout;
    private ViewGroup modelLayout;
    private SimpleDraweeView avatarView;
    private TextView nameText;
    private TextView storeNameText;
    private TextView addressText;
    private TextView priceText;
    private TextView telText;
    private TextView brandText;
    private TextView titleText;
    private TextView typeText;
    private TextView statusText;
    private View lineView;
    private ViewGroup dialButton;
    private NewBidUserAdapterBean bidDetail;
    private int viewType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.bid_product_detail);
        super.onCreate(savedInstanceState);
        // A missing ID arrives as 0 and a missing view type as -1; only view type 0 changes the
        // layout, by hiding the price.
        bidId = getIntent().getLongExtra("extra_longUserBidId", 0);
        phone = getIntent().getStringExtra("extra_stringUserPhone");
        viewType = getIntent().getIntExtra("extra_viewType",-1);

        // The BannerView is kept as lifecycleHelper, which updateViewsTask later feeds the picture
        // list.
        lifecycleHelper = new BannerView(this, findViewById(R.id.gallery_layout));

        typeText = (TextView)findViewById(R.id.text_type);
        statusText = (TextView)findViewById(R.id.text_status);
        priceText = (TextView)findViewById(R.id.text_price);
        brandLayout = (ViewGroup)findViewById(R.id.view_brand);
        modelLayout = (ViewGroup)findViewById(R.id.view_model);
        brandText = (TextView)findViewById(R.id.txt_brand);
        titleText = (TextView)findViewById(R.id.text_title);
        lineView = findViewById(R.id.view_line);
        avatarView = (SimpleDraweeView) findViewById(R.id.image);
        nameText = (TextView)findViewById(R.id.text_name);
        storeNameText = (TextView)findViewById(R.id.text_store_name);
        addressText = (TextView)findViewById(R.id.text_address);
        telText = (TextView)findViewById(R.id.text_tel);
        dialButton = (ViewGroup)findViewById(R.id.button_dial);

        findViewById(R.id.image_back).setOnClickListener(getDialogHelper().finishListener);
        requestBidDetail();
    }



    public void requestBidDetail() {
        getPhotoHelper().showLoading();
        getUserService().removeItem(bidId, new ProxyCallback() {
            @Override
            public void onFinish(Object responseObject, RequestCallback.ResponseData responseData) {
                handleResponse((ImApiResponse) responseObject, responseData);
            }

            @Override
            public void onError(Exception ex) {
                getPhotoHelper().handleError(ex);
            }

            public void handleResponse(ImApiResponse response, RequestCallback.ResponseData callback) {
                getPhotoHelper().dismissLoading();
                // bidDetail is replaced only when the call succeeds with a non-empty data object.
                // A failed reload after an earlier success leaves the old bidDetail set, so the
                // views are redrawn from it and no error tip appears.
                if (response.isSuccess() && JSONUtils.isNotEmpty(response.dataObject)) {
                    bidDetail = new NewBidUserAdapterBean(response.dataObject);
                }

                if (bidDetail != null) {
                    mainHandler.post(updateViewsTask);
                } else {
                    getPhotoHelper().showErrorTipsRes(response, R.string.text_load_failure);
                }
            }
        });
    }

    Runnable updateViewsTask = new Runnable() {
        @Override
        public void run() {
            if (bidDetail != null) {
                NewUserBean userBean = bidDetail.userBean;

                lifecycleHelper.setImages(bidDetail.pictures);

                // Supply types other than 0 and 1 leave the type text as the layout set it.
                if(bidDetail.supplyType == 0) { // 0：现货 1：预定
                    typeText.setText(R.string.text_product_xianhuo);
                } else if(bidDetail.supplyType == 1){
                    typeText.setText(R.string.text_product_yuding);
                }

                // 附件类型为-1时不显示
                if(bidDetail.accessoryType == -1){
                    statusText.setVisibility(View.GONE);
                    lineView.setVisibility(View.GONE);
                } else {
                    statusText.setText(bidDetail.getTypeName());
                    statusText.setVisibility(View.VISIBLE);
                }

                // Builds the price text by placing the thousands-separated price inside the price
                // string resource. It then appends "/" and the unit when a unit is set, so a unit
                // of "kg" ends the text in "/kg".
                StringBuilder sb = new StringBuilder().append(getString(R.string.text_demand_detail_price, NumberUtils
                        .toThousandSymbolStringWithZero(bidDetail.price)));
                if (StringUtils.isNotEmpty(bidDetail.unit)) {
                    sb.append("/").append(bidDetail.unit);
                }
                priceText.setText(sb);
                // The price row is hidden when the price is zero or less; view type 0 hides it
                // again at the end, whatever the price.
                priceText.setVisibility(bidDetail.price > 0 ? View.VISIBLE : View.GONE);

                if(StringUtils.isNotEmpty(bidDetail.brandName)){
                    brandText.setText(bidDetail.brandName);
                    brandLayout.setVisibility(View.VISIBLE);
                } else {
                    brandLayout.setVisibility(View.GONE);
                }

                if(StringUtils.isNotEmpty(bidDetail.productModel)){
                    titleText.setText(bidDetail.productModel);
                    modelLayout.setVisibility(View.VISIBLE);
                } else {
                    modelLayout.setVisibility(View.GONE);
                }

                // With neither brand nor model, the whole quoted-info block and its divider line
                // are hidden, not just the two rows.
                if(StringUtils.isEmpty(bidDetail.brandName) && StringUtils.isEmpty(bidDetail.productModel)){
                    findViewById(R.id.include_quoted_info_line).setVisibility(View.GONE);
                    findViewById(R.id.view_quoted_info).setVisibility(View.GONE);
                }

                ImageHelper.loadImage(avatarView,userBean.avatar);
                nameText.setText(userBean.name);
                telText.setText(userBean.userAccount);
                storeNameText.setText(userBean.storeTitle);
                addressText.setText(userBean.getAddressInfo());

                // The phone extra takes priority as the dial target. The bidder's account is used
                // only when the extra is empty, and with both empty the button stays hidden. The
                // chosen number is stored under tag_tel for the shared dial listener.
                dialButton.setVisibility(View.GONE);
                if (StringUtils.isNotEmpty(phone)) {
                    dialButton.setVisibility(View.VISIBLE);
                    dialButton.setTag(R.id.tag_tel, phone);
                    dialButton.setOnClickListener(getPhotoHelper().dialClickListener);
                }else if (StringUtils.isNotEmpty(userBean.userAccount)) {
                    dialButton.setVisibility(View.VISIBLE);
                    dialButton.setTag(R.id.tag_tel, userBean.userAccount);
                    dialButton.setOnClickListener(getPhotoHelper().dialClickListener);
                    }
                // Checked last so it overrides the price visibility set above.
                if(viewType == 0){
                    priceText.setVisibility(View.GONE);
                }
            }
        }
    };

}
