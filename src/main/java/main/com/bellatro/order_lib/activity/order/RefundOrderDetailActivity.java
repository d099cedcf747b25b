/*
 * Shows one refund or return request, identified by the refund_id extra, from the buyer's or the
 * seller's side as chosen by the buyer extra. Each onResume calls loadData, which first hides
 * every conditional view and then sends two independent requests. One request fetches the refund
 * record into refundBean, plus the product summary through a nested request; the other fetches the
 * other party's user id into contactUid for the chat button. showDetail then turns on only the
 * sections and action buttons that the record's status allows. A successful agree or reject
 * reloads the screen, and screens opened from here cause a reload through onResume when they
 * return.
 */
package main.com.bellatro.order_lib.activity.order;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldefen.R;
import com.teldefen.app.LookImageActivity;
import com.teldefen.image.ImageHelper;
import com.teldefen.util.GsonProvider;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.NumberUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.app.OrderRecepientListActivity;
import com.bellatro.client.android.entity.constant.CityAreaConstant;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.service.ProxyCallback;
import com.bellatro.client.android.service.RequestCallback;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import main.com.bellatro.order_lib.adapter.bean.RefundOrderDetailBean;
import main.com.bellatro.order_lib.popup.RejectReasonPopupWindow;
import main.com.bellatro.order_lib.type.AfterSaleType;

/**
 * 退款/退货订单详情
 */
public class RefundOrderDetailActivity extends AbstractBaseActivity {
    /**
     * 点击后可查看申请退款详情
     */
    @ViewInject(R.id.ll_status)
    LinearLayout llStatus;
    @ViewInject(R.id.tv_status)
    TextView tvStatus;
    @ViewInject(R.id.tv_status_desc)
    TextView tvStatusDesc;

    /**
     * Wrapper for the address and inspection sections; showDetail makes it visible whenever either
     * section is shown, and hideAllViews hides it again on each reload.
     */
    @ViewInject(R.id.ll_center_info)
    LinearLayout llCenterInfo;
    /**
     * 收货地址信息,买家据此上传物流信息
     */
    @ViewInject(R.id.ll_receive_address_info)
    LinearLayout llReceiveAddressInfo;
    @ViewInject(R.id.tv_receive_name)
    TextView tvReceiveName;
    @ViewInject(R.id.tv_receive_phone)
    TextView tvReceivePhone;
    @ViewInject(R.id.tv_receive_address)
    TextView tvReceiveAddress;
    /**
     * 验货信息
     */
    @ViewInject(R.id.ll_check_info)
    LinearLayout llCheckInfo;
    @ViewInject(R.id.tv_check)
    TextView tvCheck;
    @ViewInject(R.id.ll_check_img)
    LinearLayout llCheckImg;
    @ViewInject(R.id.sdv_product_img)
    SimpleDraweeView sdvProductImg;
    @ViewInject(R.id.tv_product_title)
    TextView tvProductTitle;
    @ViewInject(R.id.tv_product_desc)
    TextView tvProductDesc;
    @ViewInject(R.id.tv_refund_no)
    TextView tvRefundNo;
    @ViewInject(R.id.tv_refund_type)
    TextView tvRefundType;
    @ViewInject(R.id.tv_refund_number)
    TextView tvRefundNumber;
    @ViewInject(R.id.ll_refund_money)
    LinearLayout llRefundMoney;
    @ViewInject(R.id.tv_refund_money)
    TextView tvRefundMoney;
    @ViewInject(R.id.tv_refund_reason)
    TextView tvRefundReason;
    @ViewInject(R.id.ll_refund_img)
    LinearLayout llRefundImg;
    @ViewInject(R.id.ll_service_money)
    LinearLayout llServiceMoney;
    @ViewInject(R.id.tv_service_money)
    TextView tvServiceMoney;

    /**
     * Holds the action rows and is visible only when showDetail picks one of its three
     * status-driven action groups.
     */
    @ViewInject(R.id.ll_bottom)
    LinearLayout llBottom;
    /**
     * 买家上传物流信息
     */
    @ViewInject(R.id.btn_upload_logistics)
    Button btnUploadLogistics;
    /**
     * 卖家进行验货后,同意申请退款/重新发货,或拒绝申请退款
     */
    @ViewInject(R.id.ll_reject_or_agree_apply)
    LinearLayout llRejectOrAgreeApply;
    @ViewInject(R.id.btn_reject_apply)
    Button btnRejectApply;
    @ViewInject(R.id.btn_agree_apply)
    Button btnAgreeApply;
    @ViewInject(R.id.ll_reject_or_agree_return)
    LinearLayout llRejectOrAgreeReturn;
    /**
     * 卖家收到货后的操作按钮
     */
    @ViewInject(R.id.btn_reject_return)
    Button btnRejectReturn;
    @ViewInject(R.id.btn_agree_return)
    Button btnAgreeReturn;
    /**
     * 联系人uid
     */
    private String contactUid = "";
    /**
     * Hidden until the lookup in loadData returns a positive userId, which is then kept in
     * contactUid for btnContactBuyerOrSeller.
     */
    @ViewInject(R.id.ll_contact)
    LinearLayout llContact;
    @ViewInject(R.id.btn_contact_buyer_or_seller)
    Button btnContactBuyerOrSeller;
    @ViewInject(R.id.btn_contact_service)
    Button btnContactService;


    // 中间变量
    // 退款订单ID
    private String refundId;
    //是否是买家
    private boolean isBuyer;
    // 主要用于拒绝退款申请
    private RejectReasonPopupWindow refundDialog;
    // refundDialog是否由收货后拒绝按钮创建
    private boolean refundDialogForReturn;
    /**
     * Last refund record parsed in loadData, null until the first successful fetch; the
     * agree-apply branch reads it to choose between address selection and direct agreement.
     */
    private RefundOrderDetailBean refundBean;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_refund_order_detial);
        super.onCreate(savedInstanceState);

        // 带入该退款订单的refundId
        refundId = getIntent().getStringExtra("refund_id");
        // A missing buyer extra defaults to the buyer view, which selects the buyer status text,
        // the upload-logistics button and role 1 in the contact lookup.
        isBuyer = getIntent().getBooleanExtra("buyer", true);
        // With no refundId the click listeners are never attached, so the buttons do nothing,
        // although onResume still calls loadData.
        if (StringUtils.isEmpty(refundId)) { // 没有退款订单，提示
            getPhotoHelper().showToast("无法查看该订单");
        } else {
            this.onAddToCart();
        }
    }


    /**
     * Sets the title shown until the record loads and routes taps on every listed view to onClick;
     * ll_status is included so the whole status row is tappable.
     */
    private void onAddToCart() {

        getDialogHelper().titleView.setText("退款/退货");
        getDialogHelper().showBackButton();

        setClickListeners(llStatus, btnContactBuyerOrSeller, btnContactService, btnUploadLogistics, btnAgreeApply, btnRejectApply, btnAgreeReturn, btnRejectReturn);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        switch (view.getId()) {
            case R.id.ll_status: {
                //点击后可查看申请退款详情
                Intent regional = new Intent(RefundOrderDetailActivity.this, ApplySaleActivity.class);
                regional.putExtra("refund_id", refundId);
                regional.putExtra("buyer", isBuyer);
                startActivity(regional);
            }
            break;

            case R.id.btn_contact_buyer_or_seller: {// 联系买家 或  联系卖家
                // The tag is set on each tap rather than once because contactUid is only known
                // after the asynchronous lookup in loadData finishes; the chat helper's listener
                // is then handed this button.
                btnContactBuyerOrSeller.setTag(R.id.tag_user_uid, contactUid);
                getChatHelper().sendMessageClickListener.onClick(btnContactBuyerOrSeller);
            }
            break;

            case R.id.btn_upload_logistics: {//买家上传物流信息
                Intent intent = new Intent(RefundOrderDetailActivity.this, UpLoadLogisticsActivity.class);
                intent.putExtra("refund_id", refundId);
                startActivity(intent);
            }
            break;

            case R.id.btn_reject_apply: {//卖家进行验货后,拒绝申请退款
                // The popup is kept and rebuilt only when the other reject button built it, so its
                // flag and listener match the button tapped. showDetail shows at most one of the
                // two reject layouts per load.
                if (refundDialog == null || refundDialogForReturn) {
                    refundDialog = new RejectReasonPopupWindow(RefundOrderDetailActivity.this, false);
                    refundDialog.setRejectListener(applyRejectListener);
                    refundDialogForReturn = false;
                }
                refundDialog.showPopup();
            }
            break;


            // refundBean is non-null here because this button row is made visible only by
            // showDetail, after a record has been parsed.
            case R.id.btn_agree_apply: {//同意申请
                // 如果是退货退款类型,需要卖家同意申请后,还需要卖家选择退货的省市等信息
                if ((refundBean.refundType.value == AfterSaleType.ONLY_RETURN_GOODS.getCode() ||
                        refundBean.refundType.value == AfterSaleType.RETURN_GOODS_AND_REFUND.getCode() ||
                        refundBean.refundType.value == AfterSaleType.EXCHANGE_GOODS.getCode()) &&
                        refundBean.orderDetailType.value == 1) {

                    // For return or exchange types with orderDetailType 1, agreement continues in
                    // OrderRecepientListActivity with the refund id under the recepint_id key, and
                    // the status refresh comes from onResume when this screen returns.
                    Intent intent = new Intent(RefundOrderDetailActivity.this, OrderRecepientListActivity.class);
                    intent.putExtra("recepint_id", refundId);
                    startActivity(intent);
                } else { //同意退款
                    agreeApply();
                }
            }
            break;

            case R.id.btn_reject_return: { //卖家收到货后,拒绝申请退款
                // Mirror of the apply-reject branch: a popup built for the apply case is replaced
                // with one flagged for return and wired to returnRejectListener.
                if (refundDialog == null || !refundDialogForReturn) {
                    refundDialog = new RejectReasonPopupWindow(RefundOrderDetailActivity.this, true);
                    refundDialog.setRejectListener(returnRejectListener);
                    refundDialogForReturn = true;
                }
                refundDialog.showPopup();
            }
            break;


            case R.id.btn_agree_return: {//同意退款
                agreeReturn();
            }
            break;

            default:
                break;
        }

    }

    /**
     * 同意申请退款
     */
    private void agreeApply() {
        // Agrees by calling deleteData with the refund id and the value "0". On success the toast
        // and reload are posted to mainHandler; a failure is reported directly from the callback.
        getUserService().deleteData(refundId, String.valueOf(0), new ProxyCallback<ImApiResponse>() {
            @Override
            public void onFinish(ImApiResponse result, RequestCallback.ResponseData responseData) {
                if (result.isSuccess()) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            getPhotoHelper().showToast("同意申请成功");
                            loadData();
                        }
                    });
                } else {
                    getPhotoHelper().showResponseError(result, "同意申请失败,请重试");
                }
            }

            @Override
            public void onError(Exception e) {
                getPhotoHelper().handleError(e);
            }
        });

    }

    /**
     * 同意退款
     */
    private void agreeReturn() {
        // Agrees to the refund through validateData with only the refund id; on success the reload
        // lets hideAllViews and showDetail redraw the buttons for the new status.
        getUserService().validateData(this.refundId, new ProxyCallback<ImApiResponse>() {
            @Override
            public void onFinish(ImApiResponse result, RequestCallback.ResponseData responseData) {
                if (result.isSuccess()) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            getPhotoHelper().showToast("同意退款成功");
                            loadData();
                        }
                    });
                } else {
                    getPhotoHelper().showResponseError(result, "同意退款失败,请重试");
                }
            }

            @Override
            public void onError(Exception e) {
                getPhotoHelper().handleError(e);
            }
        });
    }


    /**
     * Refreshes the whole screen; it is called from onResume and after every successful agree or
     * reject.
     */
    private void loadData() {
        getPhotoHelper().showLoading();
        // Hiding first is needed because showDetail only ever turns views on; without it, sections
        // and buttons from an earlier status would stay visible after a reload.
        hideAllViews();

        // Main request: zipData returns the refund record, which is parsed into refundBean and
        // shown. The loading indicator is tied to this request alone, so onComplete dismisses it
        // without waiting for the product or contact requests.
        getUserService().zipData(refundId, new ProxyCallback<ImApiResponse>() {
            @Override
            public void onFinish(ImApiResponse result, RequestCallback.ResponseData responseData) {
                if (result.isSuccess() && StringUtils.isNotEmpty(result.dataObject)) {
                    refundBean = GsonProvider.getGson().fromJson(result.dataObject.toString(), RefundOrderDetailBean.class);
                    // Nested request keyed by orderDetailID fills the product image, title and
                    // description. It runs alongside the showDetail post below, and a failed or
                    // empty reply leaves those fields unchanged.
                    getUserService().editData(refundBean.orderDetailID, new ProxyCallback<ImApiResponse>() {
                        @Override
                        public void onFinish(final ImApiResponse detail, RequestCallback.ResponseData responseData) {
                            if (detail.isSuccess() && StringUtils.isNotEmpty(detail.dataObject)) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ImageHelper.loadImage(sdvProductImg, JSONUtils.getString(detail.dataObject, "productPic", ""));
                                        tvProductTitle.setText(JSONUtils.getString(detail.dataObject, "productTitle", ""));
                                        tvProductDesc.setText(JSONUtils.getString(detail.dataObject, "productDesc", ""));
                                    }
                                });
                            }
                        }
                    });

                    // showDetail is posted rather than called here so that its view changes run on
                    // mainHandler's thread.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showDetail(refundBean);
                        }
                    });
                } else {
                    getPhotoHelper().showResponseError(result, "获取订单详情失败");
                }
            }

            @Override
            public void onError(Exception e) {
                getPhotoHelper().handleError(e);
            }

            @Override
            public void onComplete() {
                getPhotoHelper().dismissLoading();
            }
        });

        // Independent lookup of the other party: role 1 when viewing as buyer and 2 as seller,
        // plus a constant 2. A userId of 0 or a missing one leaves contactUid empty and the
        // contact row hidden; for example, userId 1024 gives contactUid "1024" and, for a buyer,
        // the label 联系卖家.
        getUserService().getData(refundId, isBuyer ? 1 : 2, 2, new ProxyCallback<ImApiResponse>() {
            @Override
            public void onFinish(ImApiResponse result, RequestCallback.ResponseData responseData) {
                if (result.isSuccess() && JSONUtils.isNotEmpty(result.dataObject)) {
                    int userId = JSONUtils.getInt(result.dataObject, "userId", 0);
                    contactUid = userId > 0 ? String.valueOf(userId) : "";

                    if (StringUtils.isNotEmpty(contactUid)) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                llContact.setVisibility(View.VISIBLE);
                                btnContactBuyerOrSeller.setVisibility(View.VISIBLE);
                                btnContactBuyerOrSeller.setText(isBuyer ? "联系卖家" : "联系买家");
                            }
                        });
                    }

                }
            }

        });
    }


    /**
     * Fills the fixed fields from the record and then enables at most one action group; null input
     * leaves the hidden state from hideAllViews as it is.
     */
    private void showDetail(RefundOrderDetailBean detailBean) {
        if (detailBean != null) {
            // Replaces the generic title set in onAddToCart with the name of the refund type.
            getDialogHelper().titleView.setText(getRefundTypeName(detailBean.refundType.value));
            if (isBuyer) {
                tvStatus.setText(detailBean.status.buyerDesc);
            } else {
                tvStatus.setText(detailBean.status.sellerDesc);
            }
            // 不需要分卖家买家来显示
            tvStatusDesc.setText(detailBean.refuseReason); // 拒绝退款原因

            tvRefundNo.setText(detailBean.refundCode);
            tvRefundType.setText(detailBean.refundType.desc);
            tvRefundNumber.setText(detailBean.quantity + "");
            // Example: buyerMakeupMoney 0 hides the row, while 12.5 shows it, formatted by
            // NumberUtils.DECIMAL_FORMAT after the ￥ sign; the service-charge row below follows
            // the same above-zero rule.
            llRefundMoney.setVisibility(detailBean.buyerMakeupMoney > 0 ? View.VISIBLE : View.GONE);
            tvRefundMoney.setText("￥" + NumberUtils.DECIMAL_FORMAT.format(detailBean.buyerMakeupMoney));
            tvRefundReason.setText(detailBean.reason);
            // Cleared before adding so that a reload does not append a second set of thumbnails.
            llRefundImg.removeAllViews();
            if (detailBean.voucherPics != null) {
                SimpleDraweeView img;
                for (String pic : detailBean.voucherPics) {
                    img = (SimpleDraweeView) getLayoutInflater().inflate(R.layout.img_product, llRefundImg, false);
                    ImageHelper.loadImage(img, pic);
                    llRefundImg.addView(img);
                    // Each thumbnail opens the viewer with the whole voucher list, starting at its
                    // own URL.
                    setImageClickListener(img, detailBean.voucherPics, pic);
                }
            }

            tvServiceMoney.setText(getString(R.string.refund_service_money, NumberUtils.toString(detailBean.serviceCharge)));
            llServiceMoney.setVisibility(detailBean.serviceCharge > 0 ? View.VISIBLE : View.GONE);

            //验货信息 以及 卖家的一些拒绝照片,其实就是验货照片
            if (detailBean.afterCheckGoodsPics != null && !detailBean.afterCheckGoodsPics.isEmpty()) {
                llCenterInfo.setVisibility(View.VISIBLE);
                llCheckInfo.setVisibility(View.VISIBLE);
                tvCheck.setText("验货照片");
                llCheckImg.removeAllViews();

                SimpleDraweeView img;
                for (String pic : detailBean.afterCheckGoodsPics) {
                    img = (SimpleDraweeView) getLayoutInflater().inflate(R.layout.img_product, llCheckImg, false);
                    ImageHelper.loadImage(img, pic);
                    llCheckImg.addView(img);
                    setImageClickListener(img, detailBean.afterCheckGoodsPics, pic);
                }
            }

            // 卖家的一些拒绝照片,其实就是验货照片
            if (detailBean.refusePics != null && !detailBean.refusePics.isEmpty()) {
                llCenterInfo.setVisibility(View.VISIBLE);
                llCheckInfo.setVisibility(View.VISIBLE);
                tvCheck.setText("拒绝照片");
                llCheckImg.removeAllViews();

                SimpleDraweeView img;
                for (String pic : detailBean.refusePics) {
                    img = (SimpleDraweeView) getLayoutInflater().inflate(R.layout.img_product, llCheckImg, false);
                    ImageHelper.loadImage(img, pic);
                    llCheckImg.addView(img);
                    setImageClickListener(img, detailBean.refusePics, pic);
                }
            }

            //买家上传物流信息
            if (detailBean.allowBuyerShippedStates != null && detailBean.allowBuyerShippedStates.contains(detailBean.status.value)) {
                llCenterInfo.setVisibility(View.VISIBLE);
                llReceiveAddressInfo.setVisibility(View.VISIBLE);
                tvReceiveName.setText(detailBean.contactName);
                tvReceivePhone.setText(detailBean.contactPhone);
                // The address line is the province, city and area text that CityAreaConstant
                // derives from areaId, followed by detailAddress.
                tvReceiveAddress.setText(CityAreaConstant.getShowProvinceCityAreaNameInfo(detailBean.areaId) + detailBean.detailAddress);
                if (isBuyer) {
                    llBottom.setVisibility(View.VISIBLE);
                    btnUploadLogistics.setVisibility(View.VISIBLE);
                }
            }
            //卖家进行验货后,同意申请退款或拒绝申请退款
            else if (detailBean.allowSellerCheckStates != null && detailBean.allowSellerCheckStates.contains(detailBean.status.value)) {
                llBottom.setVisibility(View.VISIBLE);
                llRejectOrAgreeApply.setVisibility(View.VISIBLE);
            }
            //卖家收到货后处理
            else if (detailBean.allowReceivedRefundStates != null && detailBean.allowReceivedRefundStates.contains(detailBean.status.value)) {
                llBottom.setVisibility(View.VISIBLE);
                llRejectOrAgreeReturn.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 获取退款类型
     */
    private String getRefundTypeName(int type) {
        String name = "退款/退货";
        if (type == AfterSaleType.ONLY_REFUND.getCode()) {
            name = AfterSaleType.ONLY_REFUND.getLabel();
        } else if (type == AfterSaleType.ONLY_RETURN_GOODS.getCode()) {
            name = AfterSaleType.ONLY_RETURN_GOODS.getLabel();
        } else if (type == AfterSaleType.RETURN_GOODS_AND_REFUND.getCode()) {
            name = AfterSaleType.RETURN_GOODS_AND_REFUND.getLabel();
        } else if (type == AfterSaleType.EXCHANGE_GOODS.getCode()) {
            name = AfterSaleType.EXCHANGE_GOODS.getLabel();
        }
        return name;
    }


    /**
     * Resets every view that showDetail or the contact lookup can make visible; any new
     * conditional section must be added here too, or it would survive a reload.
     */
    private void hideAllViews() {
        llCenterInfo.setVisibility(View.GONE);
        llReceiveAddressInfo.setVisibility(View.GONE);
        llCheckInfo.setVisibility(View.GONE);
        llServiceMoney.setVisibility(View.GONE);

        llBottom.setVisibility(View.GONE);
        btnUploadLogistics.setVisibility(View.GONE);
        llRejectOrAgreeApply.setVisibility(View.GONE);
        llRejectOrAgreeReturn.setVisibility(View.GONE);

        llContact.setVisibility(View.GONE);
        btnContactBuyerOrSeller.setVisibility(View.GONE);
        btnContactService.setVisibility(View.GONE);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate also refreshes the screen after returning from the
        // logistics upload, address selection or application detail screens.
        loadData();
    }


    /**
     * 拒绝申请退款
     */
    private final RejectReasonPopupWindow.RejectListener applyRejectListener = new RejectReasonPopupWindow.RejectListener() {
        @Override
        public void onReasonSubmit(String reason, final List<String> imgs) {
            getUserService().getData(refundId, reason, new ProxyCallback<ImApiResponse>() {
                @Override
                public void onFinish(final ImApiResponse response, RequestCallback.ResponseData responseData) {
                    if (response.isSuccess()) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                refundDialog.dismiss();
                                getPhotoHelper().showResponseError(response, "拒绝申请成功");
                                loadData();
                            }
                        });
                    } else {
                        getPhotoHelper().showResponseError(response, "拒绝申请失败,请重试");
                    }
                }

                @Override
                public void onError(Exception e) {
                    getPhotoHelper().handleError(e);
                }
            });
        }
    };


    //拒绝退款申请
    private final RejectReasonPopupWindow.RejectListener returnRejectListener = new RejectReasonPopupWindow.RejectListener() {
        @Override
        public void onReasonSubmit(String reason, final List<String> imgs) {
            getUserService().requestData(getUserInfo().getUid(), refundId, reason, imgs, new ProxyCallback<ImApiResponse>() {
                @Override
                public void onFinish(final ImApiResponse response, RequestCallback.ResponseData responseData) {
                    if (response.isSuccess()) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                refundDialog.dismiss();
                                getPhotoHelper().showResponseError(response, "拒绝退款成功");
                                loadData();
                            }
                        });
                    } else {
                        getPhotoHelper().showResponseError(response, "拒绝退款失败,请重试");
                    }
                }

                @Override
                public void onError(Exception e) {
                    getPhotoHelper().handleError(e);
                }
            });
        }
    };


    /**
     * Attaches a tap handler that opens LookImageActivity with the full list and the tapped URL; a
     * null list makes the tap do nothing.
     */
    private void setImageClickListener(final View view, final ArrayList<String> imageUrls, final String imageUrl) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageUrls != null) {
                    Intent intent = new Intent(RefundOrderDetailActivity.this, LookImageActivity.class);
                    intent.putStringArrayListExtra("extra_imageUrlArray", imageUrls);
                    intent.putExtra("extra_imageUrl", imageUrl);
                    startActivityWithFade(intent);
                }
            }
        });
    }

    @Override
    public void onImageCropped(int requestCode, Bitmap bitmap) {
        // Cropped pictures go to the adapter of whichever reject popup was built last, since both
        // kinds of popup share the refundDialog field.
        refundDialog.picAdapter.addBitmap(requestCode, bitmap);
    }

    @Override
    public void onGalleryResult(int requestCode, ArrayList<String> imgIds, ArrayList<Boolean> isCameras) {
        // Gallery picks go to that same popup adapter, which loads them asynchronously under the
        // given request code.
        refundDialog.picAdapter.loadPhotosAsync(requestCode, imgIds, isCameras);
    }
}
