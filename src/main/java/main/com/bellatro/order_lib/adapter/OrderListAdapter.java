/*
 * Renders each order as a list row with its store title, status, product sub-rows, totals and up
 * to two action buttons, and turns button taps into order actions. getView creates or reuses a
 * ViewHolder, and its bindData chooses the buttons from the legacy-data tag, the order type and
 * the status code, each combined with the public isBuyer flag. The owner must set isBuyer before
 * rows bind. Order type 1 is a purchase, and other types are shown as refund or after-sale
 * records. Click listeners keep the row position, look the order up again through getOrderItem on
 * tap, and then show the customer-service phone dialog, call OrderActionPresenter, open the
 * payment popup or start ShipCertificateActivity.
 */
package main.com.bellatro.order_lib.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldefen.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bellatro.android.util.NumberUtils;
import com.bellatro.client.android.dialog.CommonDialog;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import main.com.bellatro.order_lib.activity.order.ShipCertificateActivity;
import main.com.bellatro.order_lib.adapter.bean.OrderListItemEntity;
import main.com.bellatro.order_lib.image.ImageViews;
import main.com.bellatro.order_lib.listener.BaseListener;
import main.com.bellatro.order_lib.popup.PayPopupWindow;
import main.com.bellatro.order_lib.presenter.OrderActionPresenter;
import main.com.bellatro.order_lib.type.AfterSaleType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Items live in AbstractBaseAdapter and are cast to OrderListItemEntity on every read, so only
 * that entity type may be added to this adapter.
 */
public class OrderListAdapter extends AbstractBaseAdapter {

    /**
     * The constructor casts the given context to this type, so the adapter must be created from an
     * AbstractBaseActivity. The activity supplies strings, the phone-dialog and toast helper, and
     * the finishing check used before dialogs.
     */
    private AbstractBaseActivity activity;

    /**
     * A single presenter serves every row. It runs shipping, reminder, shipment-reminder and
     * agreeRefund requests with the activity as context.
     */
    private OrderActionPresenter orderActionHelper;

    /**
     * Formats today's date for daysBetween. Both sides are then parsed with the same day-only
     * pattern, so the current time of day is dropped before the subtraction.
     */
    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    public int orderListType;

    PaymentListener paymentListener;

    /**
     * The span and the builder below are single instances reused by every row. The builder is
     * cleared before each countdown is built, and the span colors the day count inside it.
     */
    private ForegroundColorSpan colorSpan;

    private SpannableStringBuilder spanBuilder;

    /**
     * Passed to the presenter for remindShipment and agreeRefund so the owner receives the outcome
     * of those requests.
     */
    private BaseListener.ExtendedListener operationCallback;

    /**
     * Read each time a row binds to pick buyer or seller buttons. Changing it affects only rows
     * bound after the change.
     */
    public boolean isBuyer;

    public OrderListAdapter(Context context, ViewGroup listView, int orderListType,
            BaseListener.ExtendedListener operationCallback) {
        super(context, listView);
        this.activity = (AbstractBaseActivity) context;
        this.operationCallback = operationCallback;
        this.orderListType = orderListType;
        this.orderActionHelper = new OrderActionPresenter();
        this.colorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.teldefen_app_color));
        this.spanBuilder = new SpannableStringBuilder();
    }

    /**
     * Holds one row's views, looked up once in getView and stored in the row's tag, so a recycled
     * row only needs bindData.
     */
    private class ViewHolder {

        private Button firstButton, secondButton, checkButton, uploadLogisticsButton;
        private TextView storeTitle, statusSubtitle, moneyText, productCountText, allMoneyText, refundMoneyText,
                chronographText, totalLabel;
        private LinearLayout itemsLayout, refundLayout, normalLayout;// 订单详情布局
        private ImageView dividerImage;

        private LinearLayout refundTypeLayout;

        private TextView refundTypeText;

        private TextView refundStatusText;

        /**
         * Rows are recycled, so views that only the after-sale branch turns on are hidden first,
         * and that branch re-shows what applies. The left and right buttons are not reset here,
         * because each status branch sets them itself.
         */
        private void hideActionViews() {
            uploadLogisticsButton.setVisibility(View.GONE);
            checkButton.setVisibility(View.GONE);
            refundTypeLayout.setVisibility(View.GONE);
            refundTypeText.setVisibility(View.GONE);
            refundStatusText.setVisibility(View.GONE);
        }

        /**
         * Binds the order at position in a fixed order: reset, header, buttons, product count,
         * divider, totals, refund block, product sub-rows. The divider step reads the buttons'
         * final visibility, so it must stay after the button logic.
         */
        @SuppressLint("SetTextI18n") void bindData(int position) {
            hideActionViews();
            OrderListItemEntity entity = getOrderItem(position);

            // Concatenating with an empty string always yields a String, so a null title appears
            // as the text null.
            storeTitle.setText(entity.getStoreTitle() + "");
            // The linked user's id goes on the left button under a keyed tag, separate from the
            // plain tag that other buttons use for positions.
            firstButton.setTag(R.id.tag_user_uid, entity.getLinkUserid());
            statusSubtitle.setVisibility(View.VISIBLE);
            statusSubtitle.setText(entity.getStatusName());


            // Legacy orders (tag 2) still get the status 1 to 3 buttons, but every click listener
            // checks the same tag and shows the customer-service phone dialog instead of acting.
            // Statuses 4 to 10 show no buttons.
            if (entity.getNewAndOldDataTag() == 2) {
                switch (entity.getStatus()) {
                    case 1:
                        if (isBuyer) {
                            firstButton.setVisibility(View.GONE);
                            secondButton.setVisibility(View.VISIBLE);
                            secondButton.setText("付款");
                            secondButton.setOnClickListener(new PayClickListener(position));
                        } else {
                            firstButton.setVisibility(View.GONE);
                            secondButton.setVisibility(View.GONE);
                        }
                        break;

                    case 2:
                        if (isBuyer) {
                            firstButton.setVisibility(View.GONE);
                            secondButton.setVisibility(View.VISIBLE);
                            secondButton.setText("提醒发货");
                            secondButton.setOnClickListener(new RemindShipClickListener(position));
                        } else {
                            firstButton.setVisibility(View.GONE);
                            secondButton.setVisibility(View.VISIBLE);
                            secondButton.setText("确认发货");
                            secondButton.setOnClickListener(new ConfirmShipClickListener(position));
                        }
                        break;

                    case 3:
                        if (isBuyer) {
                            firstButton.setVisibility(View.GONE);
                            secondButton.setVisibility(View.VISIBLE);
                            secondButton.setText("确认收货");
                            secondButton.setOnClickListener(new ConfirmReceiptClickListener(position));
                        } else {
                            firstButton.setVisibility(View.GONE);
                            secondButton.setVisibility(View.VISIBLE);
                            secondButton.setText("提醒收货");
                            secondButton.setOnClickListener(new RemindReceiveClickListener(position));
                        }
                        break;

                    case 4:
                        firstButton.setVisibility(View.GONE);
                        secondButton.setVisibility(View.GONE);
                        break;

                    case 5:
                        firstButton.setVisibility(View.GONE);
                        secondButton.setVisibility(View.GONE);
                        break;
                    case 6:
                        firstButton.setVisibility(View.GONE);
                        secondButton.setVisibility(View.GONE);
                        break;
                    case 7:
                        firstButton.setVisibility(View.GONE);
                        secondButton.setVisibility(View.GONE);
                        break;
                    case 8:
                        firstButton.setVisibility(View.GONE);
                        secondButton.setVisibility(View.GONE);
                        break;
                    case 9:
                        firstButton.setVisibility(View.GONE);
                        secondButton.setVisibility(View.GONE);
                        break;
                    case 10:
                        firstButton.setVisibility(View.GONE);
                        secondButton.setVisibility(View.GONE);
                        break;
                }
            } else {
                // Purchases use the same status-to-button mapping as legacy orders. Any other
                // order type falls to the else branch and is shown as an after-sale record.
                if (entity.getOrderType() == 1) {
                    switch (entity.getStatus()) {
                        case 1:
                            if (isBuyer) {
                                secondButton.setVisibility(View.VISIBLE);
                                firstButton.setVisibility(View.GONE);
                                secondButton.setText("付款");
                                secondButton.setOnClickListener(new PayClickListener(position));
                            } else {
                                firstButton.setVisibility(View.GONE);
                                secondButton.setVisibility(View.GONE);
                            }
                            break;

                        case 2:
                            if (isBuyer) {
                                firstButton.setVisibility(View.GONE);
                                secondButton.setVisibility(View.VISIBLE);
                                secondButton.setText("提醒发货");
                                secondButton.setOnClickListener(new RemindShipClickListener(position));
                            } else {
                                firstButton.setVisibility(View.GONE);
                                secondButton.setVisibility(View.VISIBLE);
                                secondButton.setText("确认发货");
                                secondButton.setOnClickListener(new ConfirmShipClickListener(position));
                            }
                            break;

                        case 3:
                            if (isBuyer) {
                                firstButton.setVisibility(View.GONE);
                                secondButton.setVisibility(View.VISIBLE);
                                secondButton.setText("确认收货");
                                secondButton.setOnClickListener(new ConfirmReceiptClickListener(position));
                            } else {
                                firstButton.setVisibility(View.GONE);
                                secondButton.setVisibility(View.VISIBLE);
                                secondButton.setText("提醒收货");
                                secondButton.setOnClickListener(new RemindReceiveClickListener(position));
                            }
                            break;

                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                            firstButton.setVisibility(View.GONE);
                            secondButton.setVisibility(View.GONE);
                            break;
                    }
                } else {
                    // After-sale rows never use the left and right buttons. The upload and check
                    // buttons carry the row position as their plain tag, which tagClickListener
                    // forwards.
                    firstButton.setVisibility(View.GONE);
                    secondButton.setVisibility(View.GONE);
                    uploadLogisticsButton.setTag(position);
                    uploadLogisticsButton.setOnClickListener(tagClickListener);
                    checkButton.setTag(position);
                    checkButton.setOnClickListener(tagClickListener);
                    // The buyer sees upload-logistics only when buyerShippedFlag is 1. The seller
                    // sees check when either seller flag is 1, so sellerCheckFlag 0 with
                    // sellerCheckReceiptFlag 1 still shows it.
                    if (isBuyer) {
                        uploadLogisticsButton.setVisibility(
                                entity.getBuyerShippedFlag() == 1 ? View.VISIBLE : View.GONE);
                    } else {
                        checkButton.setVisibility(entity.getSellerCheckFlag() == 1
                                || entity.getSellerCheckReceiptFlag() == 1 ? View.VISIBLE : View.GONE);
                    }
                    // For these rows the status moves from the subtitle to the refund status text
                    // beside the refund type.
                    statusSubtitle.setVisibility(View.GONE);
                    refundTypeLayout.setVisibility(View.VISIBLE);
                    refundStatusText.setVisibility(View.VISIBLE);
                    refundStatusText.setText(entity.getStatusName());
                    // The label and left icon follow whichever AfterSaleType code matches. A code
                    // that matches none leaves refundTypeText hidden, as hideActionViews left it.
                    if (entity.getRefundType() == AfterSaleType.ONLY_REFUND.getCode()) { // 仅退款
                        refundTypeText.setVisibility(View.VISIBLE);
                        refundTypeText.setText(AfterSaleType.ONLY_REFUND.getLabel());
                        refundTypeText.setCompoundDrawablesWithIntrinsicBounds(
                                context.getResources().getDrawable(R.drawable.ic_return_money), null, null, null);
                    } else if (entity.getRefundType() == AfterSaleType.ONLY_RETURN_GOODS.getCode()) { // 仅退货
                        refundTypeText.setVisibility(View.VISIBLE);
                        refundTypeText.setText(AfterSaleType.ONLY_RETURN_GOODS.getLabel());
                        refundTypeText.setCompoundDrawablesWithIntrinsicBounds(
                                context.getResources().getDrawable(R.drawable.ic_return_goods), null, null, null);
                    } else if (entity.getRefundType() == AfterSaleType.EXCHANGE_GOODS.getCode()) { // 换货
                        refundTypeText.setVisibility(View.VISIBLE);
                        refundTypeText.setText(AfterSaleType.EXCHANGE_GOODS.getLabel());
                        refundTypeText.setCompoundDrawablesWithIntrinsicBounds(
                                context.getResources().getDrawable(R.drawable.ic_exchange), null, null, null);
                    } else if (entity.getRefundType() == AfterSaleType.RETURN_GOODS_AND_REFUND.getCode()) { // 退货退款
                        refundTypeText.setVisibility(View.VISIBLE);
                        refundTypeText.setText(AfterSaleType.RETURN_GOODS_AND_REFUND.getLabel());
                        refundTypeText.setCompoundDrawablesWithIntrinsicBounds(
                                context.getResources().getDrawable(R.drawable.ic_return_goods_and_money), null, null,
                                null);
                    }
                }
            }

            // The count line appears only for purchases with at least one product; a count of 3
            // reads 共3件商品.
            if (entity.getProductCount() > 0 && entity.getOrderType() == 1) {
                productCountText.setVisibility(View.VISIBLE);
                productCountText.setText("共" + entity.getProductCount() + "件商品");
            } else {
                productCountText.setVisibility(View.GONE);
            }
            // The divider hides when both buttons are gone, for example for statuses 4 to 10 or
            // for any after-sale row.
            dividerImage.setVisibility(firstButton.getVisibility() == View.GONE && secondButton.getVisibility()
                    == View.GONE ? View.GONE : View.VISIBLE);

            // 合计：判断订单类型及退款付款类型
            totalLabel.setText(entity.getOrderType() == 1 ? "合计：￥" : "退款金额：￥");
            // 合计金额
            moneyText.setText(NumberUtils.DECIMAL_FORMAT.format(entity.getActualPayment()));

            // The refund block replaces the normal totals only when a refund record exists and the
            // status is 5, 6, 7, 9 or 10. Status 8 or a missing refund record keeps the normal
            // layout. Inside the block only status 5 shows the countdown.
            if (entity.getRefundBean() != null && (entity.getStatus() == 5
                    || entity.getStatus() == 6 || entity.getStatus() == 7
                    || entity.getStatus() == 9 || entity.getStatus() == 10)) {
                normalLayout.setVisibility(View.GONE);
                refundLayout.setVisibility(View.VISIBLE);
                chronographText.setVisibility(View.VISIBLE);
                allMoneyText.setText("交易金额:￥" + entity.getActualPayment());// 交易金额
                refundMoneyText.setText("￥" + NumberUtils.DECIMAL_FORMAT.format(entity.getRefundBean().getAmount()));
                if (entity.getStatus() == 5) {
                    spanBuilder.clear();
                    try {
                        // The text is a seven-character prefix, two spaces, the day count and 天.
                        // refundStatus 1 selects the automatic-refund prefix and any other value
                        // the cancel-refund one. The count is whole days from today to
                        // autoHandleDT, as daysBetween computes it.
                        spanBuilder.append(entity.getRefundBean().getRefundStatus() == 1 ? "自动退款倒计时  "
                                : "撤销退款倒计时  ").append(String.valueOf(
                                        daysBetween(df.format(new Date()), entity.getRefundBean().getAutoHandleDT())))
                                .append("天");
                        // Colors from index 7 up to just before the final 天. For a count of 3 the
                        // text has 11 characters, so the span covers indices 7 to 9: the two
                        // spaces and the digit. A two-digit count widens the span by one.
                        spanBuilder.setSpan(colorSpan, 7, spanBuilder.toString().length() - 1,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // This runs even after a failure above, so whatever the builder holds is
                    // shown, uncolored if setSpan did not run.
                    chronographText.setText(spanBuilder);
                    chronographText.setVisibility(View.VISIBLE);
                } else {
                    chronographText.setVisibility(View.GONE);
                }
            } else {
                chronographText.setVisibility(View.GONE);
                normalLayout.setVisibility(View.VISIBLE);
                refundLayout.setVisibility(View.GONE);
            }

            // 商品列表
            if (entity != null && entity.getOrderDetailList() != null && entity.getOrderDetailList().size() > 0) {
                // Child rows are reused by index. Existing children are rebound, and new ones are
                // inflated and appended only when this order has more products than the layout
                // holds, so the layout grows to the largest order this row view has shown.
                for (int i = 0; i < entity.getOrderDetailList().size(); i++) {
                    final OrderListItemEntity.OrderDetailListEntity entityDetail = entity.getOrderDetailList().get(i);
                    View itemsLayoutChild;
                    if (itemsLayout.getChildCount() > i) {
                        itemsLayoutChild = itemsLayout.getChildAt(i);
                    } else {
                        itemsLayoutChild = inflater.inflate(R.layout.item_item_orderlist_item, itemsLayout, false);
                        itemsLayout.addView(itemsLayoutChild);
                    }
                    // Each child keeps its ProductViewHolder in its tag, created the first time
                    // the child is bound.
                    Object itemHolderObject = itemsLayoutChild.getTag();
                    ProductViewHolder itemHolder = null;
                    if (itemHolderObject == null) {
                        itemHolder = new ProductViewHolder(itemsLayoutChild);
                        itemsLayoutChild.setTag(itemHolder);
                    } else {
                        itemHolder = (ProductViewHolder) itemHolderObject;
                    }
                    itemsLayoutChild.setVisibility(View.VISIBLE);
                    itemHolder.titleText.setText(entityDetail.getProduct().getProductTitle());
                    itemHolder.priceText.setText("￥" + NumberUtils.DECIMAL_FORMAT.format(entityDetail.getQPrice()));
                    itemHolder.quantityText.setText("x" + entityDetail.getQuantity());
                    itemHolder.bidTypeText.setText(entityDetail.getProduct().getProductDesc());
                    // isRefundTag 0 hides the badge. A value of 1 shows 售后中, and any other
                    // positive value shows 售后完成.
                    itemHolder.afterSaleText.setVisibility(entityDetail.getIsRefundTag() > 0 ? View.VISIBLE : View.GONE);
                    itemHolder.afterSaleText.setText(entityDetail.getIsRefundTag() == 1 ? "售后中" : "售后完成");
                    ImageViews.setImage(itemHolder.productImage, entityDetail.getProduct().getProductPic());
                }
                // Children beyond this order's product count stay attached but hidden. For
                // example, 4 children and 2 products hide indices 2 and 3.
                for (int i = entity.getOrderDetailList().size(); i < itemsLayout.getChildCount(); i++) {
                    View itemsLayoutChild = itemsLayout.getChildAt(i);
                    if (itemsLayoutChild != null) {
                        itemsLayoutChild.setVisibility(View.GONE);
                    }
                }
            } else {
                // With no products every child is hidden, and none is removed.
                for (int i = 0; i < itemsLayout.getChildCount(); i++) {
                    itemsLayout.getChildAt(i).setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Forwards the position stored in the tapped view's plain tag to the owner's item listener,
     * passing a null parent, a null view and id 0, so the listener can rely only on the position.
     * Nothing happens while no listener is set.
     */
    private final View.OnClickListener tagClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(null, null, (int) v.getTag(), 0);
            }
        }
    };

    private static final class ProductViewHolder {

        @ViewInject(R.id.order_item_item_image) SimpleDraweeView productImage;

        @ViewInject(R.id.order_text_desc) TextView titleText;

        @ViewInject(R.id.txt_bidtype) TextView bidTypeText;

        @ViewInject(R.id.order_order_type) TextView afterSaleText;

        @ViewInject(R.id.order_text_num) TextView quantityText;

        @ViewInject(R.id.order_txt_money) TextView priceText;

        public ProductViewHolder(View view) {
            ViewUtils.inject(this, view);
        }
    }

    @Override
    public Collection getItems() {
        return getOrderList();
    }

    /**
     * Unchecked cast of the base adapter's items. It holds only while the base stores a List whose
     * elements are OrderListItemEntity.
     */
    public List<OrderListItemEntity> getOrderList() {
        return (List<OrderListItemEntity>) super.getItems();
    }

    @Override
    public Object getItem(int position) {
        return getOrderItem(position);
    }

    /**
     * Returns the entity typed as AdapterBean, which compiles because OrderListItemEntity is an
     * AdapterBean.
     */
    @Override
    public AbstractBaseAdapter.AdapterBean getItemAt(int position) {
        return getOrderItem(position);
    }

    /**
     * All typed item access goes through here. Listeners call it again at tap time, so a tap reads
     * whatever order sits at that position by then.
     */
    public OrderListItemEntity getOrderItem(int position) {
        return (OrderListItemEntity) super.getItemAt(position);
    }

    /**
     * Inflates the row and looks up its views once for a new row, and otherwise reuses the tagged
     * holder. bindData runs every time because a reused row may now show a different order.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.order_item_orderlist, parent, false);
            holder.firstButton = (Button) convertView.findViewById(R.id.order_btn_left);
            holder.secondButton = (Button) convertView.findViewById(R.id.order_btn_right);
            holder.uploadLogisticsButton = (Button) convertView.findViewById(R.id.btn_upload_logistics);
            holder.checkButton = (Button) convertView.findViewById(R.id.btn_check);
            holder.storeTitle = (TextView) convertView.findViewById(R.id.order_text_store_title);
            holder.statusSubtitle = (TextView) convertView.findViewById(R.id.order_text_status_subtitle);
            holder.moneyText = (TextView) convertView.findViewById(R.id.order_text_moneys);
            holder.productCountText = (TextView) convertView.findViewById(R.id.order_text_nums);
            holder.itemsLayout = (LinearLayout) convertView.findViewById(R.id.item_item_layout);
            holder.chronographText = (TextView) convertView.findViewById(R.id.txt_chronograph);
            holder.refundLayout = (LinearLayout) convertView.findViewById(R.id.refund_layout);
            holder.allMoneyText = (TextView) convertView.findViewById(R.id.all_money);
            holder.refundMoneyText = (TextView) convertView.findViewById(R.id.refund_money);
            holder.normalLayout = (LinearLayout) convertView.findViewById(R.id.normal_layout);
            holder.dividerImage = (ImageView) convertView.findViewById(R.id.img_line);
            holder.totalLabel = (TextView) convertView.findViewById(R.id.txt_txt);
            holder.refundTypeLayout = (LinearLayout) convertView.findViewById(R.id.ll_refund_type);
            holder.refundTypeText = (TextView) convertView.findViewById(R.id.tv_refund_type);
            holder.refundStatusText = (TextView) convertView.findViewById(R.id.tv_refund_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.bindData(position);
        return convertView;
    }

    /**
     * Receives upload and check taps through tagClickListener. It stays null until
     * setOnItemClickListener is called.
     */
    private AdapterView.OnItemClickListener itemClickListener;

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Returns whole days from smdate to bdate, both read with the yyyy-MM-dd pattern. parse reads
     * from the start of the text, so a longer date-time string is accepted up to its day part. The
     * millisecond gap is divided by 86,400,000 and truncated toward zero: 172,800,000 ms gives 2,
     * a deadline already passed gives a negative count, and an unparsable string gives 0.
     */
    public long daysBetween(String smdate, String bdate) {
        long between_days = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date beginDate = sdf.parse(smdate);
            Date endDate = sdf.parse(bdate);
            long time = endDate.getTime() - beginDate.getTime(); // 得到两者的毫秒数
            between_days = time / (1000 * 60 * 60 * 24); // 转化成天
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        return between_days;
    }

    /**
     * 发起付款
     */
    private void requestPayment(OrderListItemEntity itemEntity) {
        // A null order does nothing.
        if (itemEntity == null) {
            return;
        }

        // Legacy orders cannot be paid here, so the customer-service phone dialog is shown instead
        // of the popup.
        if (itemEntity.getNewAndOldDataTag() == 2) {
            activity.getPhotoHelper().showPhoneDialog(
                    activity.getString(R.string.phone_kefu), activity.getString(R.string.old_order_tip_text));
            return;
        }

        // productId takes the first positive productID. Until one is found each entry overwrites
        // it, so a list with none keeps the last entry's value. Each entry adds one JSON object
        // keyed by productID when that id is positive, or else by userBidID when that is positive,
        // or else nothing. Example: productIDs 0, 12 and 15, with userBidID 7 on the first, give
        // productId 12 and [{userBidID:7},{productID:12},{productID:15}].
        long productId = 0;
        JSONArray jsonArray = new JSONArray();
        try {
            for (OrderListItemEntity.OrderDetailListEntity entity : itemEntity.getOrderDetailList()) {
                if (productId <= 0) {
                    productId = entity.getProductID();
                }
                if (entity.getProductID() > 0) {
                    jsonArray.put(new JSONObject().put("productID", entity.getProductID()));
                } else if (entity.getUserBidID() > 0) {
                    jsonArray.put(new JSONObject().put("userBidID", entity.getUserBidID()));
                }
            }
        } catch (JSONException e) {
            // A JSON failure ends the loop early, but payment still goes ahead with the entries
            // added so far.
            e.printStackTrace();
        }
        // The amount is formatted with NumberUtils.DECIMAL_FORMAT and parsed back, so the popup
        // receives the figure as that format renders it rather than the raw double.
        BigDecimal bigDecimal = new BigDecimal(NumberUtils.DECIMAL_FORMAT.format(itemEntity.getActualPayment()));
        PayPopupWindow mPayPopupWindow = new PayPopupWindow(
                activity, itemEntity.getOrderID(), productId, bigDecimal.doubleValue(), 1, jsonArray.toString());
        // The owner receives the popup before it is shown, so it can attach its own handling. This
        // call requires setPaymentListener to have been called first.
        paymentListener.onPaymentRequested(mPayPopupWindow);
        mPayPopupWindow.show();
    }

    public void setPaymentListener(PaymentListener paymentListener) {
        this.paymentListener = paymentListener;
    }

    /**
     * 付款弹窗显示前的回调
     */
    public interface PaymentListener {

        /**
         * Called with the newly built payment popup just before show.
         */
        void onPaymentRequested(PayPopupWindow payPopupWindow);
    }

    // 卖家右键：确认发货
    private class ConfirmShipClickListener implements View.OnClickListener {

        /**
         * Row position captured at bind time; the order itself is fetched again on tap.
         */
        private int position;

        public ConfirmShipClickListener(int position) {
            super();
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Legacy orders only get the customer-service phone dialog.
            if (getOrderItem(position).getNewAndOldDataTag() == 2) {
                activity.getPhotoHelper().showPhoneDialog(activity.getString(R.string.phone_kefu),
                        activity.getString(R.string.old_order_tip_text));
                return;
            }
            // A cash-on-delivery order first shows a non-cancelable warning that the seller must
            // collect payment on delivery, and only its continue button goes on to shipping. Other
            // orders go to shipping straight away.
            if (getOrderList().get(position).getCashTag() == 1) { // 货到付款
                // Building and showing the dialog is posted to the handler. When it runs, the
                // dialog appears only if the activity exists and is not finishing, and otherwise
                // the tap has no effect.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        CommonDialog popup = new CommonDialog(context);
                        popup.setMessage("买家选择了货到付款,请确保在商品送达后,收取买家货款,以免钱货两失.");
                        popup.setCancelable(false);
                        popup.setPositiveButton("继续", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showOrderDetail(position);
                            }
                        });
                        if (!(activity == null || activity.isFinishing())) {
                            popup.show();
                            popup.setCanceledOnTouchOutside(false);
                        }
                    }
                });
            } else {
                showOrderDetail(position);
            }
        }

    }

    // 卖家发货：订单详情类型为3时直接发货，否则进入发货凭证页
    private void showOrderDetail(int position) {
        OrderListItemEntity itemEntity = getOrderList().get(position);
        // The direct path ships through the presenter without leaving the list. The certificate
        // page receives the order ID as a string under the order_key extra.
        if (itemEntity.getOrderDetailType() == 3) {
            orderActionHelper.shipOrder(activity, itemEntity.getOrderID() + "");
        } else {
            Intent intent = new Intent();
            intent.setClass(context, ShipCertificateActivity.class);
            intent.putExtra("order_key", itemEntity.getOrderID() + "");
            context.startActivity(intent);
        }
    }

    // 卖家右键：提醒收货
    private class RemindReceiveClickListener implements View.OnClickListener {

        private int position;

        public RemindReceiveClickListener(int position) {
            super();
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // 老数据提示联系客服
            if (getOrderItem(position).getNewAndOldDataTag() == 2) {
                activity.getPhotoHelper().showPhoneDialog(activity.getString(R.string.phone_kefu),
                        activity.getString(R.string.old_order_tip_text));
            } else {
                // Non-legacy orders are reminded through the presenter with the order ID as a
                // string and without the operation callback.
                orderActionHelper.remindOrder(activity, getOrderList().get(position).getOrderID() + "");
            }
        }
    }


    // 买家右键：付款
    private class PayClickListener implements View.OnClickListener {

        private int position;

        public PayClickListener(int position) {
            super();
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The whole payment flow, including the null and legacy checks, lives in
            // requestPayment.
            requestPayment(getOrderItem(position));
        }

    }

    // 买家右键：提醒发货
    private class RemindShipClickListener implements View.OnClickListener {

        private int position;

        public RemindShipClickListener(int position) {
            super();
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // 老数据提示联系客服
            if (getOrderItem(position).getNewAndOldDataTag() == 2) {
                activity.getPhotoHelper().showPhoneDialog(activity.getString(R.string.phone_kefu),
                        activity.getString(R.string.old_order_tip_text));
            } else {
                final OrderListItemEntity itemEntity = getOrderItem(position);
                // The reminder's result is reported through operationCallback.
                orderActionHelper.remindShipment(activity, itemEntity.getOrderID() + "", operationCallback);
            }
        }

    }

    // 买家右键：确认收货
    private class ConfirmReceiptClickListener implements View.OnClickListener {

        private int position;

        public ConfirmReceiptClickListener(int position) {
            super();
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Set when any product line is in after-sale (isRefundTag 1). Lines with a finished
            // after-sale, meaning other positive values, do not block receipt.
            boolean isAfter = false;
            // 老数据提示联系客服
            if (getOrderItem(position).getNewAndOldDataTag() == 2) {
                activity.getPhotoHelper().showPhoneDialog(activity.getString(R.string.phone_kefu),
                        activity.getString(R.string.old_order_tip_text));
            } else {
                // 判断是否为售后中
                for (int i = 0; i < getOrderItem(position).getOrderDetailList().size(); i++) {
                    if (getOrderItem(position).getOrderDetailList().get(i).getIsRefundTag() == 1) {
                        isAfter = true;
                        break;
                    }
                }
                // An ongoing after-sale blocks receipt with a toast. Otherwise cash-on-delivery
                // orders (cashTag 1) go to the payment popup, and all others call agreeRefund on
                // the presenter with the order ID and operationCallback.
                if (isAfter) {
                    activity.getPhotoHelper().showToast("你正在申请退款，无法确认收货");
                } else {
                    if (getOrderItem(position).getCashTag() == 1) {
                        requestPayment(getOrderItem(position));
                    } else {
                        orderActionHelper.agreeRefund(activity, getOrderList().get(position).getOrderID() + "",
                                operationCallback);
                    }
                }
            }
        }
    }

}
