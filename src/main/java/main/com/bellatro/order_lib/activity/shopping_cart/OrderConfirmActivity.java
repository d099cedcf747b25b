/*
 * Shows an order-confirmation screen for cart products grouped by store, and turns the user's
 * choices into an order request. onCreate reads the product map from the intent and calls
 * loadCartInfo; when that request completes, renderStores builds one section per store plus a
 * shared red-envelope and logistics row, then loadRecipients fills the address block, which in
 * turn starts loadLogistics for the recipient's area. Several pieces of state are shared by all of
 * these steps: the running totals, the per-bean pay_type, the logistics ids and canUseRedEnvelope.
 * The store rendering and the pay-type popups change them, and the red-envelope result and the
 * submit path read them. On submit, the memos are copied into the beans, logistics is checked, the
 * JSON from onAddToCart is sent through exchangeData, and only a successful response opens the
 * PayPopupWindow in submitOrder.
 */
package main.com.bellatro.order_lib.activity.shopping_cart;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldefen.R;
import com.teldefen.adapter.bean.RedEnvelopeListEntity;
import com.teldefen.app.me.UseRedEnvelopesListActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.NumberUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.app.OrderRecepientListActivity;
import com.bellatro.client.android.dialog.CommonDialog;
import com.bellatro.client.android.entity.constant.CityAreaConstant;
import com.bellatro.client.android.jmessage.chat.app.MessageListActivity;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.keyboard.ActivityHelper;
import com.bellatro.client.android.service.ProxyCallback;
import com.bellatro.client.android.service.RequestCallback.ResponseData;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map.Entry;

import main.com.bellatro.order_lib.adapter.bean.RecepientAdapterBean;
import main.com.bellatro.order_lib.adapter.bean.ShoppingCartProductBean;
import main.com.bellatro.order_lib.event.IndexEvent;
import main.com.bellatro.order_lib.event.RecipientEvent;
import main.com.bellatro.order_lib.image.ImageViews;
import main.com.bellatro.order_lib.popup.PayPopupWindow;
import main.com.bellatro.order_lib.popup.QuotePopupWindow;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单确认
 */
public class OrderConfirmActivity extends AbstractBaseActivity {

    /**
     * 订单信息
     */
    private HashMap<Long, ArrayList<ShoppingCartProductBean>> storeProductMap = new HashMap<Long, ArrayList<ShoppingCartProductBean>>();
    //递送方式
    private int defaultLogisticsId, logisticsId;
    /**
     * Filled either from the first loaded recipient or from a RecipientEvent. Choosing logistics
     * and submitting both refuse to go on while it is null, and its areaID is what loadLogistics
     * and the logistics screen receive.
     */
    private RecepientAdapterBean selectedRecipient;
    /**
     * This row's views, along with logisticText, otherLogisticText and redNumberText, are not
     * looked up in onCreate. They come from the red_card_cell row that renderStores inflates after
     * the store sections, so they stay null until that row has been added.
     */
    private LinearLayout logisticCellLayout;
    private LinearLayout otherLogisticLayout;
    private TextView otherLogisticText;
    private TextView logisticText, tipsText;
    private TextView nameTelText, addressText, totalBottomText, redNumberText;
    private ViewGroup storeContainer;
    /**
     * Starts as the sum of quantity × productPrice over every bean, added up by renderStores. The
     * pay-type popup handlers later replace it with a recomputed total. Envelope money is
     * subtracted from it only when it is displayed or passed to submitOrder.
     */
    private double totalPrice;
    private Button okButton;
    private boolean isFromChat;
    /**
     * A failed submit response with this result code shows a dialog and closes the screen with a
     * refresh result, instead of only showing a toast.
     */
    private final int specialErrorCode = 300004;
    private boolean isFromShoppingCart = false;
    private RedEnvelopeListEntity selectedRedEnvelope;
    private int redEnvelopeCount;
    /**
     * A copy of totalPrice taken once at the end of renderStores. It is the amount sent when
     * asking for the usable envelope count, and the USE_PRICE passed to the envelope list.
     */
    private double submitPrice;
    private LinearLayout redCellLayout;
    private boolean isSubmitting = false;
    private QuotePopupWindow payTypeDialog;
    /**
     * Turned off by any bean whose isYwBjTag is 0 and by any bean set to cash on delivery.
     * Choosing online payment turns it on again, but then rechecks every store, so one blocking
     * bean anywhere keeps envelopes off.
     */
    private boolean canUseRedEnvelope = true;// 是否可用红包
    private PayPopupWindow orderRequest;
    /**
     * Each input carries its store id under R.id.tag_id. On submit, that tag is used to copy the
     * typed memo into every bean of the same store.
     */
    private ArrayList<EditText> storeMemoInputs = new ArrayList<EditText>();
    private ArrayList<RecepientAdapterBean> recipientList = new ArrayList<RecepientAdapterBean>();//收货人列表
    private String defaultLogisticsName;//物流名称
    /**
     * Set only when the first request in loadCartInfo succeeds and its isHdfk value equals 1.
     * renderStores reads it to decide whether a store's pay row can switch to cash on delivery.
     */
    boolean isCashOnDelivery;

    /**
     * The edit icon is hidden in onCreate, so the whole address row opens the recipient list. The
     * chosen recipient comes back as a RecipientEvent, not as an activity result.
     */
    private OnClickListener addressClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(OrderConfirmActivity.this, OrderRecepientListActivity.class);
            startActivity(intent);
        }
    };

    private OnClickListener redEnvelopeClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Request code 30 is matched in onActivityResult. The current envelope is passed along
            // so the list can show it as selected.
            Intent intent = new Intent(OrderConfirmActivity.this, UseRedEnvelopesListActivity.class);
            if (selectedRedEnvelope != null) {
                intent.putExtra("from_entity", selectedRedEnvelope);
            }
            // When envelopes are disabled, a price of "0" is sent in place of submitPrice.
            intent.putExtra("USE_PRICE", canUseRedEnvelope ? String.valueOf(submitPrice) : "0");
            startActivityForResult(intent, 30);
        }
    };

    private OnClickListener logisticsClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The logistics list depends on the delivery area, so a recipient must be chosen
            // first. The result comes back under request code 236.
            if (selectedRecipient != null) {
                Intent intent = new Intent(OrderConfirmActivity.this, SelectLogisticsActivity.class);
                intent.putExtra("area_id", selectedRecipient.areaID);
                startActivityForResult(intent, 236);
            } else {
                getPhotoHelper().showToast(R.string.text_order_please_input_receiver_info);
            }
        }
    };

    /**
     * 获取线上支付信息json字符串
     */
    public String onAddToCart() {
        // Builds one JSON object per bean across all store lists and returns the array as a
        // string, which is the payload of exchangeData on submit. If a JSONException occurs, param
        // is never reassigned and the empty string is returned. Example: one store with a bean
        // having productId 15, userBidId 0, price 9.5 and quantity 2 gives
        // [{"remark":…,"productID":15,"qPrice":9.5,"quantity":2,"storeID":…,…}].
        String param = "";
        try {
            JSONArray jsonArray = new JSONArray();
            for (Entry<Long, ArrayList<ShoppingCartProductBean>> entry : storeProductMap.entrySet()) {
                ArrayList<ShoppingCartProductBean> mList = entry.getValue();
                for (ShoppingCartProductBean bean : mList) {
                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("remark", bean.storeMemo);
                    // A bid id takes precedence over the product id. If both are 0 or less,
                    // neither key is written.
                    if (bean.userBidId > 0L) {
                        jsonObj.put("userBidID", bean.userBidId);
                    } else if (bean.productId > 0L) {
                        jsonObj.put("productID", bean.productId);
                    }
                    jsonObj.put("qPrice", bean.productPrice);
                    jsonObj.put("quantity", bean.orderQuantity);
                    jsonObj.put("storeID", bean.storeId);
                    jsonObj.put("originalPrice", bean.originalPirce);
                    jsonObj.put("productTitle", bean.productName);
                    jsonObj.put("productDesc", StringUtils.isEmpty(bean.categoryName) ? "" : bean.categoryName);
                    // The one-key order detail id is sent only when the parent activity is
                    // MessageListActivity.
                    if (isFromChat) {
                        jsonObj.put("oneKeyOrderDetailID", bean.oneKeyOrderDetailID);
                    }
                    // pay_type is whatever the pay-type popup last set: 0 for online payment, 4
                    // for cash on delivery.
                    jsonObj.put("payType", bean.pay_type);
                    jsonArray.put(jsonObj);
                }
            }
            param = jsonArray.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param;
    }

    Runnable refreshReceiverRunnable = new Runnable() {

        @Override
        public void run() {
            // Runs on the main thread after the recipient list loads, and again after each
            // RecipientEvent. A recipient already selected is kept, and the first list entry is
            // used only when none is set yet.
            if (recipientList != null && !recipientList.isEmpty()) {
                if (selectedRecipient == null) {
                    selectedRecipient = recipientList.get(0);
                }
                tipsText.setText(R.string.text_order_confrim_receiver);
                nameTelText.setText(selectedRecipient.name + "  " + selectedRecipient.mobile);
                // The address line is the province/city/area text resolved from areaID, followed
                // directly by the detail string, with no separator.
                addressText.setText(CityAreaConstant.getShowProvinceCityAreaNameInfo(selectedRecipient.areaID) + selectedRecipient.detail);
                nameTelText.setVisibility(View.VISIBLE);
                addressText.setVisibility(View.VISIBLE);
                // Every refresh asks for the logistics default of the selected recipient's area
                // again. A new address can therefore replace the logistics shown.
                loadLogistics(selectedRecipient.areaID);
            } else {
                // With no recipients, only the prompt stays visible. The submit and logistics
                // clicks then show the same prompt.
                tipsText.setText(R.string.text_order_please_input_receiver_info);
                nameTelText.setVisibility(View.GONE);
                addressText.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.order_confirm);
        super.onCreate(savedInstanceState);
        // This replaces the empty map created at the field. renderStores skips all work if the
        // extra is missing.
        storeProductMap = (HashMap<Long, ArrayList<ShoppingCartProductBean>>) getIntent().getSerializableExtra("extra_hashMapStoreProduct");
        // The chat origin changes two things: onAddToCart adds oneKeyOrderDetailID, and
        // PayPopupWindow receives the flag.
        isFromChat = getParentActivityClassName().equals(MessageListActivity.class.getName());
        isFromShoppingCart = getIntent().getBooleanExtra("extra_isFromShoppingCart", false);
        getDialogHelper().showBackButton();
        getDialogHelper().titleView.setText(R.string.text_order_order_confirm);
        nameTelText = (TextView) findViewById(R.id.text_name_tel);
        addressText = (TextView) findViewById(R.id.text_address);
        tipsText = (TextView) findViewById(R.id.text_tips);
        totalBottomText = (TextView) findViewById(R.id.text_total_bottom);
        storeContainer = (ViewGroup) findViewById(R.id.view_store_product);
        findViewById(R.id.image_edit_address).setVisibility(View.GONE);
        findViewById(R.id.view_shipping_address).setOnClickListener(addressClickListener);
        okButton = (Button) findViewById(R.id.button_ok);
        // The submit button can be disabled again later by renderStores, when a one-key order is
        // marked as already used.
        okButton.setOnClickListener(submitClickListener);
        //加载购物车信息
        loadCartInfo();
    }

    /**
     * 加载购物车相关信息
     */
    private void loadCartInfo() {
        // Cart rendering and recipient loading wait for this request. renderStores needs
        // isCashOnDelivery, and loadRecipients comes after it in onComplete, so the store render
        // runnable is queued on mainHandler first.
        getPhotoHelper().showLoading();
        getUserService().deleteData(new ProxyCallback() {

            @Override
            public void onFinish(Object result, ResponseData responseData) {
                handleResponse((ImApiResponse) result, responseData);
            }

            public void handleResponse(ImApiResponse response, ResponseData responseData) {
                if (response.isSuccess()) {
                    // Any missing value or non-success response leaves cash on delivery off.
                    isCashOnDelivery = JSONUtils.getInt(response.dataObject, "isHdfk", 0) == 1;
                }
            }

            @Override
            public void onError(Exception e) {
                getPhotoHelper().handleError(e);
            }

            @Override
            public void onComplete() {
                // The pair of calls is made from onComplete, not handleResponse, so it does not
                // depend on the response having succeeded.
                getPhotoHelper().dismissLoading();
                renderStores();
                loadRecipients();
            }
        });
    }

    /**
     * 加载红包总数
     */
    private void loadRedEnvelopeCount() {
        getPhotoHelper().showLoading();
        // submitPrice is formatted with NumberUtils.DECIMAL_FORMAT and trimmed before being sent.
        getUserService().submitData(NumberUtils.DECIMAL_FORMAT.format(submitPrice).trim(), new ProxyCallback() {

            @SuppressLint("SetTextI18n")
            @Override
            public void onFinish(Object result, ResponseData responseData) {
                handleResponse((ImApiResponse) result, responseData);
            }

            @SuppressLint("SetTextI18n")
            public void handleResponse(ImApiResponse response, ResponseData responseData) {
                // The count is read from the "data" key of the raw JSON, with 0 as the default
                // when it is absent.
                redEnvelopeCount = JSONUtils.getInt(response.rawJson, "data", 0);
                // The callback object itself is posted, so its run() below updates redNumberText
                // on the main thread.
                mainHandler.post(this);
            }

            @Override
            public void onError(Exception e) {
                getPhotoHelper().handleError(e);
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void run() {
                // The count is shown only while envelopes are allowed. Otherwise the "not usable"
                // text appears even when the count is above zero.
                if (redEnvelopeCount > 0 && canUseRedEnvelope) {
                    redNumberText.setText(redEnvelopeCount + "个红包可用");
                } else {
                    redNumberText.setText(getResources().getString(R.string.text_not_use_red));
                }
            }
        });
    }

    /**
     * 加载收货地址列表收货地址
     */
    private void loadRecipients() {
        getPhotoHelper().showLoading();
        getUserService().publishData(new ProxyCallback() {

            @Override
            public void onFinish(Object result, ResponseData responseData) {
                handleResponse((ImApiResponse) result, responseData);
            }

            public void handleResponse(ImApiResponse response, ResponseData responseData) {
                getPhotoHelper().dismissLoading();
                // The whole list is replaced, then the refresh runnable is posted so the views
                // change on the main thread.
                recipientList = RecepientAdapterBean.convertData(response.dataArray);
                mainHandler.post(refreshReceiverRunnable);
            }

            @Override
            public void onError(Exception e) {
                getPhotoHelper().handleError(e);
            }
        });
    }

    /**
     * Delivered with the recipient picked in the address list. The recipient is selected even if
     * it is not in recipientList.
     */
    public void onEventMainThread(RecipientEvent event) {
        if (event != null) {
            selectedRecipient = event.recipient;
            if (selectedRecipient != null) {
                // An empty list would make the refresh runnable show the "enter receiver" prompt.
                // The chosen recipient is therefore added so that it is displayed.
                if (recipientList == null || recipientList.isEmpty()) {
                    recipientList.add(selectedRecipient);
                }
                mainHandler.post(refreshReceiverRunnable);
            }
        }
    }

    /**
     * 加载配送方式
     *
     * @param area_id 区域id
     */
    private void loadLogistics(int area_id) {
        // Asks for the default logistics of the area. Nothing changes unless the response succeeds
        // with a logisticID above 0.
        getUserService().deleteData(area_id, new ProxyCallback() {

            @Override
            public void onFinish(Object result, ResponseData responseData) throws JSONException {
                handleResponse((ImApiResponse) result, responseData);
            }

            public void handleResponse(final ImApiResponse response, ResponseData responseData) throws JSONException {
                if (response.isSuccess() && response.dataObject.getInt("logisticID") > 0) {
                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                // The id and name are kept as defaults. The submit click later
                                // compares the "other" text against defaultLogisticsName to decide
                                // which id to send.
                                defaultLogisticsId = response.dataObject.getInt("logisticID");
                                logisticText.setText(response.dataObject.getString("logisticName"));
                                defaultLogisticsName = response.dataObject.getString("logisticName");
                                // When sourceTag is 1, the logistics row reads "其他" ("other"), and
                                // the server's name goes into the visible "other" field. Submit
                                // keeps defaultLogisticsId only while that field still equals the
                                // name.
                                if (response.dataObject.getInt("sourceTag") == 1) {
                                    otherLogisticLayout.setVisibility(View.VISIBLE);
                                    otherLogisticText.setText(response.dataObject.getString("logisticName"));
                                    logisticText.setText("其他");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(Exception e) {
                getPhotoHelper().handleError(e);
            }
        });
    }

    // 提交订单
    private OnClickListener submitClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Submit needs a recipient. Everything below runs only after one has been chosen or
            // loaded.
            if (selectedRecipient != null) {//判断地址是否存在
                // Memos are written into the beans before onAddToCart runs, because that method
                // reads bean.storeMemo.
                for (EditText inputMemo : storeMemoInputs) {
                    Long storeId = (Long) inputMemo.getTag(R.id.tag_id);
                    String memo = inputMemo.getText().toString().trim();
                    for (Entry<Long, ArrayList<ShoppingCartProductBean>> entry : storeProductMap.entrySet()) {
                        ArrayList<ShoppingCartProductBean> mList = entry.getValue();
                        for (ShoppingCartProductBean bean : mList) {
                            if (bean.storeId == storeId) {
                                bean.storeMemo = memo;
                            }
                        }
                    }
                }
                // Becomes true if any bean anywhere has a pay_type other than 0. That value later
                // decides whether the cash-on-delivery warning dialog appears.
                boolean isCash = false;// 判断是否有货到付款的商品
                for (Entry<Long, ArrayList<ShoppingCartProductBean>> entry : storeProductMap.entrySet()) {
                    ArrayList<ShoppingCartProductBean> mList = entry.getValue();
                    if (mList != null && !mList.isEmpty()) {
                        for (int i = 0; i < mList.size(); i++) {
                            if (mList.get(i).pay_type != 0) {
                                isCash = true;
                                break;
                            }
                        }
                    } else {
                        // A store entry with a null or empty list stops the submit without any
                        // message.
                        return;
                    }
                }
                // Picks the id to send. Example: the server default is id 12 named "X". If the
                // "other" field is visible and reads "X", 12 is sent. If it reads anything else, 0
                // is sent along with the free-text name. If the field is hidden, 12 is sent.
                if (otherLogisticLayout.getVisibility() == View.VISIBLE) {
                    if (otherLogisticText.getText().toString().trim().equals(defaultLogisticsName)) {
                        logisticsId = defaultLogisticsId;
                    } else {
                        logisticsId = 0;
                    }
                } else {
                    logisticsId = defaultLogisticsId;
                }
                // With the "other" field hidden and no positive id, the user sees "请选择物流" (please
                // choose logistics).
                if (StringUtils.isEmpty(otherLogisticText.getText().toString().trim()) && logisticsId <= 0
                        && otherLogisticLayout.getVisibility() == View.GONE) {//判断物流信息
                    getPhotoHelper().showToast("请选择物流");
                    return;
                }
                // With the "other" field visible, id 0 and empty text, the user sees "请填写物流信息"
                // (please fill in logistics info).
                if (logisticsId == 0 && StringUtils.isEmpty(otherLogisticText.getText().toString().trim()) && otherLogisticLayout.getVisibility() == View.VISIBLE) {
                    getPhotoHelper().showToast("请填写物流信息");
                    return;
                }
                getPhotoHelper().showLoading();
                // A final copy of isCash, so the anonymous callback can pass it to submitOrder.
                final boolean cash = isCash;
                // The order payload is sent first. The payment popup is created only after the
                // server accepts it.
                getUserService().exchangeData(onAddToCart(), new ProxyCallback() {

                    @Override
                    public void onFinish(Object result, ResponseData responseData) throws UnsupportedEncodingException, JSONException {
                        handleResponse((ImApiResponse) result, responseData);
                    }

                    public void handleResponse(ImApiResponse response, ResponseData responseData) throws UnsupportedEncodingException, JSONException {
                        super.onFinish(response, responseData);
                        getPhotoHelper().dismissLoading();
                        if (response.isSuccess()) {
                            // Posting the callback runs its run() on the main thread, and that
                            // run() calls submitOrder.
                            mainHandler.post(this);
                        } else {
                            // Result code 300004 closes the screen through showDialogAndFinish.
                            // Any other failure only shows the server message.
                            if (response.resultCode == specialErrorCode) {
                                showDialogAndFinish(response.message);
                            } else {
                                getPhotoHelper().showToast(response.message);
                            }
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        super.onError(e);
                    }

                    @Override
                    public void run() {
                        super.run();
                        submitOrder(cash);
                    }
                });
            } else {
                getPhotoHelper().showToast(R.string.text_order_please_input_receiver_info);
            }
        }
    };

    /**
     * @param payType 是否货到付款
     */
    private void submitOrder(boolean payType) {
        // The amount handed to the popup is totalPrice minus the envelope money, but only when an
        // envelope with redPackageID > 0 is selected. Example: 120 with a 10 envelope gives 110.
        // The logistics name is taken from the "other" field when that field is visible, otherwise
        // from the logistics row.
        orderRequest = new PayPopupWindow(this, selectedRecipient.recepientID,
                selectedRedEnvelope != null && selectedRedEnvelope.redPackageID > 0 ? totalPrice - selectedRedEnvelope.money : totalPrice, 0, storeProductMap, logisticsId,
                otherLogisticLayout.getVisibility() == View.VISIBLE ? otherLogisticText.getText().toString().trim() : logisticText.getText().toString().trim(), selectedRecipient.areaID,
                isFromChat);

        // The package id is set for any selected envelope, even one whose id is not positive.
        if (selectedRedEnvelope != null) {
            orderRequest.setRedPackageId(selectedRedEnvelope.redPackageID);
        }
        // Cancelling payment can restore the cart only when the screen was opened from the
        // shopping cart.
        orderRequest.setRestoreCartOnCancel(isFromShoppingCart);
        // Cash-on-delivery orders first show a non-cancellable warning. The message says payment
        // is made online on receipt and that money should not be sent to the seller or carrier.
        // Only "继续" (continue) submits through submitCartOrder.
        if (payType) {//货到付款
            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    CommonDialog dialog = new CommonDialog(OrderConfirmActivity.this);
                    dialog.setMessage("你选择了货到付款方式，确认收货时需在线支付，请勿将货款直接汇给卖家或物流");
                    dialog.setCancelable(false);
                    dialog.setNegativeButton("取消", ActivityHelper.DISMISS_CLICK_LISTENER);
                    dialog.setPositiveButton("继续", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // useCartSubmit is set before submitCartOrder, so the popup is told
                            // which submit path it is in.
                            orderRequest.useCartSubmit = true;
                            orderRequest.submitCartOrder();
                        }
                    });

                    // If the activity is finishing when the posted runnable runs, the dialog is
                    // not shown.
                    if (OrderConfirmActivity.this != null && !OrderConfirmActivity.this.isFinishing()) {
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                    }
                }
            });

        } else {
            // Orders paid only online go straight to the payment popup.
            orderRequest.show();
        }
    }

    /**
     * 渲染要购买的商品列表
     */
    private void renderStores() {
        if (storeProductMap != null) {
            // The rendering runs on the main thread. The red-envelope count request it starts at
            // the end therefore reads the finished totalPrice.
            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    getPhotoHelper().showLoadingDialog(OrderConfirmActivity.this.getResources().getString(R.string.text_loading));
                    // Old sections are removed. storeMemoInputs is not cleared here.
                    storeContainer.removeAllViews();
                    boolean mark = true;
                    for (Entry<Long, ArrayList<ShoppingCartProductBean>> entry : storeProductMap.entrySet()) {
                        ArrayList<ShoppingCartProductBean> mList = entry.getValue();
                        if (mList != null && !mList.isEmpty()) {
                            ShoppingCartProductBean firstBean = mList.get(0);
                            // A store can offer the cash-on-delivery choice only under three
                            // conditions: its first bean has isSellSign 1, every bean has a
                            // non-zero isYwBjTag, and isCashOnDelivery is on.
                            boolean isLogisticsDealer = firstBean.isSellSign == 1;
                            ViewGroup view = (ViewGroup) LayoutInflater.from(OrderConfirmActivity.this).inflate(R.layout.order_confirm_store_item, null);
                            final TextView storeNameText = (TextView) view.findViewById(R.id.text_store_name);
                            final LinearLayout mPayLayout = (LinearLayout) view.findViewById(R.id.pay_layout);
                            ImageView mArrow = (ImageView) view.findViewById(R.id.iv_arrow_right);
                            final ViewGroup mViewProduct = (ViewGroup) view.findViewById(R.id.view_product);
                            final TextView payText = (TextView) view.findViewById(R.id.txt_pay);
                            final TextView oneText = (TextView) view.findViewById(R.id.txt_one);
                            final TextView mCountText = (TextView) view.findViewById(R.id.text_quantity);
                            final TextView totalText = (TextView) view.findViewById(R.id.text_total);
                            EditText inputMemo = (EditText) view.findViewById(R.id.input_memo);
                            // The tag links this memo box to the store id that the submit click
                            // matches against bean.storeId.
                            inputMemo.setTag(R.id.tag_id, firstBean.storeId);
                            storeMemoInputs.add(inputMemo);
                            storeNameText.setText(firstBean.storeName);

                            // Once a one-key order is marked as already used, the submit button is
                            // greyed out and disabled. mark also becomes false, which stops the
                            // logistics row from opening the logistics list.
                            if (firstBean.alreadyUsed == 1 && firstBean.oneKeyOrderID > 0) {//本条信息是否已使用
                                okButton.setBackgroundColor(OrderConfirmActivity.this.getResources().getColor(R.color.gray));
                                okButton.setOnClickListener(null);
                                okButton.setClickable(false);
                                mark = false;
                            }
                            int count = 0;
                            double total = 0;
                            boolean hasBid = false;
                            final ArrayList<ShoppingCartProductBean> products = mList;
                            for (int i = 0; i < products.size(); i++) {
                                ShoppingCartProductBean bean = products.get(i);
                                isLogisticsDealer = isLogisticsDealer && bean.isYwBjTag != 0;
                                // One bean with isYwBjTag 0 disables envelopes for the whole
                                // order, not just for its own store.
                                if (bean.isYwBjTag == 0) {//用于判断是否能使用红包
                                    canUseRedEnvelope = false;
                                }
                                View mLayoutView = LayoutInflater.from(OrderConfirmActivity.this).inflate(R.layout.order_confirm_product_item, null);
                                SimpleDraweeView imageImage = (SimpleDraweeView) mLayoutView.findViewById(R.id.image);
                                TextView mNameText = (TextView) mLayoutView.findViewById(R.id.text_name);
                                final TextView mPriceText = (TextView) mLayoutView.findViewById(R.id.text_price);
                                final TextView mPriceText1 = (TextView) mLayoutView.findViewById(R.id.text_unit);
                                final TextView txtFir = (TextView) mLayoutView.findViewById(R.id.txt_first);
                                final TextView txtCategory = (TextView) mLayoutView.findViewById(R.id.txt_category);
                                TextView mCountText1 = (TextView) mLayoutView.findViewById(R.id.text_quantity);
                                ImageViews.setImageResized(imageImage, bean.productPic, 120, 120);
                                mNameText.setText(bean.productName);
                                mCountText1.setText("x" + bean.orderQuantity);
                                mPriceText.setText(NumberUtils.toThousandSymbolString(bean.productPrice));
                                txtCategory.setVisibility(StringUtils.isNotEmpty(bean.categoryName) ? View.VISIBLE : View.INVISIBLE);
                                txtCategory.setText(bean.categoryName);
                                // count and total belong to this store's section. totalPrice adds
                                // to the field across all stores. Example: beans 2×10 and 1×5.5
                                // give count 3, total 25.5, and add 25.5 to totalPrice.
                                count += bean.orderQuantity;
                                total += bean.orderQuantity * bean.productPrice;
                                totalPrice += bean.orderQuantity * bean.productPrice;//拿到所有要购买的商品的价格之和
                                // A reduced price shows the original price struck through. A bean
                                // with a bid id also shows its first-price marker and the store's
                                // oneText.
                                if (bean.productPrice < bean.originalPirce) {//判断商品是否降价
                                    if (bean.userBidId > 0) {
                                        hasBid = true;
                                        txtFir.setVisibility(View.VISIBLE);
                                        oneText.setVisibility(View.VISIBLE);
                                    } else {
                                        txtFir.setVisibility(View.GONE);
                                        // For a bean without a bid, oneText stays visible only if
                                        // an earlier bean in this store had one, so the result
                                        // depends on the order of the list.
                                        oneText.setVisibility(hasBid ? View.VISIBLE : View.GONE);
                                    }
                                    mPriceText1.getPaint().setFlags(mPriceText1.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                                    mPriceText1.setText(String.valueOf(bean.originalPirce));
                                } else {
                                    mPriceText1.setVisibility(View.GONE);
                                    txtFir.setVisibility(View.GONE);
                                }
                                mViewProduct.addView(mLayoutView);
                            }

                            isLogisticsDealer = isLogisticsDealer && isCashOnDelivery;//判断物流可用和货到付款是否同时打开
                            mArrow.setVisibility(isLogisticsDealer ? View.VISIBLE : View.INVISIBLE);

                            if (isLogisticsDealer) {//货到付款的物流
                                // Tapping the pay row opens a popup with two choices, online
                                // payment and cash on delivery. Each choice rewrites the pay_type
                                // of this store's beans and recomputes every total.
                                mPayLayout.setOnClickListener(new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        payTypeDialog = new QuotePopupWindow(OrderConfirmActivity.this, "在线支付", "货到付款");
                                        payTypeDialog.setQuoteClickListener(new OnClickListener() {

                                            @SuppressLint("SetTextI18n")
                                            @Override
                                            public void onClick(View v) {
                                                payText.setText("在线支付");
                                                // Envelopes are switched back on first. The loop
                                                // over all stores below can then turn them off
                                                // again.
                                                canUseRedEnvelope = true;
                                                redNumberText.setText(redEnvelopeCount > 0 ? redEnvelopeCount + "个红包可用" : getResources().getString(R.string.text_not_use_red));
                                                double money = 0;
                                                double priceTotal = 0;
                                                boolean isdou = false;
                                                // Marks this store online, sums its beans at
                                                // productPrice for the section total, and records
                                                // whether any bean has a bid at a reduced price.
                                                for (int j = 0; j < products.size(); j++) {
                                                    ShoppingCartProductBean bean = products.get(j);
                                                    bean.pay_type = 0;
                                                    money += bean.productPrice * bean.orderQuantity;
                                                    if (bean.userBidId > 0 && bean.productPrice < bean.originalPirce) {
                                                        isdou = true;
                                                    }
                                                    if (bean.productPrice < bean.originalPirce) {
                                                        if (bean.userBidId > 0) {
                                                            oneText.setVisibility(View.VISIBLE);
                                                        } else {
                                                            oneText.setVisibility(View.GONE);
                                                        }

                                                    }
                                                }
                                                // Recomputes the whole order total. Cash-on-delivery
                                                // beans count at their original price, online beans
                                                // at productPrice. Example: online 2×10 plus cash
                                                // 1×8 with an original price of 9 gives 20 + 9 = 29.
                                                for (Entry<Long, ArrayList<ShoppingCartProductBean>> entry : storeProductMap.entrySet()) {
                                                    ArrayList<ShoppingCartProductBean> mList = entry.getValue();
                                                    if (mList != null && !mList.isEmpty()) {

                                                        for (int i = 0; i < mList.size(); i++) {
                                                            ShoppingCartProductBean bean = mList.get(i);
                                                            if (bean.pay_type != 0) {
                                                                if (canUseRedEnvelope) {
                                                                    redNumberText.setText(getResources().getString(R.string.text_not_use_red));
                                                                }
                                                                canUseRedEnvelope = false;
                                                                priceTotal += bean.orderQuantity * bean.getOriginalPirce();
                                                            } else {
                                                                priceTotal += bean.orderQuantity * bean.productPrice;
                                                            }
                                                            // A bean with isYwBjTag 0 in any store keeps
                                                            // envelopes off even after online payment is chosen.
                                                            if (bean.isYwBjTag == 0 && canUseRedEnvelope) {
                                                                redNumberText.setText(getResources().getString(R.string.text_not_use_red));
                                                                canUseRedEnvelope = false;
                                                            }

                                                        }
                                                    } else {
                                                        // A store with a null or empty list leaves this
                                                        // handler early. In that case the totals are not
                                                        // updated and the popup stays open.
                                                        return;
                                                    }

                                                }
                                                if (isdou) {
                                                    oneText.setVisibility(View.VISIBLE);
                                                } else {
                                                    oneText.setVisibility(View.GONE);
                                                }
                                                totalText.setText(NumberUtils.toThousandSymbolString(money));
                                                // The bottom total subtracts the selected envelope.
                                                // totalPrice itself keeps the amount before the
                                                // envelope.
                                                if (selectedRedEnvelope != null) {
                                                    totalBottomText.setText(NumberUtils.toThousandSymbolString(priceTotal - selectedRedEnvelope.money));
                                                } else {
                                                    totalBottomText.setText(NumberUtils.toThousandSymbolString(priceTotal));
                                                }
                                                totalPrice = priceTotal;
                                                payTypeDialog.dismiss();
                                            }

                                        });

                                        payTypeDialog.setCommodityClickListener(new OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                // Cash on delivery clears the selected envelope and
                                                // disables envelopes, since no envelope can apply.
                                                payText.setText("货到付款");
                                                canUseRedEnvelope = false;
                                                redNumberText.setText(getResources().getString(R.string.text_not_use_red));
                                                selectedRedEnvelope = null;
                                                oneText.setVisibility(View.GONE);
                                                double priceTotal = 0;
                                                double total = 0;
                                                for (int i = 0; i < products.size(); i++) {
                                                    ShoppingCartProductBean bean = products.get(i);
                                                    // Beans are marked with pay_type 4, and the store
                                                    // total switches to original prices. Example: 2×10
                                                    // with an original price of 12 shows 24.
                                                    bean.pay_type = 4;
                                                    total += bean.orderQuantity * bean.getOriginalPirce();
                                                }

                                                // Uses the same whole-order rule as the online
                                                // handler: pay_type other than 0 is charged at the
                                                // original price.
                                                for (Entry<Long, ArrayList<ShoppingCartProductBean>> entry : storeProductMap.entrySet()) {
                                                    ArrayList<ShoppingCartProductBean> mList = entry.getValue();
                                                    if (mList != null && !mList.isEmpty()) {
                                                        for (int i = 0; i < mList.size(); i++) {
                                                            ShoppingCartProductBean bean = mList.get(i);
                                                            if (bean.pay_type != 0) {
                                                                priceTotal += bean.orderQuantity * bean.getOriginalPirce();
                                                            } else {
                                                                priceTotal += bean.orderQuantity * bean.productPrice;
                                                            }
                                                        }
                                                    } else {
                                                        return;
                                                    }

                                                }
                                                totalText.setText(NumberUtils.toThousandSymbolString(total));
                                                totalBottomText.setText(NumberUtils.toThousandSymbolString(priceTotal));
                                                totalPrice = priceTotal;
                                                payTypeDialog.dismiss();
                                            }
                                        });
                                        payTypeDialog.show();
                                    }

                                });


                            }
                            mCountText.setText("共" + count + "件商品");
                            totalText.setText(NumberUtils.toThousandSymbolString(total));
                            storeContainer.addView(view);

                        } else {
                            // A store with a null or empty list ends the rendering here. Later
                            // stores, the envelope/logistics row, the count request and the
                            // loading dismissal are all skipped.
                            return;
                        }
                    }
                    // The shared envelope and logistics row is added after the store sections.
                    // This is where the logistics and envelope views used elsewhere get assigned.
                    if (storeProductMap.entrySet().size() > 0) {
                        View view = LayoutInflater.from(OrderConfirmActivity.this).inflate(R.layout.red_card_cell, storeContainer, false);
                        redCellLayout = (LinearLayout) view.findViewById(R.id.red_cell_layout);
                        redNumberText = (TextView) view.findViewById(R.id.red_number);
                        logisticCellLayout = (LinearLayout) view.findViewById(R.id.logistic_cell_layout);
                        logisticText = (TextView) view.findViewById(R.id.txt_logistic);
                        otherLogisticText = (TextView) view.findViewById(R.id.edit_other);
                        otherLogisticLayout = (LinearLayout) view.findViewById(R.id.logistic_other_layout);
                        redCellLayout.setOnClickListener(redEnvelopeClickListener);
                        // When a one-key order has already been used, the logistics row is not
                        // clickable and reads "已选择物流" (logistics already selected).
                        if (mark) {
                            logisticCellLayout.setOnClickListener(logisticsClickListener);
                        } else {
                            logisticText.setText("已选择物流");
                        }
                        storeContainer.addView(view);
                    }
                    // The envelope count is requested with this total. Later pay-type changes
                    // update totalPrice but not submitPrice.
                    submitPrice = totalPrice;
                    loadRedEnvelopeCount();
                    totalBottomText.setText(NumberUtils.toThousandSymbolString(totalPrice));
                    getPhotoHelper().dismissLoading();
                }
            });
        }
    }

    private void showDialogAndFinish(String message) {
        // If the server gave no message, a default string is shown.
        getPhotoHelper().showConfirmDialog(StringUtils.isNotEmpty(message) ? message : getResources().getString(R.string.text_already_update_money), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Result code 50 with need_refresh tells the caller to reload before this screen
                // closes.
                Intent data = new Intent();
                data.putExtra("need_refresh", true);
                setResult(50, data);
                finish();
            }
        });
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the logistics request checks RESULT_OK. The envelope result further down is handled
        // whatever the result code is.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 236:
                    if (data != null) {
                        String logisticsName = data.getStringExtra("extra_logistics_name");
                        String mCustomName = data.getStringExtra("extra_logistics_custom_name");
                        // The chosen id becomes both the default and the current id. An id of 0
                        // means a custom carrier, so the "other" field is shown with the custom
                        // name.
                        defaultLogisticsId = data.getIntExtra("extra_logistics_id", 0);
                        logisticsId = defaultLogisticsId;
                        logisticText.setText(logisticsName);
                        otherLogisticLayout.setVisibility(logisticsId != 0 ? View.GONE : View.VISIBLE);
                        if (otherLogisticLayout.getVisibility() == View.VISIBLE) {
                            otherLogisticText.setText(mCustomName);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        // Request 30 with data replaces the selected envelope. Example: an envelope worth 10 on a
        // total of 120 shows "-￥10.0" and a bottom total of 110.
        if (requestCode == 30 && data != null) {
            selectedRedEnvelope = (RedEnvelopeListEntity) data.getSerializableExtra("RED_ENTITY_KEY");
            // A returned entity with redPackageID ≥ 0 is applied. A missing entity clears the
            // selection and restores the count text.
            if (selectedRedEnvelope != null && selectedRedEnvelope.redPackageID >= 0) {
                redNumberText.setText("-￥" + selectedRedEnvelope.money);
                totalBottomText.setText(NumberUtils.toThousandSymbolString(totalPrice - selectedRedEnvelope.money));
            } else {
                totalBottomText.setText(NumberUtils.toThousandSymbolString(totalPrice));
                redNumberText.setText(redEnvelopeCount > 0 ? redEnvelopeCount + "个红包可用" : getResources().getString(R.string.text_not_use_red));
            }
        } else {
            // Every other result, including 236 and request 30 without data, is forwarded to the
            // payment popup once one exists.
            if (orderRequest != null)
                orderRequest.onPayReturn(data);
        }
    }

    /**
     * Passes the index from an IndexEvent on to the payment popup's result handling.
     */
    public void onEventMainThread(IndexEvent event) {
        if (event != null) {
            orderRequest.onPayResult(event.index);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each time the screen resumes after the payment popup has been created, the popup checks
        // the payment result again.
        if (orderRequest != null) {
            orderRequest.checkPayResult();
        }
    }

}
