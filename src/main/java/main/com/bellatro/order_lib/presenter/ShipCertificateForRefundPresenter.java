/*
 * Loads the logistics options for an area and shows them in the screen's picker. ValueHolder keeps
 * the screen as value. loadLogistics parses the response's dataArray with Gson into
 * LogsticsListEntity objects, then posts showLogisticsPicker to the screen's mainHandler.
 */
package main.com.bellatro.order_lib.presenter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.teldefen.presenter.ValueHolder;

import java.util.List;

import main.com.bellatro.order_lib.activity.order.ShipCertificateForRefundActivity;
import main.com.bellatro.order_lib.adapter.bean.LogsticsListEntity;

public class ShipCertificateForRefundPresenter extends ValueHolder<ShipCertificateForRefundActivity> {

    public ShipCertificateForRefundPresenter(ShipCertificateForRefundActivity value) {
        super(value);
    }

    public void loadLogistics(String areaId) {
        value.getUserService().writeData(areaId, new com.bellatro.client.android.service.ProxyCallback<ImApiResponse>() {
            @Override
            public void onFinish(ImApiResponse data, com.bellatro.client.android.service.RequestCallback.ResponseData responseData){
                // Loading is dismissed on any normal response, before the result is checked.
                value.getPhotoHelper().dismissLoading();
                if(data.isSuccess()){
                    final Gson gson = new Gson();
                    // The toString output of dataArray must be a JSON array. The TypeToken keeps
                    // the List element type, so Gson builds LogsticsListEntity objects rather than
                    // generic maps.
                    final List<LogsticsListEntity> logsticsListEntityList = gson.fromJson(data.dataArray.toString(), new TypeToken<List<LogsticsListEntity>>() {
                    }.getType());
                    // Parsing happens on the callback's thread; only the picker display is posted
                    // to mainHandler.
                    value.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            value.showLogisticsPicker(logsticsListEntityList);
                        }
                    });
                }else{
                    value.getPhotoHelper().showResponseError(data,"获取物流信息失败");
                }
            }

            @Override
            public void onError(Exception e){
                value.getPhotoHelper().handleError(e);
            }
        });
    }

    public void saveLogistics(String areaId, String type, String orderNo, String logsticsName) {
    }
}
