/*
 * Redeems a red envelope code. The entered code is sent through the user service, and the screen
 * closes once the server accepts it. A code counts as accepted only when the response succeeds and
 * its data object's success value is zero or more. Otherwise the server's msg text is shown, or a
 * generic failure toast if that text is empty. Empty input never reaches the server.
 */
package com.teldefen.app.me;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.teldefen.R;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.service.ProxyCallback;
import com.bellatro.client.android.service.RequestCallback;

import org.json.JSONException;

/**
 * 兑换红包
 */
public class ExchangeEnvelopesActivity extends AbstractBaseActivity implements View.OnClickListener {

    private EditText exchangeInput;
    private Button exchangeButton;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.exchange_envelope_act);
        // The navigation bar is tinted with the red text colour on this screen.
        getDialogHelper().navBar.setBackgroundColor(ContextCompat.getColor(this, R.color.red_text_color));
        getDialogHelper().titleView.setText("兑换红包");
        getDialogHelper().showBackButton();

        exchangeButton = (Button) findViewById(R.id.btn_exchange);
        exchangeInput = (EditText) findViewById(R.id.edit_exchange);
        exchangeButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btn_exchange:
                // The input is not trimmed, so a code made only of spaces passes this check and is
                // sent.
                if (StringUtils.isNotEmpty(exchangeInput.getText().toString())) {

                    getUserService().updateData(exchangeInput.getText().toString(), new ProxyCallback() {
                        @Override
                        public void onFinish(Object o, RequestCallback.ResponseData responseData) throws JSONException {
                            onResponse((ImApiResponse) o, responseData);
                        }

                        public void onResponse(ImApiResponse response, RequestCallback.ResponseData responseData) throws JSONException {
                            // Because of &&, success is read from dataObject only when isSuccess()
                            // holds. A success value of 0 still counts as redeemed, while -1 falls
                            // to the failure branch.
                            if (response.isSuccess() && response.dataObject.getInt("success") >= 0) {
                                getPhotoHelper().showToast("兑换成功");
                                finish();
                            } else {
                                // With org.json, getString and getInt throw JSONException when the
                                // key is absent, and that exception leaves onResponse through its
                                // throws clause.
                                if (StringUtils.isNotEmpty(response.dataObject.getString("msg"))){
                                    getPhotoHelper().showToast(response.dataObject.getString("msg"));
                                }else {
                                    getPhotoHelper().showToast("兑换失败");
                                }
                            }
                        }

                        @Override
                        public void onError(Exception exception) {
                            getPhotoHelper().handleError(exception);
                        }
                    });

                } else {
                    getPhotoHelper().showToast("请输入兑换码");
                }
                break;
        }

    }
}
