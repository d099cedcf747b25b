/*
 * Refund shipping screen where the user picks a logistics option and, for option ID 0, types the
 * details in a free-text field. onCreate asks ShipCertificateForRefundPresenter to load the
 * options for the area taken from the intent. showLogisticsPicker turns a loaded list into a
 * selection dialog, and the row clicked sets the chosen ID and whether the text field is shown.
 * The OK button checks the text when the ID is 0 and then passes the refund ID, the type and the
 * text to the presenter's saveLogistics; no images are involved.
 */
package main.com.bellatro.order_lib.activity.order;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldefen.R;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.dialog.SimpleItemsDialog;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import main.com.bellatro.order_lib.adapter.bean.LogsticsListEntity;
import main.com.bellatro.order_lib.listener.ReceiptCallback;
import main.com.bellatro.order_lib.presenter.ShipCertificateForRefundPresenter;

/**
 * 退单--发货页面 (无图片上传)
 */
public class ShipCertificateForRefundActivity extends AbstractBaseActivity implements View.OnClickListener,ReceiptCallback{

    @ViewInject(R.id.layout_logistics)
    LinearLayout logisticsLayout;
    @ViewInject(R.id.txt_logistics)
    TextView logisticsText;
    @ViewInject(R.id.layout_other)
    LinearLayout otherLayout;
    @ViewInject(R.id.txt_other)
    EditText otherEdit;
    @ViewInject(R.id.btn_ok)
    Button okButton;
    /**
     * 分割线
     */
    @ViewInject(R.id.line)
    ImageView dividerView;



    private ShipCertificateForRefundPresenter refundService;

    /**
     * 当前区域的ID, 用于加载物流信息
     */
    private String areaId = "0";
    /**
     * Like areaId, this default is replaced in onCreate by the intent extra, which is null when
     * the extra is absent.
     */
    private String refundId = "0";
    private List<LogsticsListEntity> logisticsList = new ArrayList<>();
    /**
     * Starts at 0, so until a row is picked the OK button treats the entry as ID 0 and requires
     * the free text.
     */
    private int logisticsType;
    private SimpleItemsDialog logisticsDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.shipcertificaterefund_act);
        super.onCreate(savedInstanceState);
        getDialogHelper().titleView.setText("发货");
        getDialogHelper().showBackButton();
        areaId = getIntent().getStringExtra("area_id");
        refundId = getIntent().getStringExtra("refund_id");

        logisticsLayout.setOnClickListener(this);
        okButton.setOnClickListener(this);

        // The presenter is built with this activity before loading starts, since the loaded
        // options are shown through this screen.
        refundService = new ShipCertificateForRefundPresenter(this);
        refundService.loadLogistics(areaId);
        getPhotoHelper().showLoading();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.layout_logistics:
                // the dialog exists only once a non-empty logistics list has been loaded
                if (logisticsDialog != null) {
                    logisticsDialog.show();
                }
                break;
            case R.id.btn_ok:
                // Only ID 0 requires text; for any other ID the trimmed text is still sent, even
                // when empty.
                if(logisticsType==0){
                    if (StringUtils.isEmpty(otherEdit.getText().toString().trim())) {
                        getPhotoHelper().showToast("请填写物流信息");
                        return;
                    }
                }
                refundService.saveLogistics(refundId,String.valueOf(logisticsType),otherEdit.getText().toString().trim(),"0");
                break;

        }
    }

    /**
     * The names array is filled in list order, so the dialog's `which` index points back to the
     * same entity in `logistics`. A null or empty list creates no dialog, so earlier dialog state
     * is kept.
     */
    public void showLogisticsPicker(final List<LogsticsListEntity> logistics) {
        if (logistics != null && logistics.size() > 0){
            String [] logisticsArray = new String[logistics.size()];
            for(int i = 0; i < logistics.size(); i++){
                logisticsArray[i] = logistics.get(i).logisticName;
            }
            logisticsDialog = new SimpleItemsDialog(ShipCertificateForRefundActivity.this);
            logisticsDialog.setItems(logisticsArray, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    logisticsText.setText(logistics.get(which).logisticName);
                    // Choosing ID 0 shows the free-text row and its divider; any other ID hides
                    // both while keeping whatever text was typed.
                    otherLayout.setVisibility(logistics.get(which).logisticID == 0?View.VISIBLE:View.GONE);
                    dividerView.setVisibility(logistics.get(which).logisticID == 0?View.VISIBLE:View.GONE);
                    logisticsType = logistics.get(which).logisticID;
                }
            });
        }
    }

    @Override
    public void onStatusChanged(ImApiResponse response, boolean isList) {

    }
}
