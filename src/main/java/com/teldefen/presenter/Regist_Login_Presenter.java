/*
 * Shared base for registration and login screens. initViews binds the phone, code and password
 * inputs, the buttons and the terms image. onLoginResult saves the returned token and account,
 * makes sure a device id exists, then calls deleteData followed by fetchData with the caller's
 * callback. isProfileComplete checks identity and name, opening CompleteProfileActivity when they
 * fall short. showConfirmDialog shows a dialog whose confirm button dials, opens login or opens
 * registration, chosen by tag.
 */
package com.teldefen.presenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.teldefen.MessageCentreService;
import com.teldefen.R;
import com.teldefen.ZhaoqipeiApp;
import com.teldefen.app.me.CompleteProfileActivity;
import com.teldefen.app.me.LoginActivity;
import com.teldefen.app.me.RegistActivity;
import com.teldefen.entity.DeviceId;
import com.bellatro.android.util.DisplayUtil;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.dialog.CommonDialog;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.keyboard.ActivityHelper;
import com.bellatro.client.android.service.ProxyCallback;

public class  Regist_Login_Presenter extends AbstractBaseActivity {
    protected EditText phoneInput;
    protected EditText codeInput,passwordInput;
    protected Button getCodeButton,nextButton;
    protected ImageView agreeImage;
    /**
     * 15dp in pixels for the screen density; for example, density 2.0 gives 30.
     */
    protected int paddingPx;
    protected int countdownSeconds = 60;
    protected boolean countingDown = false;
    protected boolean codeSent = false;

    protected void initViews() {
        ZhaoqipeiApp.addActivity(this);
        // 电话号码输入框
        phoneInput = (EditText) findViewById(R.id.input_phone);
        codeInput = (EditText) findViewById(R.id.input_code);
        passwordInput = (EditText) findViewById(R.id.input_password);
        getCodeButton = (Button) findViewById(R.id.button_getcode);
        nextButton = (Button) findViewById(R.id.button_next);
        // 阅读条款
        agreeImage = (ImageView) findViewById(R.id.reg_agree);
        paddingPx = DisplayUtil.dip2px(15, getResources().getDisplayMetrics().density);
    }

    protected void onLoginResult(ImApiResponse imApiResponse, String account, ProxyCallback<ImApiResponse> callback) {
        // The token is the "data" field of the raw JSON; when it is empty nothing is saved and the
        // callback is never called.
        String token = imApiResponse.rawJson.optString("data");
        if (StringUtils.isNotEmpty(token)) {
            if (StringUtils.isNotEmpty(account)) {
                getUserInfo().userAccount = account;
            }
            getUserInfo()._TOKEN = token;
            getUserInfo().save();
            DeviceId deviceId = DeviceId.getInstance(getActivity());
            if (deviceId.isEmpty()) {
                deviceId.get();
            }
            // deleteData gets no callback, so its result is ignored; fetchData then reports to the
            // caller's callback.
            getUserService().deleteData(ZhaoqipeiApp.userToken,ZhaoqipeiApp.userId, DeviceId.getDeviceId(this), null);
            getUserService().fetchData(callback);
        }
    }

    public boolean isProfileComplete(){
        boolean isComplete = false;
        // Identities 0 to 5 with a non-empty name pass; 1, 4 and 5 also need at least one
        // category. Example: identity 4 with an empty category list opens CompleteProfileActivity
        // and returns false.
        if(getUserInfo().identity >= 0 && getUserInfo().identity <= 5 && !StringUtils.isEmpty(getUserInfo().name)){
            if(getUserInfo().identity == 1 || getUserInfo().identity == 4 || getUserInfo().identity == 5){
                if(getUserInfo().categoryList.size() > 0) isComplete = true;
                else startActivity(new Intent(this, CompleteProfileActivity.class));
            }else isComplete = true;
        }else startActivity(new Intent(this, CompleteProfileActivity.class));
        return isComplete;
    }


    protected void showConfirmDialog(final String info, final String posButton, final int tag) {
        // Posted to mainHandler so it can be called from network callbacks. Tag 0 dials, 1 opens
        // login, 2 opens registration; any other tag only closes.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                CommonDialog dialog = new CommonDialog(getActivity());
                dialog.setMessage(info);
                dialog.setCancelable(false);
                dialog.setNegativeButton(R.string.text_cancel, ActivityHelper.CANCEL_CLICK_LISTENER);
                dialog.setPositiveButton(posButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (tag) {
                            case 0:
                                // 拨打电话
                                getPhotoHelper().dialPhone(getActivity().getString(R.string.us_phone));
                                break;
                            case 1:
                                // 登陆
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), LoginActivity.class);
                                // Passes the typed phone so the login screen can show it; the
                                // concatenation with an empty string turns the Editable into a
                                // String.
                                intent.putExtra("phone", phoneInput.getText() + "");
                                startActivityWithSlide(intent);
                                break;
                            case 2:
                                // 注册
                                startActivityWithSlide(new Intent(getActivity(), RegistActivity.class));
                                break;
                            default:
                                break;
                        }
                    }
                });
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        });
    }

    public final Runnable restartServiceRunnable = new Runnable() {
        @Override
        public void run() {
            Intent i = new Intent(Regist_Login_Presenter.this, MessageCentreService.class);
            // Stopping before starting makes the service start again rather than keep its running
            // instance.
            stopService(i);
            startService(i);
        }
    };
}
