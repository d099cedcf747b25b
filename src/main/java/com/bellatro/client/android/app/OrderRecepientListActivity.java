/*
 * Shows the user's addresses in a list and lets the user pick, add or edit one. loadAddresses
 * fills the shared addresses list from the publishData response and refreshes the adapter on the
 * main thread. It runs once on create and again whenever the add or edit screen comes back with
 * RESULT_OK. A tap on a row either agrees the refund named by refundId with that address, or hands
 * the address back and finishes. The edit control opens the same add screen, with the address as
 * its extra.
 */
package com.bellatro.client.android.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cn.jpush.im.android.eventbus.EventBus;

import com.teldefen.R;
import com.teldefen.app.address.adapter.AddressListAdapter;
import com.teldefen.app.address.model.AddressModel;
import com.teldefen.app.address.ui.AddNewAddressActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.service.ProxyCallback;
import com.bellatro.client.android.service.RequestCallback;

import java.util.ArrayList;
import java.util.List;

import main.com.bellatro.order_lib.adapter.bean.RecepientAdapterBean;
import main.com.bellatro.order_lib.event.RecipientEvent;

/**
 * 收货地址列表：选择、新增、编辑收货地址
 * <p>
 * A picked address goes back three ways: as a RecipientEvent (order confirmation), as the
 * RESULT_OK extra "address" (screens that start this for a result), or, when the extra
 * "recepint_id" names a refund order, as the return address of that refund, which is then agreed.
 */
public class OrderRecepientListActivity extends AbstractBaseActivity {

    /**
     * Adding and editing share this request code, so onActivityResult reloads the list after
     * either one saves; any other code or result is ignored.
     */
    private static final int REQUEST_SAVE_ADDRESS = 1;

    /**
     * The adapter's backing list: it is handed to AddressListAdapter once and then only cleared
     * and refilled, so the adapter keeps seeing the same instance.
     */
    private final List<AddressModel> addresses = new ArrayList<AddressModel>();
    private AddressListAdapter adapter;
    /** 退款订单id，同意退货时选择退货地址 */
    private String refundId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the base class's onCreate already runs with
        // this layout in place.
        setContentView(R.layout.order_recepient_list);
        super.onCreate(savedInstanceState);
        // Null or empty when the extra is absent; that keeps row taps on the return-the-address
        // path instead of the refund path.
        refundId = getIntent().getStringExtra("recepint_id");

        getDialogHelper().titleView.setText(R.string.choose_addr);
        getDialogHelper().showBackButton();
        // The add screen starts with no "address" extra, which is how it differs from the edit
        // path below.
        getDialogHelper().setRightButton(R.string.text_new_address, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(OrderRecepientListActivity.this, AddNewAddressActivity.class), REQUEST_SAVE_ADDRESS);
            }
        });

        adapter = new AddressListAdapter(this, addresses, itemClickListener, editClickListener);
        ListView listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(adapter);
        loadAddresses();
    }

    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Rows carry their AddressModel under the R.id.text tag; the edit control uses the
            // plain tag instead.
            AddressModel address = (AddressModel) v.getTag(R.id.text);
            if (StringUtils.isNotEmpty(refundId)) {
                agreeRefundApply(address);
            } else {
                // The event, the result extra and finish() all happen on one tap, so a listener
                // and a caller waiting for the result both get the same address.
                EventBus.getDefault().post(new RecipientEvent(new RecepientAdapterBean(address.getRecepientID(), 0, address.getAreaID(),
                        address.getName(), address.getMobile(), address.getDetailAdd())));
                Intent data = new Intent();
                data.putExtra("address", address);
                setResult(RESULT_OK, data);
                finish();
            }
        }
    };

    /**
     * Passes the row's AddressModel as the "address" extra; any saved result reloads the whole
     * list rather than patching one row.
     */
    private final View.OnClickListener editClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(OrderRecepientListActivity.this, AddNewAddressActivity.class);
            intent.putExtra("address", (AddressModel) v.getTag());
            startActivityForResult(intent, REQUEST_SAVE_ADDRESS);
        }
    };

    private void loadAddresses() {
        getPhotoHelper().showLoading();
        getUserService().publishData(new ProxyCallback<ImApiResponse>() {
            @Override
            public void onFinish(ImApiResponse result, RequestCallback.ResponseData responseData) {
                getPhotoHelper().dismissLoading();
                // Parses dataArray as a JSON array of AddressModel; the swap and
                // notifyDataSetChanged are posted to mainHandler so the list and its adapter
                // change together on the main thread.
                if (result.isSuccess()) {
                    final List<AddressModel> list = new Gson().fromJson(result.dataArray.toString(), new TypeToken<List<AddressModel>>() {
                    }.getType());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            addresses.clear();
                            addresses.addAll(list);
                            adapter.notifyDataSetChanged();
                        }
                    });
                } else {
                    // The screen stays open with the old list when the response is not a success.
                    getPhotoHelper().showResponseError(result, "获取收货地址失败");
                }
            }

            @Override
            public void onError(Exception e) {
                getPhotoHelper().handleError(e);
            }
        });
    }

    /**
     * 同意退货申请，退货寄到所选地址
     */
    private void agreeRefundApply(AddressModel address) {
        getPhotoHelper().showLoading();
        // The address goes out as the text form of its recepient ID, together with refundId.
        getUserService().deleteData(refundId, String.valueOf(address.getRecepientID()), new ProxyCallback<ImApiResponse>() {
            @Override
            public void onFinish(ImApiResponse result, RequestCallback.ResponseData responseData) {
                getPhotoHelper().dismissLoading();
                if (result.isSuccess()) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            getPhotoHelper().showToast("同意申请成功");
                            // Success returns RESULT_OK with no data, unlike the pick path; a
                            // failure keeps the screen open so another address can be tried.
                            setResult(RESULT_OK);
                            finish();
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a saved address (RESULT_OK) triggers a reload; backing out of the add screen leaves
        // the list as it is.
        if (requestCode == REQUEST_SAVE_ADDRESS && resultCode == RESULT_OK) {
            loadAddresses();
        }
    }
}
