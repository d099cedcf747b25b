/*
 * Shows one order's detail screen for either the buyer or the seller side and runs the actions
 * offered on it. onCreate reads the order key, side and tab index from the intent, adds the header
 * and footer to the list, and hands the action buttons to the presenter. loadData asks the
 * presenter for the order, and onRecallChanged parses the reply into orderDetail and posts
 * refreshRunnable to rebuild every view from it. Successful actions, event-bus events and returns
 * to the screen lead to refreshOrderDetail, which announces the refresh and reloads. orderDetail
 * stays null until a load succeeds, and the pay popup is kept in a field so later results can
 * reach it.
 */
package main.com.bellatro.order_lib.activity.order;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.im.android.eventbus.EventBus;

import com.teldefen.R;
import com.google.gson.Gson;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.NumberUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.dialog.CommonDialog;
import com.bellatro.client.android.entity.constant.CityAreaConstant;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.service.ProxyCallback;
import com.bellatro.client.android.service.RequestCallback;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import main.com.bellatro.order_lib.adapter.OrderDetailAdapter;
import main.com.bellatro.order_lib.adapter.bean.ChooseRefundEntity;
import main.com.bellatro.order_lib.adapter.bean.EventTempEntity;
import main.com.bellatro.order_lib.adapter.bean.OrderDetailEntity;
import main.com.bellatro.order_lib.adapter.bean.OrderDetailListEntity;
import main.com.bellatro.order_lib.adapter.bean.OrderDetailLogisticsEntity;
import main.com.bellatro.order_lib.adapter.bean.RefreshDialogEntity;
import main.com.bellatro.order_lib.adapter.bean.RefreshTab;
import main.com.bellatro.order_lib.event.IndexEvent;
import main.com.bellatro.order_lib.event.RangeEvent;
import main.com.bellatro.order_lib.listener.RecallListeners;
import main.com.bellatro.order_lib.popup.PayPopupWindow;
import main.com.bellatro.order_lib.presenter.OrderDetailPresenter;
import main.com.bellatro.widget.StepView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单--订单明细
 */
public class OrderDetailActivity extends AbstractListActivity implements View.OnClickListener,
        RecallListeners.RecallCallback {

    /**
     * Order key from the "order_key" extra. It may be null; loadData makes no request when it is
     * empty, and it is also sent to the logistics screen and to the after-sale query in onResume.
     */
    private String orderKey;

    /**
     * Tab index from the "tab_num" extra, default 0. refreshOrderDetail sends it in a RefreshTab
     * event on every refresh.
     */
    private int tabNum;
    private View headerView;
    private View footerView;

    /**
     * Adapter for the order's line items, emptied and refilled by refreshRunnable on each
     * successful load.
     */
    private OrderDetailAdapter adapter;

    /**
     * Side of the order, from the "buyer" extra, default true. It picks role code 0 or 1 in
     * loadData and 1 or 2 in onResume, the contact button text, whether the address is shown, the
     * trade tip, and which money figure is shown.
     */
    private boolean isBuyer;

    /**
     * Last successfully parsed order, replaced on each load. It is null until the first success,
     * so the click handlers check it before reading it.
     */
    private OrderDetailEntity orderDetail;

    /**
     * Created in onCreate with this activity passed as both constructor arguments; it loads the
     * order and performs cancel, delete, ship, remind and refund prompts.
     */
    private OrderDetailPresenter actionHandler;

    /**
     * These views are bound by ViewUtils.inject; the ones inside the header and footer layouts
     * stay null until createHeaderView and createFooterView have run in onCreate.
     */
    @ViewInject(R.id.less_layout)
    LinearLayout lessLayout;
    @ViewInject(R.id.txt_zhe)
    TextView sellerDealFeeText;
    @ViewInject(R.id.zhe_layout)
    LinearLayout sellerDealFeeLayout;
    @ViewInject(R.id.ll_logistics_info)
    LinearLayout logisticsInfoLayout;
    @ViewInject(R.id.text_logistics_status)
    TextView logisticsStatusText;
    @ViewInject(R.id.text_logistics_detail)
    TextView logisticsDetailText;
    @ViewInject(R.id.ll_receive_address)
    LinearLayout receiveAddressLayout;
    @ViewInject(R.id.because_title)
    TextView becauseTitle;
    @ViewInject(R.id.because_content)
    TextView becauseContent;
    @ViewInject(R.id.order_detaile_account_name)
    TextView accountName;
    @ViewInject(R.id.order_detaile_account_phone)
    TextView accountPhone;
    @ViewInject(R.id.order_detaile_account_address)
    TextView accountAddress;
    @ViewInject(R.id.order_items_title)
    TextView itemsTitle;
    @ViewInject(R.id.leave_message)
    TextView leaveMessage;
    @ViewInject(R.id.txt_count_commodity)
    TextView countCommodity;
    @ViewInject(R.id.txt_count_money)
    TextView countMoney;
    @ViewInject(R.id.btn_send_message)
    Button btnSendMessage;
    @ViewInject(R.id.btn_cancel_order)
    Button btnCancelOrder;
    @ViewInject(R.id.btn_pay)
    Button btnPay;
    @ViewInject(R.id.log_layout)
    LinearLayout logLayout;
    @ViewInject(R.id.order_id_txt)
    TextView orderIdText;
    @ViewInject(R.id.btn_refund_order)
    Button btnRefundOrder;
    @ViewInject(R.id.btn_extend_receipt)
    Button btnExtendReceipt;
    @ViewInject(R.id.btn_link_customer)
    Button btnLinkCustomer;
    @ViewInject(R.id.btn_del_order)
    Button btnDelOrder;
    @ViewInject(R.id.step_view)
    StepView stepView;
    @ViewInject(R.id.txt_reminds)
    TextView txtReminds;
    @ViewInject(R.id.pay_function)
    TextView payFunction;
    @ViewInject(R.id.preferential_layout)
    LinearLayout preferentialLayout;
    @ViewInject(R.id.txt_preferential)
    TextView txtPreferential;
    @ViewInject(R.id.textView14)
    TextView payLabel;
    @ViewInject(R.id.txt)
    TextView freightNoteText;
    @ViewInject(R.id.txt_less)
    TextView lessAmountText;
    /**
     * Seller label from a string resource, loaded in onCreate and spliced into the status titles
     * and texts.
     */
    private String sellerLabel;

    /** 支付对话框 */
    private PayPopupWindow paymentHelper;

    /** 是否进入详情第一次 */
    private boolean firstLoad = true;

    /**
     * Line items whose isRefundTagNew is 0, rebuilt on each refresh with the order status and cash
     * tag copied onto each item; this list is what the refund chooser receives.
     */
    private List<OrderDetailListEntity> orderDetailListEntity_List = new ArrayList<OrderDetailListEntity>();

    /**
     * Starts a fetch through the presenter, with role code 0 for the buyer and 1 for the seller;
     * the reply comes back through onRecallChanged.
     */
    @Override
    public void loadData(boolean isFirstPage) {
        showLoading(isFirstPage);

        // From here on every onResume calls refreshOrderDetail; before any load has run, onResume
        // skips that refresh so the screen is not loaded twice on entry.
        firstLoad = false;

        if(StringUtils.isNotEmpty(orderKey)){
            actionHandler.changeOrderStatus(isBuyer ? 0 : 1, orderKey, isFirstPage);
        }else{
            // Without a key no request is sent; the only feedback is this toast.
            getPhotoHelper().showToast("加载失败请重试");
        }
    }

    /**
     * Sets the layout, title bar and intent values, then builds the list with its header and
     * footer before the adapter and wires the buttons.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.order_detail_act);
        super.onCreate(savedInstanceState);

        // 中间标题
        getDialogHelper().titleView.setText(getResources().getString(R.string.order_detail_title));

        getDialogHelper().hideRightButton();
        findViewById(R.id.include_line).setVisibility(View.GONE);
        sellerLabel = getResources().getString(R.string.order_seller);

        getPhotoHelper().showLoading();

        // Defaults: buyer side when the extra is missing, tab 0, and a null key when "order_key"
        // is absent.
        isBuyer = getIntent().getBooleanExtra("buyer", true);
        orderKey = getIntent().getStringExtra("order_key");
        tabNum = getIntent().getIntExtra("tab_num",0);

        actionHandler = new OrderDetailPresenter(this, this);

        // Header and footer are added before setAdapter, since older ListView versions only accept
        // header views before an adapter is set; creating them also injects their fields.
        getListView().addHeaderView(createHeaderView());

        getListView().addFooterView(createFooterView());

        adapter = new OrderDetailAdapter(this, getListView());
        setAdapter(adapter);

        // Runs after the header and footer injection, so buttons that live in those layouts are
        // already bound when passed on.
        actionHandler.bindClickListeners(btnPay, btnExtendReceipt, btnRefundOrder, btnLinkCustomer,
                btnCancelOrder, btnDelOrder, btnSendMessage);

        if(isBuyer){
            btnSendMessage.setText("联系卖家");
        }else{
            btnSendMessage.setText("联系买家");
        }

        // 是否需要显示 收货地址
        receiveAddressLayout.setVisibility(isBuyer ? View.VISIBLE : View.GONE);

        // The trade tip depends only on the side, so it is set once here and not on each refresh.
        updateTradeTip();
    }

    /**
     * Opens the logistics detail screen with the order key and the address text currently shown;
     * before the first refresh that text is whatever the layout holds.
     */
    private final View.OnClickListener logisticsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(OrderDetailActivity.this,
                    LogisticsDetailActivity.class);
            intent.putExtra("extra_string_order_id",
                    OrderDetailActivity.this.orderKey);
            intent.putExtra("extra_string_address",
                    accountAddress.getText()
                            .toString().trim());
            startActivityWithSlide(intent);
        }
    };

    /**
     * Fills the logistics panel. isShowDeliver 0 hides it; otherwise the deliver info must be
     * present, and its view status 1 to 4 picks the status and detail texts, with status 3 further
     * split by delivery type. Other view statuses change no text.
     */
    private void updateLogistics(OrderDetailEntity.DataEntity dataEntity) {

        if (dataEntity.getIsShowDeliver() == 0) {
            logisticsInfoLayout.setVisibility(View.GONE);
        } else {
            OrderDetailLogisticsEntity logisticsEntity = dataEntity
                    .getNewOrderDeliverInfo();
            if (logisticsEntity != null
                    ) {
                logisticsInfoLayout.setVisibility(View.VISIBLE);
                logisticsInfoLayout.setOnClickListener(logisticsClickListener);
            }else{
                // Null deliver info returns early, leaving the panel's visibility and texts as the
                // layout or a previous refresh left them.
                return;
            }
            switch (logisticsEntity.getViewStatus()) {
                case 1:
                    logisticsStatusText.setText(R.string.logistics_status_delivered);
                    logisticsDetailText.setText(R.string.logistics_status_delivered_detail);
                    break;
                case 2:
                    logisticsStatusText.setText(R.string.logistics_status_collected);
                    String fmt = getString(R.string.logistics_status_collected_detail,
                            logisticsEntity.getCanvassion().getUserName());
                    SpannableString msp = new SpannableString(fmt);
                    // The styled range is counted from the end of the formatted text: for a
                    // 30-character string it covers indices 19 to 24, five characters, so the
                    // resource must keep the name in that position.
                    msp.setSpan(getPhotoHelper().payLabel, fmt.length() - 11, fmt.length() - 6,
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    logisticsDetailText.setText(msp);
                    break;
                case 3:
                    logisticsStatusText.setText(R.string.logistics_status_transporting);
                    // Type 3 formats a name, arrival text and delivery money; type 2 arrival and
                    // money; type 1 arrival only. Any other type leaves the detail text unchanged.
                    if (dataEntity.getNewOrderDeliverInfo().getType() == 3) {
                        String f = getString(R.string.logistics_status_transporting_normal,
                                dataEntity.getNewOrderDeliverInfo().getName(), getArrivalText(logisticsEntity
                                        .getExpectedArrival()),
                                NumberUtils.DECIMAL_FORMAT.format(logisticsEntity
                                .getDeliveryMoney()));
                        SpannableString ms = new SpannableString(f);
                        // Colors the text strictly between the last 【 and the last 】; if they sit
                        // at 10 and 14 the span is 11 to 14 exclusive, three characters. Each of
                        // these format strings needs such a bracket pair.
                        ms.setSpan(
                                new ForegroundColorSpan(getResources().getColor(
                                        R.color.high_light_blue)),
                                f.lastIndexOf("【") + 1, f.lastIndexOf("】"),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        logisticsDetailText.setText(ms);
                    } else if (dataEntity.getNewOrderDeliverInfo().getType() == 2) {
                        String f = getString(R.string.logistics_status_transporting_moto,
                                getArrivalText(logisticsEntity.getExpectedArrival())
                                , NumberUtils.DECIMAL_FORMAT.format(logisticsEntity
                                        .getDeliveryMoney()));
                        SpannableString ms = new SpannableString(f);
                        ms.setSpan(
                                new ForegroundColorSpan(getResources().getColor(
                                        R.color.high_light_blue)),
                                f.lastIndexOf("【") + 1, f.lastIndexOf("】"),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        logisticsDetailText.setText(ms);
                    } else if (dataEntity.getNewOrderDeliverInfo().getType() == 1) {
                        String f = getString(
                                R.string.logistics_status_transporting_pick_detail,
                                getArrivalText(logisticsEntity.getExpectedArrival()));
                        SpannableString ms = new SpannableString(f);
                        ms.setSpan(
                                new ForegroundColorSpan(getResources().getColor(
                                        R.color.high_light_blue)),
                                f.lastIndexOf("【") + 1, f.lastIndexOf("】"),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        logisticsDetailText.setText(ms);
                    }
                    break;
                case 4:
                    logisticsStatusText.setText(R.string.logistics_status_signed);
                    logisticsDetailText
                            .setText(R.string.logistics_status_signed_detail);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Maps arrival codes 1 to 8 to their string resources; any other code yields an empty string,
     * which is then formatted into the message as is.
     */
    private String getArrivalText(int arrivalType) {
        String v = "";
        switch (arrivalType) {
            case 1:
                v = getString(R.string.logistics_arrival_1);
                break;
            case 2:
                v = getString(R.string.logistics_arrival_2);
                break;
            case 3:
                v = getString(R.string.logistics_arrival_3);
                break;
            case 4:
                v = getString(R.string.logistics_arrival_4);
                break;
            case 5:
                v = getString(R.string.logistics_arrival_5);
                break;
            case 6:
                v = getString(R.string.logistics_arrival_6);
                break;
            case 7:
                v = getString(R.string.logistics_arrival_7);
                break;
            case 8:
                v = getString(R.string.logistics_arrival_8);
                break;
            default:
                break;
        }
        return v;
    }

    /**
     * Fixed reminder text chosen by side; the seller version adds a fourth item about confirming
     * shipment.
     */
    private void updateTradeTip() {
        String fmt = isBuyer ?
                "交易提醒 \n 1.安途交易将为你担保交易资金的安全，保证在线交易资金不遗失。\n 2.请确保实际收货地址为订单中地址，或已与卖家约定更新的收货地址。\n 3.货到付款的订单请确保双方已约定清楚。"
                :
                "交易提醒\n1.安途交易将为你担保交易资金的安全，保证在线交易资金不遗失。\n2.请确保实际收货地址为订单中的地址，或已与买家约定更新的收货地址。\n 3.货到付款的订单请确保双方已约定清楚。\n4.出货后，请立即操作“确认发货”，以便买家了解订单状态。";
        txtReminds.setText(fmt);
    }

    @Override
    protected boolean onAddToCart() {
        return false;
    }

    /**
     * Sets the status title, explanation, step bar and main button for status 1 to 6. The extend,
     * delete, contact and pay buttons are hidden first so a state left by an earlier refresh does
     * not remain; the refund and cancel buttons are handled in onResume instead.
     */
    private void updateButtonsByStatus(OrderDetailEntity.DataEntity dataEntity) {
        btnExtendReceipt.setVisibility(View.GONE);
        btnDelOrder.setVisibility(View.GONE);
        btnLinkCustomer.setVisibility(View.GONE);
        btnPay.setVisibility(View.GONE);
        switch (dataEntity.getStatus()) {
            case 1:
                becauseTitle.setText("订单已提交,等待买家付款");
                becauseContent.setText("订单超过24小时未付款自动取消");
                // Only the buyer gets a pay button while payment is pending; the seller sees no
                // action here.
                if(isBuyer){
                    btnPay.setVisibility(View.VISIBLE);
                    btnPay.setText("付款");
                }

                // Completed step index 0 to 3 lines up with the four labels and the step count of
                // 4 set in refreshRunnable.
                stepView.setCompleteStepNum(0);
                stepView.setText(new String[]{"已拍下", "待支付", "待发货", "待收货"});
                stepView.setVisibility(View.VISIBLE);
                break;
            case 2:
                becauseTitle.setText("订单已支付，等待" + sellerLabel + "发货");
                becauseContent.setText("订单支付成功，等待" + sellerLabel + "确认并发货");
                if (isBuyer) {
                    btnPay.setText("提醒发货");
                    btnPay.setVisibility(View.VISIBLE);
                } else {
                    btnPay.setVisibility(View.VISIBLE);
                    btnPay.setText("确认发货");
                }
                stepView.setCompleteStepNum(1);
                stepView.setVisibility(View.VISIBLE);
                stepView.setText(new String[]{"已拍下", "已支付", "待发货", "待收货"});
                break;
            case 3:
                becauseTitle.setText(sellerLabel + "已发货");
                becauseContent.setText(sellerLabel + "已发货，确认收货后，货款将汇入" + sellerLabel + "账户");
                if (isBuyer) {
                    btnPay.setVisibility(View.VISIBLE);
                    btnPay.setText("确认收货");
                    // Extending receipt is offered only while the flag is 0, and a cash tag of 1
                    // hides it again: flag 0 with cash tag 1 ends hidden.
                    if(dataEntity.getChangeDefaultReceivementDTFlag()==0) {
                        btnExtendReceipt.setVisibility(View.VISIBLE);
                    }
                    if(dataEntity.getCashTag()==1) {
                        btnExtendReceipt.setVisibility(View.GONE);
                    }
                } else {
                    btnPay.setVisibility(View.VISIBLE);
                    btnPay.setText("提醒收货");
                }
                stepView.setCompleteStepNum(2);
                stepView.setVisibility(View.VISIBLE);
                stepView.setText(new String[]{"已拍下", "已支付", "已发货", "待收货"});
                break;
            case 4:
                becauseTitle.setText("交易成功");
                becauseContent.setText("交易成功,已将货款汇入" + sellerLabel + "账户");
                stepView.setCompleteStepNum(3);
                stepView.setVisibility(View.VISIBLE);
                stepView.setText(new String[]{"已拍下", "已支付", "已发货", "已收货"});
                break;
            // Cancelled and closed orders change only the texts; the step bar keeps its layout
            // default or whatever an earlier refresh set.
            case 5:
                becauseTitle.setText("订单已取消");
                becauseContent.setText("订单取消成功");
                break;
            case 6:
                becauseTitle.setText("交易关闭");
                becauseContent.setText("订单已关闭");
                break;
            default:
                break;
        }
    }


    /**
     * Dispatches button clicks by view id; every order action except calling customer service
     * needs a loaded orderDetail and does nothing before one.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel_order:
                if (orderDetail != null) {
                    actionHandler.promptCancel(String.valueOf(orderDetail.getData().getOrderID()));
                }
                break;
            case R.id.btn_extend_receipt:
                if (orderDetail != null) {
                    actionHandler.loadOrder(this,
                            String.valueOf(orderDetail.getData().getOrderID()), new ProxyCallback() {
                                @Override
                                public void onFinish(Object data, RequestCallback.ResponseData responseData) {
                                    // The reply object is cast to ImApiResponse, so the presenter
                                    // call must deliver that type.
                                    handleResponse((ImApiResponse) data, responseData);
                                }

                                public void handleResponse(ImApiResponse response, RequestCallback.ResponseData responseData) {
                                    getPhotoHelper().dismissLoading();
                                    if (response.isSuccess()) {
                                        getPhotoHelper().showToast("延长收货成功");
                                        // Posts this callback object, whose run hides the extend
                                        // button, to the main handler so the view is changed on
                                        // that thread; the button stays hidden until the next
                                        // refresh may show it.
                                        mainHandler.post(this);
                                    } else {
                                        getPhotoHelper().showResponseError(response, "延长收货失败");
                                    }
                                }

                                @Override
                                public void run() {
                                    btnExtendReceipt.setVisibility(View.GONE);
                                }

                                @Override
                                public void onError(Exception exception) {
                                    getPhotoHelper().handleError(exception);
                                }
                            });
                }
                break;
            case R.id.btn_refund_order:
                if (orderDetail != null) {
                    // The refund chooser opens only when isShowApplyRefundTag is 0; any other
                    // value makes the click do nothing.
                    if (orderDetail.getData().getIsShowApplyRefundTag() == 0) {
                        openRefundList();
                    }
                }
                break;
            case R.id.btn_del_order:
                if (orderDetail != null) {
                    actionHandler.promptDelete(isBuyer, String.valueOf(orderDetail.getData().getOrderID()));
                }
                break;
            case R.id.btn_link_customer:
                // Asks to confirm a call to the service number from the us_phone resource.
                getPhotoHelper().showDialConfirm(getString(R.string.us_phone));
                break;
            case R.id.btn_pay:
                if (orderDetail != null) {
                    onPayButtonClick(orderDetail.getData().getStatus());
                }
                break;
            case R.id.btn_send_message:
                if (orderDetail != null) {
                    // The chat click listener receives this view carrying the other party's user
                    // id under tag_user_uid.
                    v.setTag(R.id.tag_user_uid, orderDetail.getData().getLinkUserid());
                    getChatHelper().sendMessageClickListener.onClick(v);
                }
                break;
            default:
                break;
        }
    }


    /**
     * 订单状态刷新
     */
    public void onEventMainThread(RefreshDialogEntity refreshEntity) {
        // When a refresh is requested, shows a dialog that cannot be dismissed by back or by
        // touching outside; its only button reloads through refreshDelayed, without the RefreshTab
        // event that refreshOrderDetail sends.
        if (refreshEntity != null && refreshEntity.needRefresh) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    CommonDialog dialog = new CommonDialog(OrderDetailActivity.this);
                    dialog.setMessage("供货商修改了订单价格，立即刷新查看");
                    dialog.setCancelable(false);
                    dialog.setPositiveButton("立即刷新", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            refreshDelayed();
                        }
                    });
                    // Showing a dialog on an activity that is finishing fails with a bad window
                    // token, so the dialog is dropped in that case.
                    if (OrderDetailActivity.this == null || OrderDetailActivity.this.isFinishing()) return;
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
            });
        }
    }

    /**
     * Builds the payment request from the loaded order. Each line item contributes {"productID":
     * id} when its product id is positive, otherwise {"userBidID": id} when that is positive, and
     * is skipped when both are zero. productId becomes the first positive product id: for items 0,
     * 7, 9 it is 7.
     */
    private void showPayPopup() {

        // 商品订单
        JSONArray arrayGoods = new JSONArray();

        long productId = 0;

        try {
            for (OrderDetailListEntity itemEntity : orderDetail.getData()
                    .getOrderDetailList()) {
                if (productId <= 0) {
                    productId = itemEntity.getProductID();
                }
                if (itemEntity.getProductID() > 0) {
                    JSONObject item = new JSONObject();
                    item.put("productID", itemEntity.getProductID());
                    arrayGoods.put(item);
                } else if (itemEntity.getUserBidID() > 0) {
                    JSONObject item = new JSONObject();
                    item.put("userBidID", itemEntity.getUserBidID());
                    arrayGoods.put(item);
                }
            }
        } catch (JSONException e) {
            // JSONObject.put only throws for invalid numbers; the array built so far is still
            // used.
            e.printStackTrace();
        }
        // The amount goes through BigDecimal from its string form before becoming a double for the
        // popup.
        BigDecimal bigDecimal = new BigDecimal(String.valueOf(orderDetail.getData().getActualPayment()));
        paymentHelper = new PayPopupWindow(this, orderDetail.getData().getOrderID(), productId, bigDecimal.doubleValue(), 1, arrayGoods.toString());
        paymentHelper.show();
    }

    /**
     * Opens the refund chooser with the not-yet-refunded items, the side, and is_finish, which is
     * true for any status 4 or above, for example 4, 5 or 6.
     */
    private void openRefundList() {

        Intent intent = new Intent();
        intent.setClass(this, ChooseRefundOrderListActivity.class);

        ChooseRefundEntity entity = new ChooseRefundEntity();
        entity.setOrderDetailListEntity_list(orderDetailListEntity_List);
        intent.putExtra("buyer",isBuyer);
        intent.putExtra("is_finish", orderDetail.getData().getStatus() >= 4);
        intent.putExtra("order_entity",entity);

        startActivity(intent);

    }

    /**
     * Inflates the header with no parent and injects its annotated fields into this activity.
     */
    public View createHeaderView() {
        headerView = LayoutInflater.from(this).inflate(R.layout.order_detail_header, null);
        ViewUtils.inject(this, headerView);
        return headerView;
    }

    public View createFooterView() {
        footerView = LayoutInflater.from(this).inflate(R.layout.order_detail_footer, null);
        ViewUtils.inject(this, footerView);
        return footerView;
    }

    /**
     * Handles the load reply. On success the order is parsed with Gson from the raw JSON, the
     * views are rebuilt on the main handler, and the list's load state is closed. Result code
     * 10007 shows a dialog offering to leave or to call customer service; any other failure shows
     * the error and closes the screen.
     */
    @Override
    public void onRecallChanged(ImApiResponse response, boolean isFirstPage) {
        if (response.isSuccess()) {

            // orderDetail is replaced before refreshRunnable is posted, so the rebuild reads the
            // new data.
            orderDetail = new Gson().fromJson(response.rawJson.toString(), OrderDetailEntity.class);

            mainHandler.post(refreshRunnable);

            onLoadSuccess(isFirstPage, true);
            getPhotoHelper().dismissLoading();
        } else {
            if (response.resultCode == 10007) {
                // On this path the loading indicator is not dismissed here; cancelling leaves the
                // screen and dialing keeps it open behind the call.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        CommonDialog dialog = new CommonDialog(getActivity());
                        dialog.setMessage(R.string.old_order_tip_text);
                        dialog.setCancelable(false);
                        dialog.setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                        dialog.setPositiveButton(R.string.text_dial, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getPhotoHelper().dialPhone(getString(R.string.phone_kefu));
                            }
                        });
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                    }
                });

            } else {
                getPhotoHelper().dismissLoading();
                getPhotoHelper().showResponseError(response, "获取订单详情失败");
                onLoadSuccess(isFirstPage, true);
                finish();
            }
        }

    }

    /**
     * 点击收货或付款
     */
    private void onPayButtonClick(int status) {
        // Acts on the main button by status: 1 opens payment; 2 lets the buyer remind shipment and
        // the seller ship; 3 lets the buyer confirm receipt and the seller remind receipt. Other
        // statuses do nothing, matching the states where updateButtonsByStatus shows the button.
        switch (status) {
            case 1:// 待付款
                showPayPopup();
                break;

            case 2://待发货
                if (isBuyer) {
                    actionHandler.promptShipment(String.valueOf(orderDetail.getData().getOrderID()));
                } else {
                    // Pay type 4 makes the seller confirm a warning dialog before shipping; the
                    // dialog cannot be cancelled, and only its button proceeds.
                    if (orderDetail.getData().getPayType() == 4) {
                        //货到付款时要弹出提醒
                        mainHandler.post(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        CommonDialog dialog = new CommonDialog(OrderDetailActivity.this);
                                        dialog.setMessage("买家选择了货到付款,请确保在商品送达后,收取买家货款,以免钱货两失.");
                                        dialog.setCancelable(false);
                                        dialog.setPositiveButton("继续", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                onShipOrder();
                                            }
                                        });
                                        if (OrderDetailActivity.this == null || OrderDetailActivity.this.isFinishing()) return;
                                        dialog.setCanceledOnTouchOutside(false);
                                        dialog.show();
                                    }
                                }
                        );
                    } else {
                        onShipOrder();
                    }
                }
                break;
            case 3://待收货
                if (isBuyer) {
                    boolean isRefund = false;
                    // 判断是否存在退款申请
                    for (int i = 0; i < orderDetail.getData().getOrderDetailList().size(); i++) {
                        if (orderDetail.getData().getOrderDetailList().get(i)
                                .getIsRefundTag() == 1) {
                            isRefund = true;
                            break;
                        }
                    }

                    if (isRefund) {
                        getPhotoHelper().showToast("你正在申请退款，无法确认收货");
                    } else {
                        // With cash tag 1 the buyer is sent to the pay popup instead of the
                        // confirmation prompt.
                        if (orderDetail.getData().getCashTag() == 1) {
                            showPayPopup();
                        } else {
                            actionHandler.promptRefund(String.valueOf(orderDetail.getData().getOrderID()));
                        }
                    }

                } else {
                    // 提醒买家收货
                    actionHandler.remindOrder(this, String.valueOf(orderDetail.getData().getOrderID()));
                }
                break;
        }
    }

    /**
     * Order detail type 3 ships directly through the presenter; every other type first opens the
     * shipping certificate screen with the order key.
     */
    private void onShipOrder() {
        if (orderDetail != null) {
            if (orderDetail.getData().getOrderDetailType() == 3) {
                if (actionHandler != null) {
                    actionHandler.shipOrder(this, orderDetail.getData().getOrderID() + "");
                }
            } else {
                openShipCertificate();
            }
        }
    }

    private void openShipCertificate() {
        Intent intent = new Intent();
        intent.setClass(this, ShipCertificateActivity.class);
        intent.putExtra("order_key", String.valueOf(orderDetail.getData().getOrderID()));
        startActivity(intent);
    }

    /**
     * Pull to refresh is off, so reloads come only from code: onResume, events and successful
     * actions.
     */
    @Override
    protected boolean isPullToRefreshEnabled() {
        return false;
    }

    /**
     * Rebuilds the whole screen from orderDetail on the main handler: items, logistics, refund
     * list, status and buttons, money rows, address, transaction log, item count, seller fee, memo
     * and payment method.
     */
    private Runnable refreshRunnable = new Runnable() {
        @SuppressLint("SetTextI18n")
        @Override
        public void run() {

            adapter.clearItems();
            adapter.addAll(orderDetail.getData().getOrderDetailList());
            adapter.notifyDataSetChanged();

            OrderDetailEntity.DataEntity dataEntity = orderDetail.getData();
            updateLogistics(dataEntity);

            // 收集未退款的商品
            orderDetailListEntity_List.clear();
            for (int i = 0; i < orderDetail.getData().getOrderDetailList().size(); i++) {
                if (orderDetail.getData().getOrderDetailList().get(i).isRefundTagNew == 0) {
                    OrderDetailListEntity item = orderDetail.getData().getOrderDetailList().get(i);
                    item.setOrderStatus(orderDetail.getData().getStatus());
                    item.setCashTag(orderDetail.getData().getCashTag());
                    orderDetailListEntity_List.add(item);
                }
            }

            updateButtonsByStatus(dataEntity);
            stepView.setCompleteColor(R.color.teldefen_app_color);
            stepView.setUnCompleteColor(R.color.teldefen_text_color);
            // Four steps match the four labels passed for statuses 1 to 4.
            stepView.setStepCount(4);

            if (dataEntity.getRedPackageDiscount() > 0) {
                lessLayout.setVisibility(View.VISIBLE);
                lessAmountText.setText("-￥" + NumberUtils.DECIMAL_FORMAT.format(dataEntity.getRedPackageDiscount()));
            }else{
                lessLayout.setVisibility(View.GONE);
            }
            adapter.setPosition(dataEntity.getStatus());
            accountName.setText("收货人:" + dataEntity.getRecepient().getName());
            accountPhone.setText(dataEntity.getRecepient().getMobile());
            accountAddress.setText(CityAreaConstant.getShowProvinceCityAreaNameInfo(dataEntity.getRecepient().getAreaID()) + dataEntity.getRecepient().getDetail());
            itemsTitle.setText(dataEntity.getStoreTitle());
            payLabel.setText(isBuyer?"实付":"实收");
            // The buyer sees the actual payment and the seller the actual amount received, both
            // formatted with the shared decimal format.
            countMoney.setText(isBuyer ? "￥" + NumberUtils.DECIMAL_FORMAT.format(dataEntity.getActualPayment()) : "￥" + NumberUtils.DECIMAL_FORMAT.format(dataEntity.getActualAmountReceived()));
            freightNoteText.setText("(不含运费)");


            orderIdText.setText("订单号:" + dataEntity.getOrderCode());
            // Old log rows are removed only when new ones arrive, then one time label per log
            // entry is added in list order.
            if (logLayout.getChildCount() > 0 && dataEntity.getOrderTransactionLogs().size() > 0) {
                logLayout.removeAllViews();
            }
            for (int i = 0; i < dataEntity.getOrderTransactionLogs().size(); i++) {
                View logView = actionHandler.createTimeLabel(dataEntity.getOrderTransactionLogs().get(i).getStatus(),
                        dataEntity.getOrderTransactionLogs().get(i).getCreateDT());
                logLayout.addView(logView);
            }

            // With a count of zero or below the row is hidden instead of showing zero.
            if (dataEntity.getProductCount() > 0) {
                countCommodity.setText("共" + dataEntity.getProductCount() + "件商品");
            } else {
                countCommodity.setVisibility(View.GONE);
            }

            // The seller fee row appears only for the seller, only for detail type 1, and only
            // with a non-empty rule, which is shown prefixed with a minus sign.
            if (!isBuyer && dataEntity.getOrderDetailType() == 1) {// 卖家
                if(StringUtils.isNotEmpty(dataEntity.getSellerDealFeeRule())) {
                    sellerDealFeeLayout.setVisibility(View.VISIBLE);
                    sellerDealFeeText.setText("-"+dataEntity.getSellerDealFeeRule());
                }else{
                    sellerDealFeeLayout.setVisibility(View.GONE);
                }
            } else {
                sellerDealFeeLayout.setVisibility(View.GONE);
            }

            // An empty memo shows the placeholder text instead of a blank line.
            if(StringUtils.isNotEmpty(dataEntity.getMemo())) {
                leaveMessage.setText(dataEntity.getMemo());
            }else {
                leaveMessage.setText("暂无留言");
            }

            if(dataEntity.getOnPayPAmount()>0) {
                txtPreferential.setText("-￥" + NumberUtils.DECIMAL_FORMAT.format(dataEntity.getOnPayPAmount()));
                txtPreferential.setVisibility(View.VISIBLE);
                preferentialLayout.setVisibility(View.VISIBLE);
            }else {
                preferentialLayout.setVisibility(View.GONE);
            }
            // Cash tag 1 shows the cash-on-delivery label; any other value shows online payment.
            payFunction.setText(dataEntity.getCashTag()==1?"货到付款":"在线支付");
        }
    };


    /**
     * After an order action, reloads on success; on failure only the error is shown and the screen
     * stays as it was.
     */
    @Override
    public void onStatusChanged(ImApiResponse response, boolean isFirstPage) {
        if (response.isSuccess()) {
            refreshOrderDetail();
        } else {
            getPhotoHelper().showResponseError(response, "请求发送失败请重试");
        }
    }

    /**
     * 刷新查询
     */
    public void onEventMainThread(EventTempEntity event) {
        // A non-empty toast message without needFinish shows the toast and reloads; needFinish
        // closes the screen whether or not there is a message; an empty message without needFinish
        // does nothing.
        if (event != null) {
            if(StringUtils.isNotEmpty(event.toastMessage) && !event.needFinish ){
                getPhotoHelper().showToast(event.toastMessage);
                refreshOrderDetail();

            }else if(event.needFinish){
                finish();
            }
        }
    }

    /**
     * Posts a RefreshTab for this screen's tab before reloading, so listeners see the refresh even
     * though the reload itself is delayed.
     */
    private void refreshOrderDetail() {
        EventBus.getDefault().post(new RefreshTab(tabNum));
        refreshDelayed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (paymentHelper != null) {
            // Every activity result, whatever its request code and even with null data, is passed
            // to the pay popup once one exists.
            paymentHelper.onPayReturn(data);
        }
    }

    public void onEventMainThread(IndexEvent event) {
        if (event != null) {
            if (paymentHelper != null) {
                // Payment result indexes are forwarded only after a pay popup has been created;
                // before that they are ignored.
                paymentHelper.onPayResult(event.index);
            }
        }
    }

    public void onEventMainThread(RangeEvent rangeEvent) {
        // Only a range with start 4 and end 1 triggers a reload; all other ranges are ignored.
        if (rangeEvent != null
                && rangeEvent.end == 1
                && rangeEvent.start == 4) {
            refreshOrderDetail();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Skipped on the first resume because the first load has not run yet; after that each
        // return to the screen reloads.
        if(!firstLoad){
            refreshOrderDetail();
        }

        // 默认隐藏售后和取消订单按钮
        btnRefundOrder.setVisibility(View.GONE);
        btnCancelOrder.setVisibility(View.GONE);

        // Role code here is 1 for the buyer and 2 for the seller, unlike the 0 and 1 used by
        // loadData.
        getUserService().loadData(orderKey, isBuyer?1:2,
                new ProxyCallback() {
                    @Override
                    public void onFinish(Object data, RequestCallback.ResponseData responseData) {
                        handleResponse((ImApiResponse) data, responseData);
                    }

                    public void handleResponse(final ImApiResponse response, RequestCallback.ResponseData responseData) {
                        if (response.isSuccess()) {
                            if (response.dataObject != null) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        boolean canAfterSale = JSONUtils.getInt(response.dataObject, "canAfterSale", 0) == 1 ? true : false;
                                        boolean cancelFlag = JSONUtils.getInt(response.dataObject, "cancelFlag", 0) == 1 ? true : false;
                                        btnRefundOrder.setVisibility(canAfterSale ? View.VISIBLE : View.GONE);
                                        btnCancelOrder.setVisibility(cancelFlag ? View.VISIBLE : View.GONE);
                                    }
                                });
                            }
                        }
                    }
                });

        // 支付回调
        if (paymentHelper != null) {
            // Runs on every resume once a pay popup exists, so a payment finished outside the app
            // is checked when the user comes back.
            paymentHelper.checkPayResult();
        }
    }

}
