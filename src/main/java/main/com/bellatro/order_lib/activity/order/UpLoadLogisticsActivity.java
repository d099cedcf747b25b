/*
 * Uploads the logistics details for a refund. The user picks a delivery type from a dialog, and
 * updateFieldsForType shows only the fields for that type. Photos can be attached through the
 * ImagePicker. On submit, validateInput checks the required fields for the current type.
 * submitLogistics then uploads any pending photos one at a time and sends all text fields and
 * image keys in a single request. The screen closes on success and shows an error otherwise.
 * logisticsType is shared state: it is set in onCreate and by the dialog, and it is read by the
 * visibility, validation and submit steps.
 */
package main.com.bellatro.order_lib.activity.order;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldefen.R;
import com.teldefen.popup.SimpleItemsDialog;
import com.e.a.b.j;
import com.e.a.d.e;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.bean.GridImageAdapterBean;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.keyboard.ImagePicker;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.service.RequestCallback;
import com.bellatro.client.android.service.ProxyCallback;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

import main.com.bellatro.order_lib.type.DeliveryType;

import org.json.JSONObject;

/**
 * 上传物流
 */
public class UpLoadLogisticsActivity extends AbstractBaseActivity {

    // 物流类型 类型
    @ViewInject(R.id.ll_logistics_type)
    LinearLayout typeLayout;
    @ViewInject(R.id.tv_logistics_type)
    TextView typeText;

    // 物流公司 名称
    @ViewInject(R.id.ll_logistics_name)
    LinearLayout nameLayout;
    @ViewInject(R.id.et_logistics_name)
    EditText nameEdit;

    //  物流 电话
    @ViewInject(R.id.ll_logistics_phone)
    LinearLayout phoneLayout;
    @ViewInject(R.id.et_logistics_phone)
    EditText phoneEdit;

    // 摩托车骑手 配送人
    @ViewInject(R.id.ll_logistics_courier)
    LinearLayout courierLayout;
    @ViewInject(R.id.et_logistics_courier)
    EditText courierEdit;

    // 摩托车骑手 配送人的电话
    @ViewInject(R.id.ll_logistics_courier_phone)
    LinearLayout courierPhoneLayout;
    @ViewInject(R.id.et_logistics_courier_phone)
    EditText courierPhoneEdit;

    // 运单号
    @ViewInject(R.id.ll_logistics_no)
    LinearLayout noLayout;
    @ViewInject(R.id.et_logistics_no)
    EditText noEdit;

    //  分割线
    @ViewInject(R.id.include_item_split_empty)
    View splitView;

    // 提交
    @ViewInject(R.id.btn_submit)
    Button submitButton;

    private String refundId;


    /**
     * typeNames and typeValues are parallel arrays; entry i in one matches entry i in the other.
     * As built in onCreate, each holds one entry, for express delivery.
     */
    private String[] typeNames;
    private int[] typeValues;

    // 当前选择的类型
    private int logisticsType;
    private SimpleItemsDialog typeDialog;

    // 图片处理
    private ImagePicker picAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_upload_logistics);
        super.onCreate(savedInstanceState);

        refundId  =getIntent().getStringExtra("refund_id");
        typeNames = new String[] {getString(R.string.express)};
        typeValues = new int[] {DeliveryType.EXPRESS.getCode()};

        // Defaulting to the first type gives updateFieldsForType and validateInput a known type
        // before the user opens the dialog. It must be set before onAddToCart runs, because that
        // method applies the field visibility.
        logisticsType = typeValues[0];
        onAddToCart();
    }

    /**
     * Sets the title, applies the field visibility for the current type, creates the photo picker
     * and the type dialog, and registers the click views that onClick handles.
     */
    private void onAddToCart() {
        getDialogHelper().titleView.setText(R.string.upload_logistics);
        getDialogHelper().showBackButton();

        updateFieldsForType();
        picAdapter = new ImagePicker(UpLoadLogisticsActivity.this, 10, R.drawable.upload_apply, R.drawable.upload_apply, R.drawable.upload_apply, R.drawable.upload_apply);

        typeDialog = new SimpleItemsDialog(this);
        // A selection stores the chosen value, reapplies the field visibility and closes the
        // dialog. Text in fields that become hidden is kept.
        typeDialog.setItems(typeNames, typeValues, new SimpleItemsDialog.OnItemSelectListener() {

            @Override
            public void onItemSelected(Dialog d, String name, int value) {
                logisticsType = value;
                updateFieldsForType();
                d.dismiss();
            }
        });

        setClickListeners(typeLayout,submitButton);

    }

    /**
     * Express shows the company name, phone, waybill number and divider, and hides the courier
     * rows; moto shows only the courier rows. A type matching neither code leaves every view as it
     * was.
     */
    private void updateFieldsForType() {
        if (logisticsType == DeliveryType.EXPRESS.getCode()) {
            typeText.setText(R.string.express);
            nameLayout.setVisibility(View.VISIBLE);
            phoneLayout.setVisibility(View.VISIBLE);
            noLayout.setVisibility(View.VISIBLE);
            splitView.setVisibility(View.VISIBLE);

            courierLayout.setVisibility(View.GONE);
            courierPhoneLayout.setVisibility(View.GONE);
        } else if (logisticsType == DeliveryType.MOTO.getCode()) {
            typeText.setText(R.string.moto);
            nameLayout.setVisibility(View.GONE);
            phoneLayout.setVisibility(View.GONE);
            noLayout.setVisibility(View.GONE);
            splitView.setVisibility(View.GONE);

            courierLayout.setVisibility(View.VISIBLE);
            courierPhoneLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // The base class sees the click first; then the type row opens the dialog, and submit
        // proceeds only after validation passes.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_logistics_type:
                typeDialog.show();
                break;
            case R.id.btn_submit:
                if (!validateInput()) {
                    break;
                }
                submitLogistics();
                break;
        }
    }

    /**
     * Express needs a company name and phone but not a waybill number; moto needs the courier name
     * and phone. Any other type passes without checks. Photos are optional here, unlike in
     * ShipCertificateActivity.
     */
    private boolean validateInput() {
        if (logisticsType == DeliveryType.EXPRESS.getCode()) {
            if (StringUtils.isEmpty(nameEdit.getText().toString().trim())) {
                getPhotoHelper().showToast(R.string.input_logistics_name);
                return false;
            }
            if (StringUtils.isEmpty(phoneEdit.getText().toString().trim())) {
                getPhotoHelper().showToast(R.string.input_logistics_phone);
                return false;
            }
        } else if (logisticsType == DeliveryType.MOTO.getCode()) {
            if (StringUtils.isEmpty(courierEdit.getText().toString().trim())) {
                getPhotoHelper().showToast(R.string.input_courier);
                return false;
            }
            if (StringUtils.isEmpty(courierPhoneEdit.getText().toString().trim())) {
                getPhotoHelper().showToast(R.string.input_courier_phone);
                return false;
            }
        }
        return true;
    }


    private void submitLogistics() {

        // Works like ShipCertificateActivity's chain: each call uploads only the first pending
        // bean and returns, and the callback calls again when uploadResult.a() is true. With no
        // beans, or all of them already uploaded, the request is sent at once. If the chain stops,
        // nothing is shown and the user must submit again.
        for (final GridImageAdapterBean bean : picAdapter.getBeans()) {
            if (!bean.mIsUploadSuccess) {
                 picAdapter.uploadBean(bean, true, new e() {
                     @Override
                     public void a(String s, j uploadResult, JSONObject jsonObject) {

                         if (uploadResult.a()) {
                             submitLogistics();
                         }
                     }
                 });
                return;
            }
        }
        // All five text fields are sent whatever the type, so hidden fields send whatever text
        // they hold, often empty. No loading indicator is shown while the request runs.
        getUserService().requestData(
                refundId,
                logisticsType,
                nameEdit.getText().toString().trim(),
                phoneEdit.getText().toString().trim(),
                noEdit.getText().toString().trim(),
                courierEdit.getText().toString().trim(),
                courierPhoneEdit.getText().toString().trim(),
                picAdapter.getImageKeys(),
                new ProxyCallback<ImApiResponse>() {
            @Override
            public void onFinish(ImApiResponse response, RequestCallback.ResponseData responseData) {
                // Success only closes the screen; unlike the shipment screens, no event is posted.
                if (response.isSuccess()) {
                    finish();
                } else {
                    getPhotoHelper().showResponseError(response, "上传物流失败");
                }
            }

            @Override
            public void onError(Exception e) {
                getPhotoHelper().handleError(e);
            }
        });
    }

    /**
     * Picker results go straight to the ImagePicker, which holds the beans that submitLogistics
     * later uploads.
     */
    @Override
    public void onImageCropped(int id, Bitmap bitmap) {
        picAdapter.addBitmap(id, bitmap);
    }

    @Override
    public void onGalleryResult(int requestId, ArrayList<String> filePaths, ArrayList<Boolean> removePaths) {
        picAdapter.loadPhotosAsync(requestId, filePaths, removePaths);
    }
}
