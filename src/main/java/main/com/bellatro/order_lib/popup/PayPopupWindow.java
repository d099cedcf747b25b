/*
 * Shows a bottom-anchored payment chooser over a dimmed activity and, on confirm, submits either a
 * cart order built from productsByStore or a payment request for one existing order. Each request
 * goes to the user service with payOrderCallback, or, for cart orders when useCartSubmit is set,
 * with orderSuccessCallback. payOrderCallback fills orderDetail and orderStore from the response
 * and then starts Alipay on a worker thread, WeChat through a PayReq, or UnionPay on the handler's
 * thread. Alipay results come back through resultHandler and intent results through onPayReturn,
 * and both end in onPayResult, which navigates, may cancel the payment and posts a RangeEvent.
 * Callers set useCartSubmit, setRedPackageId and setRestoreCartOnCancel before the user confirms.
 */
package main.com.bellatro.order_lib.popup;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jpush.im.android.eventbus.EventBus;

import com.alipay.sdk.app.PayTask;
import com.teldefen.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.NumberUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.entity.connect.WeiXin;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.service.RequestCallback;
import com.bellatro.client.android.service.ProxyCallback;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.unionpay.UPPayAssistEx;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import main.com.bellatro.order_lib.activity.account.TabParentOrderList_Activity;
import main.com.bellatro.order_lib.activity.shopping_cart.OrderSubmitSuccessActivity;
import main.com.bellatro.order_lib.adapter.bean.OrderStoreBean;
import main.com.bellatro.order_lib.adapter.bean.ShoppingCartProductBean;
import main.com.bellatro.order_lib.alipay.PayResult;
import main.com.bellatro.order_lib.cart.ShoppingCartStore;
import main.com.bellatro.order_lib.event.IndexEvent;
import main.com.bellatro.order_lib.event.RangeEvent;
import main.com.bellatro.order_lib.wxapi.WXPayEntryActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayPopupWindow extends PopupWindow {

    private AbstractBaseActivity activity;
    private View dialogView;
    /**
     * Sent with cart orders; initView replaces it with the value parsed back from its formatted
     * form.
     */
    private double totalPrice;

    //按店铺分组的下单商品
    private HashMap<Long, ArrayList<ShoppingCartProductBean>> productsByStore = new HashMap<>();
    //订单详细信息
    private ShoppingCartProductBean orderDetail = new ShoppingCartProductBean();
    /**
     * Built from the response's userProfile object and passed to OrderSubmitSuccessActivity.
     */
    private OrderStoreBean orderStore;

    /**
     * 支付类型
     */
    private String payMode = "00";// 银联支付渠道
    /**
     * Selected method, matching the icon tags set in initView: 1 Alipay, 2 WeChat, 3 UnionPay. It
     * starts at 1, so confirming without tapping an icon pays by Alipay.
     */
    private int payType = 1;

    /**
     * 订单属性
     */
    private long singleOrderId;
    private long userId;
    /**
     * Sent with cart orders, then overwritten by newRedPackageID from a successful response and
     * passed on as red_pop after a successful payment.
     */
    private int redPackageId; //红包id
    private long productId;
    private String productCode;
    private int shippingType;
    private String deliveryNote;
    private int deliveryMode;
    /**
     * Taken from the response's orderIDArr and sent with cancelOrderPay when a payment is
     * cancelled or fails.
     */
    String orderIds;
    /**
     * When true, each cart item carries oneKeyOrderDetailID and the request overload that takes a
     * oneKeyOrderID is used.
     */
    private boolean oneKeyOrder;

    /**
     * Chooses orderSuccessCallback, which skips online payment, over payOrderCallback for cart
     * orders.
     */
    public boolean useCartSubmit;
    /**
     * Set while building the cart payload when any item has no pay_type of its own. A successful
     * orderSuccessCallback then opens the order list instead of the success screen.
     */
    private boolean usedDefaultPayType = false;

    // orderType=0:购物车下单
    private boolean restoreCartOnCancel = false;
    /**
     * When false, a successful orderSuccessCallback removes the ordered products from the cart.
     */
    private boolean cartCleared = false;
    /**
     * 0 means a cart order; any other value is treated as a single-order payment.
     */
    private int orderType;

    private ArrayList<ImageView> payIcons = new ArrayList<>();

    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that builds the popup. Only what == 1, the Alipay result, is handled; the UnionPay start and
     * the WeChat check are posted to it as Runnables.
     */
    private Handler resultHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    @SuppressWarnings("unchecked")
                    final PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    payResult.getResult();

                    final String resultStatus = payResult.getResultStatus();

                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {
                        onPayResult(0);
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        // “8000”代表支付结果确认中，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            // "8000" only shows a toast, so there is no navigation, no cancel
                            // request and no RangeEvent.
                            activity.getPhotoHelper().showToast("支付结果确认中");
                        } else {
                            // Every other status goes down the cancel path, which sends
                            // cancelOrderPay.
                            onPayResult(1);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * 选择支付方式之后点击确定的响应事件
     */
    View.OnClickListener confirmListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only Alipay and WeChat are checked before submitting; UnionPay (tag 3) goes straight
            // to submission.
            if (payType == 1 && !isAlipayInstalled()) {
                activity.getPhotoHelper().showToast("未安装支付宝！");
            } else {
                if (payType == 2) {
                    if (!WeiXin.getInstance(activity).iwxapi.isWXAppInstalled()) {
                        activity.getPhotoHelper().showToast("未安装微信！");
                        return;
                    }

                    // Compares the installed WeChat API level with a fixed threshold and refuses
                    // to submit below it.
                    boolean isPaySupported = WeiXin.getInstance(activity).iwxapi.getWXAppSupportAPI() >= 0x22000001;
                    if (!isPaySupported) {
                        activity.getPhotoHelper().showToast("你的微信版本不支持微信支付，请升级微信版本！");
                        return;
                    }
                }

                if (orderType == 0) {
                    submitCartOrder();
                } else {
                    submitSingleOrder();
                }

                // The popup closes as soon as the asynchronous request is sent, before any
                // response arrives; its dismiss listener undoes the dimming.
                dismiss();
            }
        }
    };

    //将所有支付方式图标重置为未选中
    public void resetPayIcons() {
        // Called before the tapped icon is marked selected, so exactly one icon shows as selected.
        for (ImageView payIcon : payIcons) {
            payIcon.setImageResource(R.drawable.ic_order_disselected);
        }
    }

    View.OnClickListener payTypeListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Reads the Integer tag set in initView, so only the three tagged icons can change
            // payType.
            payType = (Integer) v.getTag();
            resetPayIcons();
            ((ImageView) v).setImageResource(R.drawable.ic_order_selected);
        }
    };

    /**
     * Pays for an existing order: singleOrderId and productCode go to submitSingleOrder, and
     * singleOrderId later replaces the order id shown on the success screen.
     */
    public PayPopupWindow(AbstractBaseActivity activity, long singleOrderId, long productId, double totalPrice, int orderType, String productCode) {
        super(activity);
        this.activity = activity;
        this.singleOrderId = singleOrderId;
        this.productId = productId;
        this.productCode = productCode;
        this.orderType = orderType;
        this.totalPrice = totalPrice;

        initView();
    }

    /**
     * Builds a cart order. The given map replaces the empty default and is read by
     * submitCartOrder, sendCartOrder and removeCartItems.
     */
    public PayPopupWindow(AbstractBaseActivity activity, long userId, double totalPrice, int orderType, HashMap<Long, ArrayList<ShoppingCartProductBean>> productsByStore,
                          int shippingType, String deliveryNote, int deliveryMode, boolean oneKeyOrder) {
        super(activity);
        this.activity = activity;
        this.userId = userId;
        this.productsByStore = productsByStore;
        this.orderType = orderType;
        this.totalPrice = totalPrice;
        this.shippingType = shippingType;
        this.deliveryNote = deliveryNote;
        this.deliveryMode = deliveryMode;
        this.oneKeyOrder = oneKeyOrder;

        initView();
    }

    /**
     * Must be called before confirm, or the cart request carries 0.
     */
    public void setRedPackageId(int redPackageId) {
        this.redPackageId = redPackageId;
    }

    //初始化视图
    public void initView() {
        // Called once from each constructor; every listener attached here closes over this popup's
        // fields.
        dialogView = View.inflate(activity, R.layout.dialog_order_pay, null);

        TextView textTotal = (TextView) dialogView.findViewById(R.id.text_total);

        ImageView alipayIcon = (ImageView) dialogView.findViewById(R.id.image_pay_zhifubao);

        ImageView wxPayIcon = (ImageView) dialogView.findViewById(R.id.image_pay_wx);

        ImageView union_Icon = (ImageView) dialogView.findViewById(R.id.image_pay_yinlian);

        //转千分位;
        String s = NumberUtils.toThousandString(totalPrice);
        // Strips the grouping commas and parses the rest back, so the value sent to the server
        // matches the displayed one. For example, if toThousandString(1234.5) gives "1,234.50",
        // this yields "1234.50" and totalPrice becomes 1234.5.
        String s1 = s.replaceAll(",", "");
        totalPrice = Double.parseDouble(s1);
        textTotal.setText("￥" + NumberUtils.toThousandString(totalPrice));

        alipayIcon.setTag(1);
        wxPayIcon.setTag(2);
        union_Icon.setTag(3);

        alipayIcon.setOnClickListener(payTypeListener);
        wxPayIcon.setOnClickListener(payTypeListener);
        union_Icon.setOnClickListener(payTypeListener);

        payIcons.add(alipayIcon);
        payIcons.add(wxPayIcon);
        payIcons.add(union_Icon);

        dialogView.findViewById(R.id.image_dialog_close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        dialogView.findViewById(R.id.button_ok).setOnClickListener(confirmListener);

        // Undoes the alpha and FLAG_DIM_BEHIND that show() applies, whichever way the popup is
        // closed.
        setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp1 = activity.getWindow().getAttributes();
                lp1.alpha = 1.0f;
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                activity.getWindow().setAttributes(lp1);
            }
        });

        setFocusable(true);
        // 需要添加此项属性，back键和menu键才会起作用
        setBackgroundDrawable(new BitmapDrawable());
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setAnimationStyle(R.style.dialogStyle);
        setContentView(dialogView);
    }

    /**
     * Dims the activity window to 0.48 alpha, then anchors the popup at the bottom of the decor
     * view.
     */
    public void show() {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 0.48f;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(lp);
        super.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Builds one JSON object per product across all stores. The order of stores follows HashMap
     * iteration, which is not fixed.
     */
    public void submitCartOrder() {
        try {
            JSONArray datas = new JSONArray();
            for (Map.Entry<Long, ArrayList<ShoppingCartProductBean>> e : productsByStore.entrySet()) {
                for (ShoppingCartProductBean s : e.getValue()) {

                    // Keeps the first positive productId seen; products with id 0 leave the field
                    // open for the next one, and it stays 0 if none is positive.
                    if (orderDetail.productId <= 0) {
                        orderDetail.productId = s.productId;
                    }

                    JSONObject item = new JSONObject();
                    item.put("remark", s.storeMemo);

                    // A bid id takes precedence over the product id; an item with neither gets no
                    // id field at all.
                    if (s.userBidId > 0) {
                        item.put("userBidID", s.userBidId);
                    } else if (s.productId > 0) {
                        item.put("productID", s.productId);
                    }

                    item.put("qPrice", s.productPrice);
                    item.put("quantity", s.orderQuantity);
                    item.put("storeID", s.storeId);
                    item.put("originalPrice", s.originalPirce);
                    item.put("productTitle", s.productName);
                    item.put("productDesc", StringUtils.isEmpty(s.categoryName) ? "" : s.categoryName);

                    if (oneKeyOrder) {
                        item.put("oneKeyOrderDetailID", s.oneKeyOrderDetailID);
                    }

                    // 商品自带支付类型时使用它，否则使用所选的支付方式
                    if (s.pay_type != 0) {
                        item.put("payType", s.pay_type);
                    } else {
                        // A single item without its own type is enough to switch the post-order
                        // navigation to the order list.
                        usedDefaultPayType = true;
                        item.put("payType", payType);
                    }

                    datas.put(item);
                }
            }

            if (useCartSubmit) {
                sendCartOrderAndNotify(datas.toString());
            } else {
                sendCartOrder(datas.toString());
            }
        } catch (JSONException e) {
            // On a JSONException no request is sent and no loading indicator is shown.
            e.printStackTrace();
        }
    }

    //执行成功后把订单的商品的Id删除
    public void removeCartItems() {
        // Removes every ordered product from ShoppingCartStore by productId, whichever store it
        // belongs to.
        for (Map.Entry<Long, ArrayList<ShoppingCartProductBean>> e : productsByStore.entrySet()) {
            for (ShoppingCartProductBean s : e.getValue()) {
                ShoppingCartStore.removeByProductId(s.productId);
            }
        }
    }

    ProxyCallback payOrderCallback = new ProxyCallback<ImApiResponse>() {
        @Override
        public void onFinish(ImApiResponse ret, RequestCallback.ResponseData responseData) throws UnsupportedEncodingException,
                JSONException {
            handleResult(ret, responseData);
        }

        public void handleResult(ImApiResponse ret, RequestCallback.ResponseData responseData) throws UnsupportedEncodingException,
                JSONException {
            // Hides the loading indicator shown by the submit methods before any result is
            // handled.
            activity.getPhotoHelper().dismissLoading();
            if (ret.isSuccess()) {

                final String orderTime = JSONUtils.getString(ret.dataObject, "orderDT", "");
                final long orderId = JSONUtils.getLong(ret.dataObject, "orderID", 0);
                final String orderCode = JSONUtils.getString(ret.dataObject, "orderCode", "");
                final String payParams = JSONUtils.getString(ret.dataObject, "payParams", "");
                redPackageId = JSONUtils.getInt(ret.dataObject, "newRedPackageID",0);
                orderIds = JSONUtils.getString(ret.dataObject, "orderIDArr","");
                orderDetail.orderId = orderId;
                orderDetail.orderCode = orderCode;
                orderDetail.orderTime = orderTime;

                // Falls back to an empty JSON object, so orderStore is never left null after a
                // successful response.
                orderStore = new OrderStoreBean(JSONUtils.getJSONObject(ret.dataObject, "userProfile", JSONUtils.EMPTY_JSONOBJECT));

                // add product id.
                if (orderType != 0) {
                    orderDetail.productId = productId;
                }

                // If payParams is empty, no payment app is started and nothing navigates; the
                // popup is already closed.
                if (StringUtils.isNotEmpty(payParams)) {

                    // 微信和银联的支付参数为Base64编码
                    String orderInfo = null;
                    // Alipay gets payParams unchanged; the other methods need the UTF-8 text
                    // decoded from Base64.
                    if (payType != 1) {
                        byte[] ba = Base64.decode(payParams, Base64.DEFAULT);
                        orderInfo = new String(ba, "utf-8");
                        Log.i("ZB", "base64-orderInfo decoded");
                    }

                    // Branches on the payType chosen in the popup, not on any per-item pay_type
                    // sent in the payload.
                    switch (payType) {
                        case 1:
                            //支付宝
                            Runnable payRunnable = new Runnable() {

                                // payV2 blocks until Alipay returns, so it runs on its own thread
                                // and hands the result map to resultHandler as message 1.
                                @Override
                                public void run() {
                                    // 构造PayTask 对象
                                    PayTask alipay = new PayTask(activity);
                                    // 调用支付接口，获取支付结果
                                    Map<String, String> result = alipay.payV2(payParams, true);

                                    Message msg = new Message();
                                    msg.what = 1;
                                    msg.obj = result;
                                    resultHandler.sendMessage(msg);
                                }
                            };

                            // 必须异步调用
                            Thread payThread = new Thread(payRunnable);
                            payThread.start();
                            break;
                        case 2:
                            //微信
                            JSONObject json = new JSONObject(orderInfo);
                            String timestamp = JSONUtils.getString(json, "timestamp", "").trim();
                            String noncestr = JSONUtils.getString(json, "noncestr", "").trim();
                            String appid = JSONUtils.getString(json, "appid", "").trim();
                            String partnerid = JSONUtils.getString(json, "partnerid", "").trim();
                            String appkey = JSONUtils.getString(json, "appkey", "").trim();
                            String prepayid = JSONUtils.getString(json, "prepayid", "").trim();
                            String sign = JSONUtils.getString(json, "sign", "").trim();
                            sendWeixinPay(appid, appkey, noncestr, partnerid, prepayid, timestamp, sign);
                            break;
                        //银联支付
                        case 3:
                            // The UnionPay mode string is reset to "00" on each payment.
                            payMode = "00";
                            Log.i("ZB", "mMode-" + payMode);
                            final String payInfo = orderInfo;
                            // startPay is posted to resultHandler, so it runs on that handler's
                            // thread rather than inside the callback.
                            resultHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    UPPayAssistEx.startPay(activity, null, null, payInfo, payMode);
                                }
                            });
                            break;
                    }
                }

            } else {
                // Shows the server's error, or the fixed failure string; no order data is stored.
                activity.getPhotoHelper().showErrorTipsRes(ret, R.string.text_product_submit_order_fail);
            }
        }

        @Override
        public void onError(Exception e) {
            activity.getPhotoHelper().handleError(e);
        }
    };

    /**
     * Shows loading, then asks the server to pay the existing order with the chosen payType; the
     * reply goes to payOrderCallback.
     */
    private void submitSingleOrder() {
        activity.getPhotoHelper().showLoading();
        activity.getUserService().requestData(payType, singleOrderId, productCode, payOrderCallback);
    }

    /**
     * 提交订单
     */
    private void sendCartOrder(String product) {
        activity.getPhotoHelper().showLoading();
        // Uses the oneKeyOrderID of the first item in the first non-empty store list met in
        // HashMap order, or 0 when every list is empty or null.
        if (oneKeyOrder) {
            int oneKeyOrderID = 0;
            for (Map.Entry<Long, ArrayList<ShoppingCartProductBean>> sp : productsByStore.entrySet()) {
                if (sp.getValue() != null && sp.getValue().size() > 0) {
                    oneKeyOrderID = sp.getValue().get(0).oneKeyOrderID;
                    break;
                }
            }
            activity.getUserService().requestData(totalPrice, userId, product, redPackageId, shippingType, deliveryNote, deliveryMode, oneKeyOrderID, payOrderCallback);
        } else {
            activity.getUserService().requestData(totalPrice, userId, product, redPackageId, shippingType, deliveryNote, deliveryMode, payOrderCallback);
        }
    }

    // 提交订单，结果交给 orderSuccessCallback 处理
    private void sendCartOrderAndNotify(String product) {
        activity.getPhotoHelper().showLoading();
        if (oneKeyOrder) {
            int oneKeyOrderID = 0;
            for (Map.Entry<Long, ArrayList<ShoppingCartProductBean>> sp : productsByStore.entrySet()) {
                if (sp.getValue() != null && sp.getValue().size() > 0) {
                    oneKeyOrderID = sp.getValue().get(0).oneKeyOrderID;
                    break;
                }
            }
            activity.getUserService().requestData(totalPrice, userId, product, redPackageId, shippingType, deliveryNote, deliveryMode, oneKeyOrderID, orderSuccessCallback);
        } else {
            activity.getUserService().requestData(totalPrice, userId, product, redPackageId, shippingType, deliveryNote, deliveryMode, orderSuccessCallback);
        }
    }

    //支付完成之后处理；
    public void onPayResult(int payResult) {
        //支付成功跳转
        if (payResult == 0) {
            activity.getPhotoHelper().showToast("支付成功");
            Intent intent = new Intent(activity, OrderSubmitSuccessActivity.class);
            // For single-order payments, the original order id replaces the one from the response.
            if (singleOrderId > 0) {
                orderDetail.orderId = singleOrderId;
            }

            intent.putExtra("extra_stringOrderBean", orderDetail);
            intent.putExtra("extra_stringOrderStoretBean", orderStore);
            intent.putExtra("red_pop",redPackageId);
            activity.startActivity(intent);

            // RangeEvent with 1 reports success for this orderType; the cancel branch posts 0.
            EventBus.getDefault().post(new RangeEvent(orderType, 1));
            //支付失败跳转
        } else if (payResult == 1) {
            activity.getPhotoHelper().showToast("取消支付");
            // A cart order that was not paid leaves for the order list and finishes the activity.
            if (orderType == 0) {//购物车下单跳转到订单列表
                Intent intent = new Intent(activity, TabParentOrderList_Activity.class);
                activity.startActivity(intent);
                activity.finish();
            }

            // The cancel request is sent for both cart and single orders; only errors are handled.
            activity.getPhotoHelper().getServiceManager().cancelOrderPay(orderIds, new ProxyCallback<ImApiResponse>() {
                @Override
                public void onError(Exception e) {
                    activity.getPhotoHelper().handleError(e);
                }
            });

            EventBus.getDefault().post(new RangeEvent(orderType, 0));
        }
        // Cart orders finish the activity whichever way the payment ended, after removing cart
        // items if restoreCartOnCancel is set.
        if (orderType == 0) {
            //需要时删除已下单的购物车商品
            if (restoreCartOnCancel) {
                removeCartItems();
            }
            activity.finish();
        }
    }

    /**
     * Maps the pay_result extra to onPayResult: "success" gives 0, while "fail" and "cancel" both
     * give 1. Null data or any other value does nothing.
     */
    public void onPayReturn(Intent data) {
        if (data != null) {
            Bundle bundle = data.getExtras();
            String issuccess = bundle.getString("pay_result");
            if ("success".equalsIgnoreCase(issuccess)) {
                onPayResult(0);
            } else if ("fail".equalsIgnoreCase(issuccess)) {
                onPayResult(1);
            } else if ("cancel".equalsIgnoreCase(issuccess)) {
                onPayResult(1);
            }
        }
    }

    /**
     * Sets the static isPaying flag before sending so checkPayResult can tell, when the app
     * resumes, that a WeChat payment was started. The boolean from sendReq is ignored by the
     * caller.
     */
    private final boolean sendWeixinPay(String appId, String appkey, String noncestr, String partnerid,
                                        String prepayid, String timestamp, String sign) {
        WXPayEntryActivity.isPaying = true;
        WeiXin.getInstance(activity);
        PayReq req = new PayReq();
        req.appId = appId;
        req.partnerId = partnerid;
        req.prepayId = prepayid;
        req.nonceStr = noncestr;
        req.timeStamp = String.valueOf(timestamp);
        // The fixed package value that goes with the server-supplied signature.
        req.packageValue = "Sign=WXPay";
        req.sign = sign;

        return WeiXin.getInstance(activity).iwxapi.sendReq(req);
    }

    /**
     * 支付宝安装情况判断;
     */
    private boolean isAlipayInstalled() {
        //search for alipay client if it is installed.
        PackageManager pm = activity.getPackageManager();
        // A NameNotFoundException leaves info null, so a missing Alipay package yields false.
        PackageInfo info = null;
        try {
            info = pm.getPackageInfo("com.eg.android.AlipayGphone", 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return info != null;
    }

    // 提交订单后的回调，不发起在线支付
    ProxyCallback orderSuccessCallback = new ProxyCallback<ImApiResponse>() {
        @Override
        public void onFinish(ImApiResponse ret, RequestCallback.ResponseData responseData) {
            handleResult(ret, responseData);
        }

        // Used for cart orders when useCartSubmit is true: it stores the order data and navigates
        // without starting any payment.
        public void handleResult(ImApiResponse ret, RequestCallback.ResponseData responseData) {
            activity.getPhotoHelper().dismissLoading();

            if (ret.isSuccess()) {
                //remove products in cart.
                if (!cartCleared) {
                    removeCartItems();
                }

                final String orderTime = JSONUtils.getString(ret.dataObject, "orderDT", "");
                final long orderId = JSONUtils.getLong(ret.dataObject, "orderID", 0);
                final String orderCode = JSONUtils.getString(ret.dataObject, "orderCode", "");
                redPackageId = JSONUtils.getInt(ret.dataObject, "newRedPackageID",0);
                orderIds = JSONUtils.getString(ret.dataObject, "orderIDArr","");

                orderDetail.orderId = orderId;
                orderDetail.orderCode = orderCode;
                orderDetail.orderTime = orderTime;

                orderStore = new OrderStoreBean(JSONUtils.getJSONObject(ret.dataObject, "userProfile", JSONUtils.EMPTY_JSONOBJECT));

                // add product id.
                if (orderType != 0) {
                    orderDetail.productId = productId;
                }
                // Applies the same single-order id override as onPayResult.
                if (singleOrderId > 0) {
                    orderDetail.orderId = singleOrderId;
                }

                // Cart orders with any item on the default pay type open the order list; otherwise
                // the success screen opens without a red_pop extra.
                if (usedDefaultPayType && orderType == 0) {
                    Intent intent = new Intent(activity, TabParentOrderList_Activity.class);//跳转到订单列表界面;
                    activity.startActivity(intent);
                } else {
                    Intent intent = new Intent(activity, OrderSubmitSuccessActivity.class);
                    intent.putExtra("extra_stringOrderBean", orderDetail);
                    intent.putExtra("extra_stringOrderStoretBean", orderStore);
                    activity.startActivity(intent);
                }

                EventBus.getDefault().post(new RangeEvent(orderType, 1));
                // The activity finishes only on success; on failure the user stays on the current
                // screen.
                activity.finish();

            } else {
                activity.getPhotoHelper().showErrorTipsRes(ret, R.string.text_product_submit_order_fail);
            }
        }

        @Override
        public void onError(Exception e) {
            activity.getPhotoHelper().handleError(e);
        }
    };

    /**
     * Must be set before the payment ends to affect cleanup in onPayResult.
     */
    public void setRestoreCartOnCancel(boolean restoreCartOnCancel) {
        this.restoreCartOnCancel = restoreCartOnCancel;
    }

    /**
     * If the static flag is still set one second later, it is cleared and IndexEvent(1) is posted,
     * so each WeChat attempt triggers at most one event.
     */
    public void checkPayResult() {
        // 微信支付在app外部处理，需要回到app时判断微信支付结果
        resultHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (WXPayEntryActivity.isPaying) {
                    WXPayEntryActivity.isPaying = false;
                    EventBus.getDefault().post(new IndexEvent(1));
                }
            }
        }, 1000);
    }

}
