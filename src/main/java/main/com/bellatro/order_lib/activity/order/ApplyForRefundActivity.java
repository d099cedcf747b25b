/*
 * Shows one order line and collects an after-sale request (type, quantity, amount, reason,
 * images), then sends it through SubmitApplySalePresenter. onCreate reads the order line from the
 * intent, initViews binds the views and input filters, and loadRefundInfo starts two requests: one
 * for the allowed after-sale types and one for the seller's user id. Typing a quantity resets the
 * amount cap to unit price times quantity, and typing an amount clamps it to that cap and updates
 * the actual-refund label. On submit, validateInput gates the request, submitRefund uploads
 * pending images one at a time before calling the presenter, and a confirmed success screen closes
 * this activity with result 40.
 */
package main.com.bellatro.order_lib.activity.order;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldefen.R;
import com.teldefen.popup.SimpleItemsDialog;
import com.e.a.b.j;
import com.e.a.d.e;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.NumberUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.bean.GridImageAdapterBean;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.keyboard.ImagePicker;
import com.bellatro.client.android.service.ProxyCallback;
import com.bellatro.client.android.service.RequestCallback;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import main.com.bellatro.order_lib.adapter.bean.OrderDetailListEntity;
import main.com.bellatro.order_lib.listener.StatusListeners;
import main.com.bellatro.order_lib.presenter.SubmitApplySalePresenter;
import main.com.bellatro.order_lib.type.AfterSaleType;
import main.com.bellatro.order_lib.image.ImageViews;

import org.json.JSONObject;

/**
 * 申请退款页面
 */
public class ApplyForRefundActivity extends AbstractBaseActivity implements View.OnClickListener, StatusListeners.StatusChangeHandler {

    @ViewInject(R.id.sdv_product_img)
    SimpleDraweeView sdvProductImg;
    @ViewInject(R.id.tv_title)
    TextView tvTitle;
    @ViewInject(R.id.tv_desc)
    TextView tvDesc;
    @ViewInject(R.id.tv_price)
    TextView tvPrice;
    @ViewInject(R.id.tv_original_price)
    TextView tvOriginalPrice;
    @ViewInject(R.id.tv_first_discounts_tag)
    TextView tvFirstDiscountsTag;
    @ViewInject(R.id.tv_num)
    TextView tvNum;
    @ViewInject(R.id.tv_refund_status)
    TextView tvRefundStatus;
    @ViewInject(R.id.ll_refund_type)
    LinearLayout llRefundType;
    @ViewInject(R.id.tv_refund_type)
    TextView tvRefundType;
    @ViewInject(R.id.et_refund_number)
    TextView etRefundNumber;
    @ViewInject(R.id.ll_refund_amount)
    LinearLayout llRefundAmount;
    @ViewInject(R.id.et_refund_amount)
    EditText etRefundAmount;
    @ViewInject(R.id.tv_reality_refund_amount)
    TextView tvRealityRefundAmount;
    @ViewInject(R.id.et_reason)
    TextView etReason;

    @ViewInject(R.id.btn_submit)
    Button btnSubmit;

    /**
     * Order line passed as the "order_entity" extra; when it is missing, onCreate finishes at once
     * and nothing else is set up.
     */
    private OrderDetailListEntity mOrderDetailListEntity;

    private ImagePicker mImageGrid;
    private SimpleItemsDialog mRefundTypeDialog;
    /**
     * Selected after-sale type code; 0 means nothing has been chosen yet, and the filters and
     * validateInput treat any value <= 0 that way.
     */
    private int mRefundTypes = 0;
    private SubmitApplySalePresenter mSubmitApplySalePresenter;
    /**
     * Cap for the refund amount, recomputed from unit price and quantity on each quantity change;
     * it stays 0 until a quantity is typed, so the first hint shows a zero maximum.
     */
    private double mMaxRefundAmount;
    /**
     * Purchased quantity and the upper bound for the refund quantity.
     */
    private int mMaxNum;
    /**
     * From the server's "sendOutFlag" (default 1); when false the amount field is disabled and the
     * quantity watcher fills it with the cap.
     */
    private boolean mCanEditAmount = true;
    /**
     * False for the only-return and exchange types, which have no amount; validateInput then skips
     * both amount checks.
     */
    private boolean mCanRefundAmount = true;
    /**
     * Filled by a separate request with no error callback; if that request fails or has not
     * returned, the success screen receives an empty string.
     */
    private String mSellerUserId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.applyrefund_act);
        super.onCreate(savedInstanceState);
        // Reads the order line before anything else; every later step depends on it.
        mOrderDetailListEntity = (OrderDetailListEntity) getIntent().getSerializableExtra("order_entity");
        if (mOrderDetailListEntity == null) {
            getPhotoHelper().showToast(R.string.error_refund);
            this.finish();
        } else {
            mMaxNum = mOrderDetailListEntity.getQuantity();
            // The activity is passed in both roles and implements StatusChangeHandler;
            // onStatusChanged handles the submit outcome.
            mSubmitApplySalePresenter = new SubmitApplySalePresenter(this, this);
            initViews();
            // Runs after initViews because the response handler fills mRefundTypeDialog, which
            // initViews creates.
            loadRefundInfo();
        }
    }

    @SuppressLint("SetTextI18n")
    private void initViews() {
        getDialogHelper().titleView.setText(getString(R.string.apply_refund));
        getDialogHelper().showBackButton();
        ImageViews.setImage(sdvProductImg, mOrderDetailListEntity.getProduct().getProductPic());
        tvTitle.setText(mOrderDetailListEntity.getProduct().getProductTitle());
        tvDesc.setText(mOrderDetailListEntity.getProduct().getProductDesc());
        tvPrice.setText("\uffe5" + NumberUtils.DECIMAL_FORMAT.format(mOrderDetailListEntity.getQPrice()));
        //原价大于0才显示出来
        tvOriginalPrice.setVisibility(mOrderDetailListEntity.getOriginalPrice() > 0d ? View.VISIBLE : View.GONE);
        //设置为删除线
        tvOriginalPrice.getPaint().setFlags(tvOriginalPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // The text is set even when the view is hidden because the original price is 0 or less.
        tvOriginalPrice.setText("\uffe5" + NumberUtils.DECIMAL_FORMAT.format(mOrderDetailListEntity.getOriginalPrice()));
        //是否为首购优惠
        tvFirstDiscountsTag.setVisibility(mOrderDetailListEntity.getFirstPTag() == 1 ? View.VISIBLE : View.GONE);
        tvNum.setText("x" + String.valueOf(mOrderDetailListEntity.getQuantity()));
        // Any tag other than 1, such as 2, shows the success text; the text is set even for tag 0,
        // where the view is hidden.
        tvRefundStatus.setVisibility(mOrderDetailListEntity.getIsRefundTag() > 0 ? View.VISIBLE : View.GONE);
        //退款标识，0未退款 1退款中 ,2退款成功
        tvRefundStatus.setText(mOrderDetailListEntity.getIsRefundTag() == 1 ? "退款中" : "退款成功");
        //设置hint，部分提示
        etRefundAmount.setHint(getString(R.string.max_amount, NumberUtils.DECIMAL_FORMAT.format(mMaxRefundAmount)));

        // Image grid fed by onImageCropped and onGalleryResult; validateInput requires at least
        // one bean, and submitRefund uploads any bean not yet uploaded.
        mImageGrid = new ImagePicker(this, 12,
                R.drawable.upload_apply, R.drawable.upload_apply, R.drawable.upload_apply, R.drawable.upload_apply);

        // Both views route to onClick, which switches on their ids.
        setClickListeners(llRefundType, btnSubmit);

        // Created without items; showRefundTypes sets them only after the type request succeeds
        // with a non-empty object.
        mRefundTypeDialog = new SimpleItemsDialog(this);

        // setFilters replaces the whole filter array; this filter drops typed characters, with a
        // toast, until a type is selected.
        etRefundNumber.setFilters(new InputFilter[]{mPartNumberFilter});
        etRefundNumber.addTextChangedListener(mPartNumberWatcher);
        getPhotoHelper().limitDecimalInput(etRefundAmount);
        // Typing an amount needs both a selected type and a quantity above 0.
        etRefundAmount.setFilters(new InputFilter[]{mAmountFilter});
        etRefundAmount.addTextChangedListener(mAmountWatcher);
    }

    /**
     * Starts two independent requests, and their callbacks may arrive in any order; the loading
     * indicator covers only the first one.
     */
    private void loadRefundInfo() {
        //获取退款类型
        getPhotoHelper().showLoading();
        getUserService().loadList(String.valueOf(mOrderDetailListEntity.getOrderID()),
                String.valueOf(mOrderDetailListEntity.getOrderDetailID()), new ProxyCallback() {
                    @Override
                    public void onFinish(Object result, RequestCallback.ResponseData responseData) {
                        handleResponse((ImApiResponse) result, responseData);
                    }

                    public void handleResponse(ImApiResponse result, RequestCallback.ResponseData responseData) {
                        if (result.isSuccess()) {
                            JSONObject jsonObject = result.dataObject;
                            // An empty data object leaves the dialog without items and the flags
                            // at their defaults.
                            if (JSONUtils.isNotEmpty(jsonObject)) {
                                // Each flag defaults to 0, and only the value 1 offers the
                                // matching type in the dialog.
                                int onlyRefundFlag = JSONUtils.getInt(jsonObject, "refundMoneyFlag", 0);
                                int returnAndRefundFlag = JSONUtils.getInt(jsonObject, "refundGoodsMoneyFlag", 0);
                                int onlyReturnFlag = JSONUtils.getInt(jsonObject, "refundGoodsFlag", 0);
                                int exchangeFlag = JSONUtils.getInt(jsonObject, "changeGoodsFlag", 0);
                                // A missing "sendOutFlag" counts as editable; any value other than
                                // 1 locks the amount field.
                                mCanEditAmount = JSONUtils.getInt(jsonObject, "sendOutFlag", 1) == 1;
                                // The dialog and views are updated from a Runnable posted to
                                // mainHandler.
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        showRefundTypes(onlyRefundFlag, returnAndRefundFlag, onlyReturnFlag, exchangeFlag);
                                        // Runs after the items are set; mRefundTypes is still 0
                                        // here, so the amount row stays visible and only the
                                        // locked-amount state is applied.
                                        updateRefundTypeVisibility();
                                    }
                                });
                            }
                        } else {
                            getPhotoHelper().showResponseError(result, "获取退款类型失败");
                        }
                    }

                    @Override
                    public void onError(Exception error) {
                        getPhotoHelper().handleError(error);
                    }

                    @Override
                    public void onComplete() {
                        // Hides the indicator shown before the request, whether it succeeded or
                        // failed.
                        getPhotoHelper().dismissLoading();
                    }
                });
        // Only the seller's "userId" is taken from this response, for the success screen.
        getUserService().getData(String.valueOf(mOrderDetailListEntity.getOrderID()), 1, 1, new ProxyCallback() {
            @Override
            public void onFinish(Object result, RequestCallback.ResponseData responseData) {
                handleResponse((ImApiResponse) result, responseData);
            }

            public void handleResponse(ImApiResponse result, RequestCallback.ResponseData responseData) {
                if (result.isSuccess() && JSONUtils.isNotEmpty(result.dataObject)) {
                    mSellerUserId = JSONUtils.getString(result.dataObject, "userId", "");
                }
            }
        });
    }

    /**
     * The amount field is disabled here when mCanEditAmount is false and is never re-enabled.
     * Choosing exchange, for example, sets mCanRefundAmount to false and clears the amount, so
     * submit later sends getRefundAmount() of 0.0.
     */
    private void updateRefundTypeVisibility() {
        if (!mCanEditAmount) {
            etRefundAmount.setEnabled(false);
        }
        if (mRefundTypes == AfterSaleType.ONLY_RETURN_GOODS.getCode() || mRefundTypes == AfterSaleType.EXCHANGE_GOODS.getCode()) {
            mCanRefundAmount = false;
            // Clearing the text runs mAmountWatcher, which resets the actual-refund label to the
            // value for 0.
            etRefundAmount.setText("");
            llRefundAmount.setVisibility(View.GONE);
            // INVISIBLE keeps the label's layout space, while GONE removes the amount row
            // entirely.
            tvRealityRefundAmount.setVisibility(View.INVISIBLE);
        } else {
            mCanRefundAmount = true;
            llRefundAmount.setVisibility(View.VISIBLE);
            tvRealityRefundAmount.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示支持的退款类型列表
     */
    private void showRefundTypes(int onlyRefundFlag, int returnAndRefundFlag, int onlyReturnFlag, int exchangeFlag) {
        // Builds parallel label and code lists in a fixed order, adding a type only when its flag
        // is 1; flags (1,0,0,1), for example, give two items, only-refund then exchange.
        List<String> items = new ArrayList<>();
        List<Integer> values = new ArrayList<>();
        if (onlyRefundFlag == 1) {
            items.add(AfterSaleType.ONLY_REFUND.getLabel());
            values.add(AfterSaleType.ONLY_REFUND.getCode());
        }
        if (returnAndRefundFlag == 1) {
            items.add(AfterSaleType.RETURN_GOODS_AND_REFUND.getLabel());
            values.add(AfterSaleType.RETURN_GOODS_AND_REFUND.getCode());
        }
        if (onlyReturnFlag == 1) {
            items.add(AfterSaleType.ONLY_RETURN_GOODS.getLabel());
            values.add(AfterSaleType.ONLY_RETURN_GOODS.getCode());
        }
        if (exchangeFlag == 1) {
            items.add(AfterSaleType.EXCHANGE_GOODS.getLabel());
            values.add(AfterSaleType.EXCHANGE_GOODS.getCode());
        }
        // Sized to the item count so toArray fills it in place; the codes are unboxed into a
        // matching int array so index i pairs a label with its code.
        String[] strings = new String[items.size()];
        int[] ints = new int[values.size()];
        for (int i = 0; i < values.size(); i++) {
            ints[i] = values.get(i);
        }
        mRefundTypeDialog.setItems(items.toArray(strings), ints, mRefundTypeSelectListener);
    }

    /**
     * Returns 0 for empty or unparseable text; "3" gives 3, while "abc" or a value beyond int
     * range throws inside the try and gives 0.
     */
    private int getPartNumber() {
        int num = 0;
        String numStr = etRefundNumber.getText().toString().trim();
        if (StringUtils.isNotEmpty(numStr)) {
            try {
                num = Integer.parseInt(numStr);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return num;
    }

    /**
     * Returns 0 for empty or unparseable text; a trailing dot is removed first, so "12." is parsed
     * as "12" and gives 12.0.
     */
    private double getRefundAmount() {
        double amount = 0d;
        String value = etRefundAmount.getText().toString().trim();
        if (StringUtils.isNotEmpty(value)) {
            if (value.endsWith(".")) {
                value = value.replace(".", "");
            }
            try {
                amount = Double.valueOf(value);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return amount;
    }

    @SuppressLint("SetTextI18n")
    private final InputFilter mPartNumberFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence param1CharSequence, int param1Int1, int param1Int2, Spanned param1Spanned, int param1Int3, int param1Int4) {
            // Returning "" drops the typed characters; a toast appears on every blocked attempt.
            if (mRefundTypes <= 0) {
                getPhotoHelper().showToast(R.string.select_refund_type);
                param1CharSequence = "";
            }
            return param1CharSequence;
        }
    };

    @SuppressLint("SetTextI18n")
    private final InputFilter mAmountFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence param1CharSequence, int param1Int1, int param1Int2, Spanned param1Spanned, int param1Int3, int param1Int4) {
            if (mRefundTypes <= 0) {
                getPhotoHelper().showToast(R.string.select_refund_type);
                param1CharSequence = "";
            } else {
                // Reads the quantity field as it is now, so an amount can only be typed after a
                // quantity above 0.
                int partNumber = getPartNumber();
                if (partNumber <= 0) {
                    getPhotoHelper().showToast(R.string.input_part_number);
                    param1CharSequence = "";
                }
            }
            return param1CharSequence;
        }
    };

    @SuppressLint("SetTextI18n")
    private TextWatcher mPartNumberWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence param1CharSequence, int param1Int1, int param1Int2, int param1Int3) {

        }

        @Override
        public void onTextChanged(CharSequence param1CharSequence, int param1Int1, int param1Int2, int param1Int3) {

        }

        @SuppressLint("DefaultLocale")
        @Override
        public void afterTextChanged(Editable param1Editable) {
            try {
                int partNumber = getPartNumber();
                // Clamps an over-limit quantity: with mMaxNum 3, typing 5 sets the text to "3" and
                // shows a toast. setText runs this watcher again with 3, which does not exceed the
                // limit, so it does not loop.
                if (partNumber > mMaxNum) {
                    partNumber = mMaxNum;
                    etRefundNumber.setText(String.valueOf(partNumber));
                    getPhotoHelper().showToast(getString(R.string.max_part_number_tips, mMaxNum));
                }
                mMaxRefundAmount = NumberUtils.mul(mOrderDetailListEntity.getQPrice(), partNumber);
                // When the amount is locked but refundable, the field gets the full cap; otherwise
                // only the hint shows the new maximum.
                if (!mCanEditAmount && mCanRefundAmount) {
                    etRefundAmount.setText("" + mMaxRefundAmount);
                } else {
                    //设置hint，部分提示
                    etRefundAmount.setHint(getString(R.string.max_amount, NumberUtils.DECIMAL_FORMAT.format(mMaxRefundAmount)));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    };

    @SuppressLint("SetTextI18n")
    private TextWatcher mAmountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence param1CharSequence, int param1Int1, int param1Int2, int param1Int3) {

        }

        @Override
        public void onTextChanged(CharSequence param1CharSequence, int param1Int1, int param1Int2, int param1Int3) {

        }

        @SuppressLint("DefaultLocale")
        @Override
        public void afterTextChanged(Editable param1Editable) {
            try {
                double refundAmount = getRefundAmount();
                // Clamps the amount to the cap; setText runs this watcher again with the clamped
                // value, which then passes.
                if (refundAmount > mMaxRefundAmount) {
                    refundAmount = mMaxRefundAmount;
                    etRefundAmount.setText(String.valueOf(refundAmount));
                    getPhotoHelper().showToast(getString(R.string.max_amount_tips, NumberUtils.DECIMAL_FORMAT.format(mMaxRefundAmount)));
                }
                //实退款金额
                tvRealityRefundAmount.setText(getString(R.string.reality_refund_amount,
                        calcRealityAmount(refundAmount, mOrderDetailListEntity.getRefundRedPackageAmount(), mOrderDetailListEntity.getRefundDetailAmount())));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * 计算实际退款金额
     */
    private String calcRealityAmount(double refundAmount, double refundRedPackageAmount, double refundDetailAmount) {
        // Scales the amount by one minus the ratio refundRedPackageAmount / refundDetailAmount,
        // rounded half-up to 2 places; for example, 100 with 10 of 40 gives a factor of 0.75 and
        // about 75. A negative result shows "0.00".
        double amount = NumberUtils.mul(refundAmount,
                NumberUtils.sub(1.0, NumberUtils.div(refundRedPackageAmount, refundDetailAmount, 2, java.math.BigDecimal.ROUND_HALF_UP)));
        return amount >= 0d ? NumberUtils.toThousandSymbolStringWithZero(amount) : "0.00";
    }

    @Override
    public void onImageCropped(int index, Bitmap bitmap) {
        // Places the cropped bitmap at its slot in the image grid.
        mImageGrid.addBitmap(index, bitmap);
    }

    @Override
    public void onGalleryResult(int position, ArrayList<String> selectedImages, ArrayList<Boolean> notExistImages) {
        // Loads gallery picks into the grid from the given position, off the calling path.
        mImageGrid.loadPhotosAsync(position, selectedImages, notExistImages);
    }

    /**
     * 退款类型选择回调
     */
    private final SimpleItemsDialog.OnItemSelectListener mRefundTypeSelectListener = new SimpleItemsDialog.OnItemSelectListener() {
        @Override
        public void onItemSelected(Dialog dialog, String label, int type) {
            tvRefundType.setText(label);
            // Stores the code before updateRefundTypeVisibility runs, because that method reads it
            // to show or hide the amount row.
            mRefundTypes = type;
            dialog.dismiss();
            updateRefundTypeVisibility();
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_refund_type://申请退款类型
                if (mRefundTypeDialog != null) {
                    mRefundTypeDialog.show();
                }
                break;
            case R.id.btn_submit://提交申请
                // Submits only when every check in validateInput passes.
                if (validateInput()) {
                    submitRefund();
                }
                break;
            default:
                break;
        }

    }

    /**
     * Checks run in order and stop at the first failure, which shows a toast and returns false. A
     * quantity of 5 with mMaxNum 3, for example, resets the field to 3, and the user must tap
     * submit again.
     */
    private boolean validateInput() {
        boolean isPass = false;
        if (mRefundTypes <= 0) {
            getPhotoHelper().showToast(R.string.must_select_refund_type);
        } else if (getPartNumber() <= 0) {
            getPhotoHelper().showToast(R.string.must_input_number);
        } else if (mCanRefundAmount && getRefundAmount() <= 0) {
            getPhotoHelper().showToast(R.string.must_input_amount);
        } else if (getPartNumber() > mMaxNum) {
            getPhotoHelper().showToast(getString(R.string.max_part_number_tips, mMaxNum));
            // This setText runs mPartNumberWatcher, which recomputes mMaxRefundAmount for the
            // corrected quantity.
            etRefundNumber.setText("" + mMaxNum);
        } else if (mCanRefundAmount && getRefundAmount() > mMaxRefundAmount) {
            getPhotoHelper().showToast(getString(R.string.max_amount_tips, NumberUtils.DECIMAL_FORMAT.format(mMaxRefundAmount)));
            etRefundAmount.setText("" + mMaxRefundAmount);
        } else if (StringUtils.isEmpty(etReason.getText().toString().trim())) {
            getPhotoHelper().showToast(R.string.must_input_reason);
        } else if (mImageGrid.getBeans().size() == 0) {
            getPhotoHelper().showToast(R.string.must_upload_image);
        } else {
            isPass = true;
        }
        return isPass;
    }

    /**
     * Uploads the first bean not yet uploaded and returns; its callback calls submitRefund again,
     * so images go up one at a time until none is pending, and only then is the presenter called.
     */
    private void submitRefund() {
        getPhotoHelper().showLoading();
        //检查是否有未上传成功的图片，如果有则先上传
        for (GridImageAdapterBean item : mImageGrid.getBeans()) {
            if (!item.mIsUploadSuccess) {
                mImageGrid.uploadBean(item, true, new e() {
                    @Override
                    public void a(String path, j result, JSONObject data) {
                        // When result.a() is true, the scan runs again from the start; otherwise
                        // loading is dismissed and a failure toast is shown.
                        if (result.a()) {
                            submitRefund();
                        } else {
                            getPhotoHelper().dismissLoading();
                            getPhotoHelper().showToast("图片上传失败");
                        }
                    }
                });
                return;
            }
        }
        // Arguments are positional; the two fixed "0" strings and the amount are sent as text, and
        // the amount is "0.0" for types without a refund amount.
        mSubmitApplySalePresenter.submitApplySale(
                String.valueOf(mRefundTypes),
                String.valueOf(mOrderDetailListEntity.getOrderID()),
                String.valueOf(mOrderDetailListEntity.getQPrice()),
                String.valueOf(getPartNumber()),
                String.valueOf(mOrderDetailListEntity.getUserBidID()),
                String.valueOf(mOrderDetailListEntity.getProductID()),
                String.valueOf(etReason.getText().toString().trim()),
                String.valueOf(0),
                mImageGrid.getImageKeys(),
                String.valueOf(mOrderDetailListEntity.getOrderDetailID()),
                String.valueOf(getRefundAmount()),
                String.valueOf(0),
                mOrderDetailListEntity.getProductDesc(),
                mOrderDetailListEntity.getProductTitle(),
                getParentActivityClassName());
    }

    @Override
    public void onStatusChanged(ImApiResponse response, boolean isSuccess) {
        // On success, opens the success screen with the seller id under request code 10000; on
        // failure, shows the server error.
        if (isSuccess) {
            Intent intent = new Intent(this, RefundSubmitSuccessActivity.class);
            intent.putExtra("extra_seller_contact", mSellerUserId);
            startActivityForResult(intent, 10000);
        } else {
            getPhotoHelper().showResponseError(response, "申请售后失败");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the success screen closes this activity, with result 40 for the
        // caller.
        if (resultCode == RESULT_OK && requestCode == 10000) {
            setResult(40, new Intent());
            finish();
        }
    }
}
