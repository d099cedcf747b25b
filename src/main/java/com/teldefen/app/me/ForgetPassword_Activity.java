/*
 * Resets a forgotten password using the registration layout with its agreement row hidden. First,
 * a valid phone number opens a VerCodeDialog. Its confirm button sends the code and phone to
 * checkCode with sendCodeCallback, which either starts a 60-second countdown on the get-code
 * button or restores the button. The next button then validates phone, code and a 6 to 32
 * character password and sends all three through the user service. Success goes to onLoginResult,
 * and loginCallback opens MainActivity when the profile is complete. The button's states are
 * driven by setCodeButtonState, countdownTask and resetCodeTask on mainHandler.
 */
package com.teldefen.app.me;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.jpush.im.android.eventbus.EventBus;

import com.teldefen.MainActivity;
import com.teldefen.R;
import com.teldefen.entity.DeviceId;
import com.teldefen.event.EmptyBean;
import com.teldefen.image.ButtonEnabler;
import com.teldefen.popup.VerCodeDialog;
import com.teldefen.presenter.Regist_Login_Presenter;
import com.bellatro.android.util.BooleanUtils;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.service.ApiServiceImpl;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.service.ProxyCallback;
import com.bellatro.client.android.service.RequestCallback;
import com.bellatro.client.android.util.ValidationUtils;

import java.util.Timer;
import java.util.TimerTask;

public class ForgetPassword_Activity extends Regist_Login_Presenter {


    /**
     * Kept between clicks so showVerifyDialog can reuse it. The countdown and error handlers
     * dismiss or refresh it when it is non-null.
     */
    VerCodeDialog verifyDialog;
    /**
     * The phone number verifyDialog was built for, compared in showVerifyDialog to decide whether
     * to rebuild it.
     */
    private String verifyDialogPhone;
    private LinearLayout agreeLayout;

    @Override
    protected void onCreate(Bundle bundle)
    {
        setContentView(R.layout.regist_act);
        super.onCreate(bundle);
        initViews();
        getDialogHelper().showCloseButton();
        getDialogHelper().titleView.setText(getActivity().getString(R.string.text_forgit_passowrd2));

        // The agreement row belongs to the shared registration layout and is hidden on this
        // screen.
        agreeLayout = (LinearLayout) findViewById(R.id.reg_agree_layout);
        agreeLayout.setVisibility(View.GONE);
        // 添加点击监听
        getCodeButton.setOnClickListener(formClickListener);
        nextButton.setOnClickListener(formClickListener);

        //绑定按钮有效性
        ButtonEnabler.bind(nextButton, phoneInput, codeInput, passwordInput);

        // 延时打开输入法
        final Timer timer = new Timer();
        // This runs once, 200 ms after onCreate, on the Timer's own thread, and forces the soft
        // keyboard open. The timer is then cancelled so its thread ends.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    InputMethodManager inputManager = (InputMethodManager) phoneInput.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    // 打开键盘
                    inputManager.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
                } finally {
                    timer.cancel();
                }
            }
        }, 200);


    }
    protected final View.OnClickListener formClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View paramAnonymousView) {
            // Concatenating with "" converts each Editable into a String before the checks.
            String mobilePhone = "" + phoneInput.getText();
            String verCode = ""+codeInput.getText();
            String password = ""+ passwordInput.getText();
            switch (paramAnonymousView.getId()) {
                case R.id.button_next:   //下一步
                    // Checks run in order, and the first failure shows its toast and returns.
                    // resetPassword is reached only when every check passes.
                    if (!ValidationUtils.isPhoneNumber(mobilePhone)) {
                        Toast.makeText(getActivity(), R.string.tips_please_input_a_real_phone_number, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (StringUtils.isEmpty(verCode)) {
                        Toast.makeText(getActivity(), R.string.text_please_input_code,
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (StringUtils.isEmpty(password)) {
                        Toast.makeText(getActivity(), R.string.text_please_input_password,
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The bounds are inclusive and the password is not trimmed: 6 or 32 characters
                    // pass, while 5 or 33 show the length toast.
                    if (password.length() < 6 || password.length() > 32) {
                        getPhotoHelper().showToast(R.string.text_please_input_password_length);
                        return;
                    }
                    // With the agreement row hidden, this check depends only on the tag stored on
                    // agreeImage, read with true passed as the default.
                    if (!BooleanUtils.getBoolean(agreeImage.getTag(R.id.tag_boolean), true)) {
                        Toast.makeText(getApplicationContext(), R.string.text_tips_check_lience_privacy, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    resetPassword(mobilePhone, verCode, password);

                    break;
                case R.id.button_getcode:   //获取验证码
                    // The get-code branch needs only a valid phone number, so code and password
                    // may still be empty here.
                    if (StringUtils.isEmpty(mobilePhone)) {
                        Toast.makeText(getActivity(), R.string.text_login_plese_input_phone, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (!ValidationUtils.isPhoneNumber(mobilePhone)) {
                        Toast.makeText(getActivity(), R.string.tips_please_input_a_real_phone_number, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    showVerifyDialog(mobilePhone);
                    break;
            }
        }
    };
    /**
     * The dialog is created with the phone number given and created again when the number
     * changes. Later calls with the same number reuse it. Every show refreshes its code.
     */
    protected void showVerifyDialog(String mobilePhone) {
        if (verifyDialog == null || !mobilePhone.equals(verifyDialogPhone)) {
            verifyDialog = new VerCodeDialog(this, mobilePhone);
            verifyDialogPhone = mobilePhone;
            verifyDialog.setConfirmListener(verifyClickListener);
        }
        verifyDialog.show();
        verifyDialog.refreshCode();
    }

    private View.OnClickListener verifyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View paramAnonymousView) {
            // Both values come from tags on the clicked view. A tag that is missing, not a String,
            // or empty ends the click without any message.
            Object codeTag = paramAnonymousView.getTag(R.id.tag_ver_code);
            Object phoneTag = paramAnonymousView.getTag(R.id.tag_mobile_phone);
            if ((codeTag == null) || !(codeTag instanceof String)) {
                return;
            }
            if ((phoneTag == null) || !(phoneTag instanceof String)) {
                return;
            }
            String code = (String) codeTag;
            String phone = (String) phoneTag;
            if (StringUtils.isEmpty(code) || StringUtils.isEmpty(phone))
                return;
            // The get-code button is greyed and disabled before the request, so it cannot be
            // pressed again while the code is checked.
            onAddToCart();
            // sendCodeCallback handles the reply, and its onStart sets the countdown to 60 first.
            ApiServiceImpl.peekInstance().checkCode(DeviceId.getDeviceId(getApplicationContext()), code, phone, sendCodeCallback);
        }
    };


    public void onAddToCart() {
        //获取验证码
        setCodeButtonState(true);
        getCodeButton.setText(R.string.text_geting);
        getCodeButton.setEnabled(false);
    }

    /**
     * 验证码响应
     */
    public ProxyCallback<ImApiResponse> sendCodeCallback = new ProxyCallback() {
        @Override
        public void onStart() {
            // Reset to 60 each time a request starts, so every new request restarts the count from
            // the top.
            countdownSeconds = 60;
        }

        @Override
        public void onError(Exception paramAnonymousException) {
                // handleError runs first, then the button reset is posted to mainHandler with a
                // toast.
                getPhotoHelper().handleError(paramAnonymousException);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    setCodeButtonState(false);
                    getCodeButton.setText(R.string.text_get_code);
                    getCodeButton.setEnabled(true);
                    getPhotoHelper().showToast(R.string.input_shape_ver_code);
                }
            });
        }

        @Override
        public void onFinish(Object paramAnonymousObject, RequestCallback.ResponseData paramAnonymousResponseData) {
            onResponse((ImApiResponse) paramAnonymousObject, paramAnonymousResponseData);
        }

        public void onResponse(ImApiResponse paramAnonymousImApiResponse, RequestCallback.ResponseData paramAnonymousResponseData) {
            if (paramAnonymousImApiResponse.isSuccess()) {
                // codeSent and countingDown are inherited state. countingDown takes the negation
                // of the boolean JSONUtils reads from "data", with true given as its default.
                codeSent = true;
                countingDown = !JSONUtils.getBoolean(paramAnonymousImApiResponse.rawJson, "data", true);
                getPhotoHelper().showToast(R.string.msm_ver_code_sent);
                // The first countdown tick runs after one second, and countdownTask reschedules
                // itself from there.
                mainHandler.postDelayed(countdownTask, 1000);
            } else {
                // For result code 100004, the server's message is shown in a confirm dialog with
                // the contact link text and type 0, and the verify dialog is dismissed. Any other
                // failure shows the server message, or a fallback when it is empty, and refreshes
                // the dialog's code.
                if (paramAnonymousImApiResponse.rawJson.optInt("code") == 100004) {
                    String errorString = paramAnonymousImApiResponse.rawJson.optString("message");
                    String hotLinkText = getActivity().getString(R.string.tel_us);
                    showConfirmDialog(errorString, hotLinkText, 0);
                    mainHandler.post(new Runnable() {
                        public void run() {
                            if (verifyDialog != null) {
                                verifyDialog.dismiss();
                            }
                        }
                    });

                } else {
                    getPhotoHelper().showToast(StringUtils.isEmpty(paramAnonymousImApiResponse.message) ? getString(R.string.input_shape_ver_code) : paramAnonymousImApiResponse.message);
                    if (verifyDialog != null) {
                        verifyDialog.refreshCode();
                    }
                }
                // Both failure paths end by posting resetCodeTask, which makes the get-code button
                // usable again.
                mainHandler.post(resetCodeTask);
            }
        }
    };

    /**
     * true gives the grey look used while waiting or counting down, and false the blue look used
     * when a code can be requested. Callers set the enabled state separately.
     */
    public void setCodeButtonState(boolean state) {
        if (state) {
            getCodeButton.setBackgroundResource(R.drawable.shape_gray_edge_background_round);
            getCodeButton.setTextColor(ContextCompat.getColor(this, R.color.teldefen_gray_line_color));
        } else {
            getCodeButton.setBackgroundResource(R.drawable.shape_blue_edge_background_round);
            getCodeButton.setTextColor(ContextCompat.getColor(this, R.color.teldefen_app_color));
        }

        // Setting a background drawable can replace a view's padding, so the horizontal padding is
        // applied again after each change.
        getCodeButton.setPadding(paddingPx, 0, paddingPx, 0);
    }

    /**
     * Each run shows countdownSeconds on the disabled button, reposts itself while the value is
     * above zero, then decrements it. Starting from 60, the button shows 60, 59 and so on down to
     * 0, which is 61 runs about a second apart. At 0 the button is restored, nothing more is
     * posted, and countdownSeconds ends at -1.
     */
    public final Runnable countdownTask = new Runnable() {

        @SuppressLint("StringFormatMatches")
        @Override
        public void run() {

            // Every tick dismisses the verify dialog if it exists, so the dialog closes on the
            // first tick after a code is sent.
            if (verifyDialog != null)
                verifyDialog.dismiss();
            setCodeButtonState(true);
            getCodeButton.setText(getString(R.string.text_get_code_info, countdownSeconds));
            getCodeButton.setEnabled(false);

            if (countdownSeconds <= 0) {
                setCodeButtonState(false);
                getCodeButton.setText(R.string.text_get_code);
                getCodeButton.setEnabled(true);
            }

            if (countdownSeconds > 0)
                mainHandler.postDelayed(countdownTask, countdownInterval);
            countdownSeconds--;
        }
    };

    /**
     * The loading indicator shown here stays up through onLoginResult on success. This method
     * dismisses it only on failure or error.
     */
    private void resetPassword(final String mobilePhone, String verCode, String password) {
        getPhotoHelper().showLoading();
        getUserService().loadData(mobilePhone, verCode, password, new ProxyCallback() {
            @Override
            public void onFinish(Object o, RequestCallback.ResponseData responseData) {
                onResponse((ImApiResponse) o, responseData);
            }

            public void onResponse(ImApiResponse response, RequestCallback.ResponseData responseData) {
                if (response.isSuccess()) {
                    // The phone number and loginCallback go to the inherited onLoginResult, whose
                    // outcome arrives in loginCallback.
                    onLoginResult(response, mobilePhone, loginCallback);
                } else {
                    getPhotoHelper().dismissLoading();
                    getPhotoHelper().showErrorTipsRes(response, R.string.text_load_failure);
                }
            }

            @Override
            public void onError(Exception e) {
                getPhotoHelper().dismissLoading();
                getPhotoHelper().handleError(e);
            }
        });
    }

    ProxyCallback<ImApiResponse> loginCallback = new ProxyCallback() {
        @Override
        public void onFinish(Object o, RequestCallback.ResponseData responseData) {
            onResponse((ImApiResponse) o, responseData);
        }

        public void onResponse(ImApiResponse response, RequestCallback.ResponseData responseData) {
            // The EmptyBean is posted before the profile check, so it goes out even when
            // MainActivity is not opened. LoginActivity's EmptyBean handler finishes that
            // activity.
            EventBus.getDefault().post(new EmptyBean());
            getPhotoHelper().dismissLoading();
            // When isProfileComplete returns false, this activity stays open after loading is
            // dismissed.
            if (isProfileComplete()) {
                Intent intent = new Intent();
                intent.setClass(ForgetPassword_Activity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        }

        @Override
        public void onError(Exception exception) {
            getPhotoHelper().handleError(exception);
        }
    };
    /**
     * Restores the get-code button's blue look, default text and enabled state after a failed code
     * request.
     */
    public final Runnable resetCodeTask = new Runnable() {
        @Override
        public void run() {

            setCodeButtonState(false);
            getCodeButton.setText(R.string.text_get_code);
            getCodeButton.setEnabled(true);
        }
    };
    /**
     * Delay in milliseconds between countdownTask runs. The first run is scheduled with its own
     * literal 1000.
     */
    public final long countdownInterval = 1000;
}
