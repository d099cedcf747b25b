/*
 * Collects a shipment number and at least one photo for an order, then submits them. Crop and
 * gallery results are passed to the ImagePicker, whose bean list is used both to check that a
 * photo exists and to drive the uploads. Submission first uploads any photos not yet uploaded, one
 * at a time, and only then sends the order key, the number and the picker's image keys in one
 * request. On success it posts an EventTempEntity on the EventBus and closes; on failure it shows
 * an error and stays open.
 */
package main.com.bellatro.order_lib.activity.order;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.jpush.im.android.eventbus.EventBus;

import com.teldefen.R;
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

import main.com.bellatro.order_lib.adapter.bean.EventTempEntity;

import org.json.JSONObject;

/**
 * 提交发货单(包含图片上传)
 */
public class ShipCertificateActivity extends AbstractBaseActivity implements View.OnClickListener{

    @ViewInject(R.id.order_btn_ship)
    Button shipButton;
    @ViewInject(R.id.order_edit_ship)
    EditText shipNumberEdit;
    private String orderKey;

    private ImagePicker picAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.shipcertificate_act);
        super.onCreate(savedInstanceState);
        getDialogHelper().titleView.setText(R.string.order_ship_certificate);
        getDialogHelper().showBackButton();
        // May be null if the extra is missing; it is passed unchanged to the final request.
        orderKey = getIntent().getStringExtra("order_key");
        picAdapter = new ImagePicker(this, 10, R.drawable.ship_icon, R.drawable.ship_icon, R.drawable.other_icon, R.drawable.other_icon);
        shipButton.setOnClickListener(this);

    }

    @Override
    public void onImageCropped(int id, Bitmap bitmap) {
       picAdapter.addBitmap(id, bitmap);
    }

    @Override
    public void onGalleryResult(int galleryId, ArrayList<String> filePaths, ArrayList<Boolean> removePaths) {
        picAdapter.loadPhotosAsync(galleryId, filePaths, removePaths);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.order_btn_ship:
                final String shipNumber = shipNumberEdit.getText().toString();
                // The number is checked before the photos, so an empty number is reported even
                // when no photo has been picked.
                if(StringUtils.isEmpty(shipNumber)){
                    getPhotoHelper().showToast(R.string.order_input_certificate_num);
                    return;
                }else if(picAdapter.getBeans().size()==0){
                    getPhotoHelper().showToast(R.string.order_up_ship_pic);
                    return;
                }
                submitWithPictures(shipNumber);
                break;
        }
    }

    /**
     * Each call finds the first bean not yet uploaded, starts its upload and returns; the callback
     * calls this method again only when uploadResult.a() is true. For three beans where the second
     * is already uploaded: call 1 uploads bean 1, call 2 skips bean 2 and uploads bean 3, and call
     * 3 finds none pending and submits.
     */
    private void submitWithPictures(final String shipNumber){

        for (GridImageAdapterBean gridBean : picAdapter.getBeans()) {
            if(!gridBean.mIsUploadSuccess) {
                picAdapter.uploadBean(gridBean, true, new e() {
                    @Override
                    public void a(String s, j uploadResult, JSONObject jsonObject) {
                        if(uploadResult.a()){
                            submitWithPictures(shipNumber);
                        }
                    }
                });
                // Returning here keeps uploads sequential and stops the submit from running before
                // every bean is uploaded; if the chain stops, the user has to tap the button
                // again.
                return;
            }
        }
        submitShipCertificate(shipNumber);
    }

    private void submitShipCertificate(String shipNumber) {
        // The loading indicator covers only this request, not the photo uploads before it.
        getPhotoHelper().showLoading();
        getUserService().requestData(orderKey,shipNumber,picAdapter.getImageKeys(), new ProxyCallback<ImApiResponse>() {
            @Override
            public void onFinish(ImApiResponse response, RequestCallback.ResponseData responseData) {
                getPhotoHelper().dismissLoading();
                if(response.isSuccess()){
                    EventTempEntity eventTemp = new EventTempEntity(true,"发货成功",false,false);
                    EventBus.getDefault().post(eventTemp);
                    finish();
                }else{
                    getPhotoHelper().showResponseError(response,"发货失败请重试");
                }
            }

            @Override
            public void onError(Exception e) {
                getPhotoHelper().dismissLoading();
                getPhotoHelper().handleError(e);

            }
        });
    }

}
