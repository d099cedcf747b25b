package com.teldefen.app.me;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.teldefen.MainActivity;
import com.teldefen.R;
import com.teldefen.entity.DeviceId;
import com.teldefen.popup.VerCodeDialog;
import com.teldefen.presenter.Regist_Login_Presenter;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.service.ApiServiceImpl;
import com.bellatro.client.android.service.ProxyCallback;
import com.bellatro.client.android.service.RequestCallback;
import com.bellatro.client.android.util.ValidationUtils;

/**
 * Binds a phone number to an account that signed in through a third-party login; the open id and
 * login type arrive as intent extras. An SMS code is requested through VerCodeDialog, whose
 * confirm view carries an image code and phone number as tags. checkCode verifies these, and on
 * success a one-second countdown locks the get-code button. The next button sends phone, SMS code,
 * open id, login type and device id to the server, and a successful bind is completed by the
 * inherited onLoginResult with bindCallback. The button, handler and countdown fields used
 * throughout come from Regist_Login_Presenter.
 */
public class BindingPhone_Activity extends Regist_Login_Presenter {

    VerCodeDialog verifyDialog;
    /**
     * Phone number that the current verifyDialog was built for. showVerifyDialog compares against
     * it to decide whether the dialog can be reused.
     */
    private String verifyDialogPhone;
    private String loginType;
    private String openId;
    private LinearLayout agreeLayout;
    private LinearLayout passwordLayout;

    protected final View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Appending to an empty string turns the field text into a plain String for the checks
            // below.
            String phone = phoneInput.getText() + "";
            String code = codeInput.getText() + "";
            switch (v.getId()) {
                // The get-code path checks for an empty number first, so an empty field shows the
                // prompt to enter a phone rather than the invalid-number tip.
                case R.id.button_getcode:
                    if (StringUtils.isEmpty(phone)) {
                        Toast.makeText(getActivity(),R.string.text_login_plese_input_phone,Toast.LENGTH_SHORT).show();
                    } else if (!ValidationUtils.isPhoneNumber(phone)){
                        Toast.makeText(getActivity(),R.string.tips_please_input_a_real_phone_number,Toast.LENGTH_SHORT).show();
                    } else {
                        showVerifyDialog(phone);
                    }
                    break;

                case R.id.button_next:
                    // Binding checks the number format before the SMS code, so a bad number is
                    // reported even when the code is also empty.
                    if (!ValidationUtils.isPhoneNumber(phone)){
                        Toast.makeText(getActivity(),R.string.tips_please_input_a_real_phone_number,Toast.LENGTH_SHORT).show();
                    } else if (StringUtils.isEmpty(code)){
                        Toast.makeText(getActivity(),R.string.text_please_input_code,Toast.LENGTH_SHORT).show();
                    }  else {
                        bindPhone(phone,code,openId,loginType);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.regist_act);
        super.onCreate(savedInstanceState);

        initViews();
        getDialogHelper().showBackButton();
        getDialogHelper().titleView.setText(getActivity().getString(R.string.text_binding_phone));
        // Both extras are passed unchanged to bindPhone. getStringExtra yields null for a missing
        // extra, and that null goes into the request.
        openId = getIntent().getStringExtra("login_openid");
        loginType = getIntent().getStringExtra("login_type");

        agreeLayout = (LinearLayout) findViewById(R.id.reg_agree_layout);
        passwordLayout = (LinearLayout) findViewById(R.id.layout_password);

        // The agreement and password sections of the shared layout are hidden because this screen
        // sends only phone and SMS code.
        agreeLayout.setVisibility(View.GONE);
        passwordLayout.setVisibility(View.GONE);

        getCodeButton.setOnClickListener(buttonClickListener);
        nextButton.setOnClickListener(buttonClickListener);
    }


    private void bindPhone(final String phone, String code, String openId, String apiType) {
        // On success the loading indicator stays up until bindCallback finishes. Only the failure
        // branch dismisses it here.
        getPhotoHelper().showLoading();
        getUserService().requestData(phone, code, openId, apiType, DeviceId.getDeviceId(this),new ProxyCallback<ImApiResponse>() {
            @Override
            public void onFinish(ImApiResponse response, RequestCallback.ResponseData responseData) {
                if (response.isSuccess()) {
                    onLoginResult(response, phone,bindCallback);
                } else {
                    getPhotoHelper().dismissLoading();
                    getPhotoHelper().showErrorDialogRes(response, R.string.text_load_failure);
                }
            }

            @Override
            public void onError(Exception error) {
                getPhotoHelper().handleError(error);
            }
        });
    }

    /**
     * Handed to onLoginResult after a successful bind. It dismisses loading, posts
     * restartServiceRunnable, and opens MainActivity only when isProfileComplete returns true.
     */
    ProxyCallback<ImApiResponse> bindCallback = new ProxyCallback<ImApiResponse>() {
        @Override
        public void onFinish(ImApiResponse response, RequestCallback.ResponseData responseData) {
            getPhotoHelper().dismissLoading();
            mainHandler.post(restartServiceRunnable);
            if (isProfileComplete()){
                startActivity(new Intent(getActivity(), MainActivity.class));
            }
        }

        @Override
        public void onError(Exception error) {
            getPhotoHelper().handleError(error);
        }
    };

    protected void showVerifyDialog(String phone) {
        // The dialog is built with the phone number of the request, and is reused while that
        // number stays the same.
        if (verifyDialog == null || !phone.equals(verifyDialogPhone)) {
            verifyDialog = new VerCodeDialog(this, phone);
            verifyDialogPhone = phone;
            verifyDialog.setConfirmListener(verifyCodeClickListener);
        }
        // refreshCode runs after every show, including when an existing dialog is reused.
        verifyDialog.show();
        verifyDialog.refreshCode();
    }


    private View.OnClickListener verifyCodeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Object verCodeTag = v.getTag(R.id.tag_ver_code);// 验证码
            Object mobileTag = v.getTag(R.id.tag_mobile_phone);// 手机号

            // The image code and phone are read from tags on the clicked confirm view. The request
            // is sent only when both are non-empty strings; otherwise the click does nothing.
            if (verCodeTag != null && verCodeTag instanceof String && mobileTag != null && mobileTag instanceof String) {

                String verCode = (String) verCodeTag;
                String mobilePhone = (String) mobileTag;
                if (StringUtils.isNotEmpty(verCode) && StringUtils.isNotEmpty(mobilePhone)) {
                    // The button switches to its in-progress text and is disabled before the
                    // request, so it cannot be tapped again while checkCode is pending.
                    showGettingCode();
                    ApiServiceImpl.peekInstance().checkCode(DeviceId.getDeviceId(getApplicationContext()), verCode, mobilePhone, sendCodeCallback);
                }
            }

        }
    };
    public void showGettingCode(){
        setCodeButtonState(true);
        getCodeButton.setText(R.string.text_geting);
        getCodeButton.setEnabled(false);
    }

    /**
     * true applies the gray style and false the blue style. Every caller pairs true with a
     * disabled button and false with an enabled one.
     */
    public void setCodeButtonState(boolean isEnable) {

        if (isEnable) {
            getCodeButton.setBackgroundResource(R.drawable.shape_gray_edge_background_round);
            getCodeButton.setTextColor(ContextCompat.getColor(
                    this, R.color.teldefen_gray_line_color));
        } else {
            getCodeButton.setBackgroundResource(R.drawable.shape_blue_edge_background_round);
            getCodeButton.setTextColor(ContextCompat.getColor(
                    this, R.color.teldefen_app_color));
        }

        // Padding is set again because a new background drawable can replace the view's padding.
        getCodeButton.setPadding(paddingPx, 0, paddingPx, 0);
    }

    public ProxyCallback<ImApiResponse> sendCodeCallback = new ProxyCallback<ImApiResponse>() {
        @Override
        public void onFinish(ImApiResponse response, RequestCallback.ResponseData responseData) {
            if (response.isSuccess()) {
                codeSent = true;
                // countingDown is the negation of the boolean at data. When data is absent, the
                // default true makes countingDown false.
                countingDown = !JSONUtils.getBoolean(response.rawJson, "data", true);
                getPhotoHelper()
                        .showToast(R.string.msm_ver_code_sent);
                // The first countdown tick runs one second after a successful check.
                mainHandler.postDelayed(countdownRunnable,
                        countdownIntervalMs);
            } else {
                // Error code 100004 shows the server message in a confirm dialog with the contact
                // label and closes the verify dialog. Other failures show the server message, or a
                // fallback string when it is empty, and refresh the dialog's code.
                if (response.rawJson.optInt("code") == 100004) {
                    showConfirmDialog(response.rawJson.optString("message"), getActivity().getString(R.string.tel_us), 0);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (verifyDialog != null)
                                verifyDialog.dismiss();
                        }
                    });
                } else {
                    getPhotoHelper().showToast(StringUtils.isEmpty(response.message) ? getString(R.string.input_shape_ver_code): response.message);
                    if (verifyDialog != null) {
                        verifyDialog.refreshCode();
                    }

                }

                // Every failed response, 100004 included, puts the get-code button back into its
                // enabled state.
                mainHandler.post(resetCodeButtonRunnable);
            }
        }

        @Override
        public void onStart() {
            // Runs before each code request and resets the count to 60, so a repeated request
            // restarts the timer from the full count.
            countdownSeconds = 60;
        }

        @Override
        public void onError(Exception error) {
            getPhotoHelper().handleError(error);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    setCodeButtonState(false);
                    getCodeButton.setText(R.string.text_get_code);
                    getCodeButton.setEnabled(true);
                    getPhotoHelper().showToast(
                            R.string.input_shape_ver_code);

                }
            });
        }
    };


    public final long countdownIntervalMs = 1000L;

    public final Runnable countdownRunnable = new Runnable() {

        @SuppressLint("StringFormatMatches")
        @Override
        public void run() {
            // Each tick closes the verify dialog, so it is gone once the countdown has started.
            if (verifyDialog != null) {
                verifyDialog.dismiss();
            }
            setCodeButtonState(true);
            // Trace: onStart set 60, so the button shows 60, then 59 and so on. At 0 the enabled
            // get-code state overwrites the count text, and no further tick is scheduled.
            getCodeButton.setText(getString(R.string.text_get_code_info,
                    countdownSeconds));
            getCodeButton.setEnabled(false);
            if (countdownSeconds <= 0) {
                setCodeButtonState(false);
                getCodeButton.setText(R.string.text_get_code);
                getCodeButton.setEnabled(true);
            }
            if (countdownSeconds > 0) {
                mainHandler.postDelayed(countdownRunnable,
                        countdownIntervalMs);
            }
            // The decrement comes after the checks, so the last tick leaves countdownSeconds at -1
            // and the countdown spans 61 ticks.
            countdownSeconds--;
        }
    };

    /**
     * Restores the idle get-code state: blue style, default text, enabled.
     */
    public final Runnable resetCodeButtonRunnable = new Runnable() {
        @Override
        public void run() {
            setCodeButtonState(false);
            getCodeButton.setText(R.string.text_get_code);
            getCodeButton.setEnabled(true);
        }
    };
}
