/*
 * Sets or changes the payment password through a small state machine driven by onPasswordComplete,
 * which runs each time PasswordInputView is filled. In edit mode, from the is_edit extra, the
 * current password is checked first with loadList. After a successful check, resetTitleRunnable
 * clears isCheckingOld; the new password must then differ from the old one and be typed twice. In
 * set mode the first entry is sent straight away. Sending goes through removeItem; on success the
 * user info is marked as having a payment password and MyWalletActivity is brought back.
 */
package main.com.bellatro.order_lib.activity.mywallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.teldefen.R;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.service.ProxyCallback;
import com.bellatro.client.android.service.RequestCallback;

import java.io.UnsupportedEncodingException;

import main.com.bellatro.order_lib.view.PasswordInputView;

import org.json.JSONException;

/**
 * 设置密码
 */

public class PasswordActivity extends AbstractBaseActivity implements PasswordInputView.PasswordInputListener {
    private Context context;
    private PasswordInputView passwordInput;
    /**
     * New password from the first entry in edit mode. Empty or null means the next entry is a
     * first entry; anything else means the next entry is the confirmation.
     */
    private String firstPassword;
    private TextView titleText;
    private boolean isEdit;
    /**
     * The entry sent for checking, stored before the check answers. Later entries are compared
     * with it so the new password differs.
     */
    private String oldPassword;
    /**
     * Stays true until a check succeeds; it only matters in edit mode.
     */
    private boolean isCheckingOld = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_password);

        context = PasswordActivity.this;
        isEdit = getIntent().getBooleanExtra("is_edit", false);
        initView();
    }

    private void initView() {
        if (isEdit) {
            getDialogHelper().titleView.setText(R.string.edit_setting_password);
        } else {
            getDialogHelper().titleView.setText(R.string.setting_password);
        }
        getDialogHelper().showBackButton();

        passwordInput = (PasswordInputView) findViewById(R.id.passwordInputView);
        passwordInput.setPasswordListener(this);
        titleText = (TextView) findViewById(R.id.password_title_tv);
        if (isEdit) {
            titleText.setText(R.string.check_password_desc);
        }
        // The soft keyboard is requested 500 ms after setup, through a Handler created here.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) passwordInput.getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(passwordInput, 0);
            }

        }, 500);
    }


    @Override
    public void onPasswordComplete() {
        // A failed check keeps isCheckingOld true, so the next entry is checked again and
        // overwrites oldPassword.
        if (isEdit && isCheckingOld) {
            oldPassword = passwordInput.getText().toString();
            getPhotoHelper().showLoading();
            getUserService().loadList(passwordInput.getText().toString(), new PasswordCallback(0));

        } else {
            if (TextUtils.isEmpty(firstPassword)) {
                // If the entry matches the old password, the user is told so and the input is
                // cleared. firstPassword stays empty, so the next entry is again a first entry. In
                // set mode oldPassword is null, so this branch is skipped.
                if (!TextUtils.isEmpty(oldPassword) && oldPassword.equals(passwordInput.getText().toString())) {
                    titleText.setText(R.string.setting_password_old_new);
                    passwordInput.setText("");

                }else {
                    if (isEdit){
                        firstPassword = passwordInput.getText().toString();
                        passwordInput.setText("");
                        titleText.setText(R.string.setting_password_again_desc);
                    }else {
                        // In set mode there is no confirmation step: the first entry is saved.
                        getPhotoHelper().showLoading();
                        getUserService().removeItem(passwordInput.getText().toString(),
                                new PasswordCallback(1));
                    }
                }


            } else {
                // A mismatch restarts from the first entry, because the empty firstPassword sends
                // the next completion down the first-entry path.
                if (!firstPassword.equals(passwordInput.getText().toString())) {
                    getPhotoHelper().showToast(R.string.password_diff);
                    firstPassword = "";
                    passwordInput.setText("");
                    titleText.setText(R.string.setting_password_desc);
                } else {
                    getPhotoHelper().showLoading();
                    getUserService().removeItem(passwordInput.getText().toString(),
                            new PasswordCallback(1));
                }
            }
        }
    }

    private class PasswordCallback extends ProxyCallback {
        private int cbType;

        @Override
        public void onFinish(Object response, RequestCallback.ResponseData responseData) throws UnsupportedEncodingException, JSONException {
            handleResponse((ImApiResponse) response, responseData);
        }

        public PasswordCallback(int type) {
            this.cbType = type;
        }

        public void handleResponse(ImApiResponse response, RequestCallback.ResponseData responseData) throws UnsupportedEncodingException, JSONException {
            super.onFinish(response, responseData);
            switch (cbType) {
                case 1:
                    // A nonzero resultCode means the save failed: the message is shown and the
                    // screen stays.
                    if (response.resultCode != 0) {
                        getPhotoHelper().showToast(response.message);
                        getPhotoHelper().dismissLoading();
                    } else {
                        getUserInfo().setHasPaymentPWD(true);
                        Intent intent = new Intent(context, MyWalletActivity.class);
                        // FLAG_ACTIVITY_CLEAR_TOP brings an existing MyWalletActivity back to the
                        // top and removes activities above it, and finish closes this screen.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        getPhotoHelper().dismissLoading();
                        finish();
                    }
                    break;
                case 0:
                    // Only a successful check moves on; resetTitleRunnable switches isCheckingOld
                    // and shows the new-password prompt.
                    if (response.isSuccess()) {
                        mainHandler.post(resetTitleRunnable);
                    } else {
                        getPhotoHelper().showToast(response.message);
                    }


                    // The input is cleared whatever the outcome, so the next entry starts empty.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            passwordInput.setText("");
                            getPhotoHelper().dismissLoading();
                        }
                    });

                    break;
            }
        }

        @Override
        public void onError(Exception exception) {
            super.onError(exception);
            getPhotoHelper().dismissLoading();
        }
    }

    private Runnable resetTitleRunnable=new Runnable() {
        @Override
        public void run() {
            // Set inside the posted runnable, so the switch to new-password entry takes effect
            // when mainHandler runs it.
            isCheckingOld = false;
            titleText.setText(R.string.setting_password_desc);
        }
    };

}
