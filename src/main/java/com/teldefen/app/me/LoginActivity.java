/*
 * Signs a user in with phone number and password, prefilling the phone from the "phone" intent
 * extra. The login listener requires a trimmed phone of 1 to 11 characters and a trimmed password
 * of 6 to 32. login then sends both with the device id through the user service. A successful
 * reply goes to onLoginResult with loginCallback. Result code 100007 opens a confirm dialog
 * offering registration, and other failures show an error tip. The forget-password link opens
 * ForgetPassword_Activity, and a non-null EmptyBean received on the event bus finishes this
 * screen.
 */
package com.teldefen.app.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.eventbus.EventBus;

import com.teldefen.MainActivity;
import com.teldefen.R;
import com.teldefen.entity.DeviceId;
import com.teldefen.event.EmptyBean;
import com.teldefen.presenter.Regist_Login_Presenter;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.service.ProxyCallback;
import com.bellatro.client.android.service.RequestCallback;

public class LoginActivity extends Regist_Login_Presenter {

    private EditText phoneInput2;
    private EditText passwordInput2;
    private TextView forgetPasswordText;
    private Button loginButton;


    @Override
    protected void onCreate(Bundle bundle)
    {

        super.setContentView(R.layout.login_act);
        super.onCreate(bundle);
        getDialogHelper().showCloseButton();
        getDialogHelper().titleView.setText(getActivity().getString(R.string.text_login));
        String phone = getIntent().getStringExtra("phone");

        phoneInput2 = (EditText) findViewById(R.id.input_phone);
        // A missing or empty extra leaves the field blank.
        phoneInput2.setText(StringUtils.isNotEmpty(phone) ? phone : "");
        passwordInput2 = (EditText) findViewById(R.id.input_password);
        forgetPasswordText = (TextView) findViewById(R.id.txt_forgit_password);
        loginButton = (Button) findViewById(R.id.btn_login);


        loginButton.setOnClickListener(loginClickListener);

        forgetPasswordText.setOnClickListener(forgetClickListener);
    }

    private View.OnClickListener loginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String phone = ("" + phoneInput2.getText()).trim();
            String password = ("" + passwordInput2.getText()).trim();
            // Only length is checked, not format: "123" passes, while a 12-character entry shows
            // the phone toast.
            if (StringUtils.isEmpty(phone) || phone.length() <= 0 || phone.length() > 11) {
                Toast.makeText(getActivity(), R.string.tips_please_input_a_real_phone_number, Toast.LENGTH_SHORT).show();
                return;
            }
            if (StringUtils.isEmpty(password)) {
                Toast.makeText(getActivity(), R.string.text_please_input_password, Toast.LENGTH_SHORT).show();
                return;
            }
            // Both fields were trimmed first, so surrounding spaces do not count toward the 6 to
            // 32 limit.
            if (password.length() < 6 || password.length() > 32)  {
                getPhotoHelper().showToast(R.string.text_please_input_password_length);
                return;
            }
            login(phone, password);
        }
    };

    private void login(final String phone, String password) {

        // The progress indicator is dismissed in each failure branch of onResponse, and by
        // loginCallback on success.
        getPhotoHelper().showProgress(R.string.text_logining);
        getUserService().requestData(phone, password,
                DeviceId.getDeviceId(getApplicationContext()),
                new ProxyCallback() {
                    @Override
                    public void onFinish(Object o, RequestCallback.ResponseData responseData)
                    {
                        onResponse((ImApiResponse) o, responseData);
                    }

                    public void onResponse(ImApiResponse response, RequestCallback.ResponseData responseData)
                    {
                        if (response.isSuccess()) {
                            onLoginResult(response, phone, loginCallback);
                        } else {
                            // For 100007, the server's message is shown with the register-now link
                            // text and type 2 in showConfirmDialog.
                            if (response.resultCode == 100007) {

                                getPhotoHelper().dismissLoading();
                                String errorString = response.rawJson.optString("message");
                                String hotLinkText = getActivity().getString(R.string.text_regist_now);
                                showConfirmDialog(errorString, hotLinkText, 2);

                            } else{
                                getPhotoHelper().dismissLoading();
                                getPhotoHelper().showErrorTipsRes(response, R.string.text_login_fail);
                            }

                        }
                    }
                    @Override
                    public void onError(Exception exception) {
                        getPhotoHelper().handleError(exception);
                    }
                });
    }

    /**
     * Receives the outcome of onLoginResult. It dismisses loading, posts restartServiceRunnable on
     * mainHandler, and when the profile is complete opens MainActivity and posts an EmptyBean.
     */
    ProxyCallback<ImApiResponse> loginCallback = new ProxyCallback() {
        @Override
        public void onFinish(Object o, RequestCallback.ResponseData responseData) {
            onResponse((ImApiResponse) o, responseData);
        }

        public void onResponse(ImApiResponse response, RequestCallback.ResponseData responseData) {
            getPhotoHelper().dismissLoading();

            mainHandler.post(restartServiceRunnable);
            if (isProfileComplete()) {
                getPhotoHelper().dismissLoading();
                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                startActivity(intent);
                // finish is not called here. onEventMainThread below finishes this activity for
                // any non-null EmptyBean.
                EventBus.getDefault().post(new EmptyBean());
            }
        }

        @Override
        public void onError(Exception exception) {
            getPhotoHelper().handleError(exception);

        }
    };


    /**
     * Opens the reset screen with a slide transition and leaves this activity open underneath.
     */
    private View.OnClickListener forgetClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getActivity(), ForgetPassword_Activity.class);
            startActivityWithSlide(intent);
        }
    };

    /**
     * A null event is ignored, and any other EmptyBean closes the screen.
     */
    public void onEventMainThread(EmptyBean bus){
        if (null == bus)
            return;

       finish();
    }

}
