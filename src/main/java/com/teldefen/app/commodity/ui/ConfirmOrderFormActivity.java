/*
 * Shows a single commodity with its quantity and total price, lets the user pick a delivery
 * address, and submits the order. On creation it reads the commodity and count from the intent and
 * fills the commodity section. It then loads the user's addresses with an OrderFormCallback of
 * type 0, which selects the first address and refreshes the address section through handler.
 * Tapping the address area opens OrderRecepientListActivity, and its result replaces the chosen
 * address. Once an address exists, the confirm button sends the recipient ID, the total and
 * buildOrderJson's output with a type 1 callback, which opens PreBuyResultActivity and finishes
 * this activity.
 */
package com.teldefen.app.commodity.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldefen.R;
import com.teldefen.app.address.model.AddressModel;
import com.teldefen.app.commodity.model.CommodityModel;
import com.teldefen.app.commodity.model.ResultModel;
import com.teldefen.image.ImageHelper;
import com.teldefen.util.ToastUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.app.OrderRecepientListActivity;
import com.bellatro.client.android.entity.constant.CityAreaConstant;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.service.ProxyCallback;
import com.bellatro.client.android.service.RequestCallback;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmOrderFormActivity extends AbstractBaseActivity implements View.OnClickListener {

    private TextView consigneeTv;
    private TextView addressTv;
    private SimpleDraweeView commodityImage;
    private TextView commodityNameTv;
    private TextView commodityCountTv;
    private TextView commodityPriceTv;
    private TextView totalCountTv;
    private TextView totalPriceTv;
    private TextView bottomPriceTv;
    private FrameLayout addressLayout;
    private TextView chooseAddressTv;
    private LinearLayout addressContent;
    private Button confirmBtn;
    private Context context;
    /**
     * Stays null until the address list loads with at least one entry or the user picks one.
     * Confirm is refused while it is null.
     */
    private AddressModel address;
    private CommodityModel commodity;
    /**
     * Read from "commodity_count" and defaults to 0, which gives a total of 0.00.
     */
    private int commodityCount;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_order_form);
        context = this;
        commodity = (CommodityModel) getIntent().getSerializableExtra("commodity_model");
        commodityCount = getIntent().getIntExtra("commodity_count", 0);
        // Views are bound before the address request starts, so the views that refreshAddress
        // writes to already exist when its result arrives.
        onAddToCart();
        // OrderFormCallback dismisses this indicator on either a result or an error.
        getPhotoHelper().showLoading();
        getUserService().publishData(new OrderFormCallback(0));
    }

    private void onAddToCart() {
        getDialogHelper().titleView.setText(R.string.text_confirm_from);
        getDialogHelper().showBackButton();
        addressLayout = (FrameLayout) findViewById(R.id.address_ll);
        consigneeTv = (TextView) findViewById(R.id.consignee_tv);
        addressTv = (TextView) findViewById(R.id.address_tv);
        chooseAddressTv = (TextView) findViewById(R.id.please_choose_address_tv);
        commodityNameTv = (TextView) findViewById(R.id.commodity_name_tv);
        commodityPriceTv = (TextView) findViewById(R.id.commodity_price_tv);
        commodityCountTv = (TextView) findViewById(R.id.commodity_count_tv);
        totalCountTv = (TextView) findViewById(R.id.commodity_all_count_tv);
        totalPriceTv = (TextView) findViewById(R.id.commodity_all_price_tv);
        bottomPriceTv = (TextView) findViewById(R.id.commodity_all_price_bottom_tv);
        commodityImage = (SimpleDraweeView) findViewById(R.id.commodity_iv);
        confirmBtn = (Button) findViewById(R.id.confirm_btn);
        addressContent = (LinearLayout) findViewById(R.id.addr_content);

        confirmBtn.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
        chooseAddressTv.setOnClickListener(this);

        refreshCommodity();
    }

    @SuppressLint("SetTextI18n")
    private void refreshAddress() {
        // With no address, the prompt to choose one is shown in place of the address block.
        if (address == null) {
            chooseAddressTv.setVisibility(View.VISIBLE);
            addressContent.setVisibility(View.GONE);
        } else {
            chooseAddressTv.setVisibility(View.GONE);
            addressContent.setVisibility(View.VISIBLE);
            consigneeTv.setText(address.getName() + " " + address.getMobile());
            // The address line joins the province, city and area names looked up from the area ID
            // with the detailed address.
            addressTv.setText(CityAreaConstant.getShowProvinceCityAreaNameInfo(address.getAreaID())
                    + " " + address.getDetailAdd());
        }
    }


    @SuppressLint("SetTextI18n")
    private void refreshCommodity() {

        if (commodity != null) {
            commodityNameTv.setText(commodity.getProductName());
            commodityPriceTv.setText("¥" + commodity.getPrice());
            commodityCountTv.setText("x" + commodityCount);
            // The total is the unit price times the count, formatted with two decimals. Example:
            // price 12.5 and count 3 give 37.5, shown as ¥37.50. The price goes through its string
            // form so that it parses as a float.
            String price = "##0.00";
            DecimalFormat df = new DecimalFormat(price);
            price = df.format(Float.parseFloat(String.valueOf(commodity.getPrice())) * commodityCount);
            totalPriceTv.setText("¥" + price);
            bottomPriceTv.setText("¥" + price);
            // The quantity summary fills the format string's placeholder with the count.
            totalCountTv.setText(String.format(getResources().getString(R.string.text_commodity_all_count), (commodityCount)));
            ImageHelper.loadImage(commodityImage, commodity.getPicture());
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.confirm_btn:
                // The amount sent is the same unit price times count that is shown on screen, but
                // as an unrounded float.
                if (checkAddressSelected()) {
                    float amount;
                    getUserService().requestData(address.getRecepientID(),
                            amount = Float.parseFloat(String.valueOf(commodity.getPrice())) * commodityCount,
                            buildOrderJson(), new OrderFormCallback(1));
                }
                break;
            case R.id.address_ll:
            case R.id.please_choose_address_tv:
                // Request code 0 is not checked in onActivityResult, so any OK result is taken as
                // an address.
                Intent intent = new Intent(context, OrderRecepientListActivity.class);
                startActivityForResult(intent, 0);
                break;
        }
    }

    private String buildOrderJson() {
        // Produces a one-element array, for example
        // [{"productID":7,"quantity":3,"storeID":2,"unitPrice":12.5}]. If a put throws, the object
        // is not added and "[]" is returned.
        JSONArray orderArrays = new JSONArray();
        try {
            JSONObject orderJson = new JSONObject();
            orderJson.put("productID", commodity.getProductID());
            orderJson.put("quantity", commodityCount);
            orderJson.put("storeID", commodity.getStoreID());
            orderJson.put("unitPrice", commodity.getPrice());
            orderArrays.put(orderJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return orderArrays.toString();
    }

    private boolean checkAddressSelected() {
        if (address == null) {
            ToastUtil.showToast(context, R.string.toast_choose_address);
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling the picker leaves the current address unchanged. An OK result needs an
        // "address" extra that holds an AddressModel.
        if (resultCode == RESULT_OK) {
            address = (AddressModel) data.getSerializableExtra("address");
            refreshAddress();
        }
    }

    /**
     * type 0 loads the recipient addresses, type 1 handles the submitted order.
     */
    private class OrderFormCallback extends ProxyCallback {

        /**
         * Set at construction and never changed afterwards. Values other than 0 and 1 reach only
         * the dismissLoading call.
         */
        private int type;

        @Override
        public void onFinish(Object result, RequestCallback.ResponseData resData) throws UnsupportedEncodingException, JSONException {
            onResult((ImApiResponse) result, resData);
        }

        public OrderFormCallback(int i) {
            super();
            type = i;
        }


        public void onResult(ImApiResponse result, RequestCallback.ResponseData resData) throws UnsupportedEncodingException, JSONException {
            // ProxyCallback's own finish handling runs first, and then the branch for this type.
            super.onFinish(result, resData);
            switch (type) {
                case 0:
                    if (result.isSuccess()) {
                        List<AddressModel> addrsList = (List) new Gson().fromJson(result.dataArray.toString(), new TypeToken<List<AddressModel>>() {
                        }.getType());
                        // Only the first returned address is taken. An empty list leaves address
                        // null, so the prompt stays visible.
                        if (addrsList != null && addrsList.size() > 0) {
                            address = addrsList.get(0);
                        }
                        // The refresh goes through handler, so the address views are updated from
                        // its looper's queue, even when the list was empty.
                        handler.obtainMessage().sendToTarget();
                    }
                    break;
                case 1:
                    if (result.isSuccess()) {
                        // The returned object is parsed into a ResultModel and handed over under
                        // the "result" key that PreBuyResultActivity reads.
                        ResultModel resultModel = new Gson().fromJson(result.dataObject.toString(), ResultModel.class);
                        Intent intent = new Intent(context, PreBuyResultActivity.class);
                        intent.putExtra("result", resultModel);
                        startActivity(intent);
                        finish();
                    }
                    break;
            }
            // Runs for both types and for unsuccessful results, so the indicator shown in onCreate
            // is cleared once the address load ends.
            getPhotoHelper().dismissLoading();

        }

        @Override
        public void onError(Exception e) {
            // Errors fall back to ProxyCallback's handling and still clear the loading indicator.
            super.onError(e);
            getPhotoHelper().dismissLoading();
        }
    }

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the activity, which is the thread where onCreate runs.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            refreshAddress();
        }
    };
}
