/*
 * A modal dialog that shows an image verification code for a phone number and collects the code
 * the user types. refreshCode clears the input and asks validateCode for a new image, which is
 * decoded from Base64 onto the image view on the main thread; tapping the image calls it again.
 * Confirm passes the trimmed code and the phone number, as tags on the button, to the listener set
 * with setConfirmListener. The back key and outside touches can't close the dialog; only the close
 * button does.
 */
package com.teldefen.popup;

import android.app.Dialog;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.teldefen.R;
import com.teldefen.image.ButtonEnabler;
import com.teldefen.util.Base64BitmapDecoder;
import com.teldefen.util.EmojiInputFilter;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.keyboard.ActivityHelper;
import com.bellatro.client.android.service.ApiServiceImpl;
import com.bellatro.client.android.service.ProxyCallback;
import com.bellatro.client.android.service.RequestCallback;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.Timer;
import java.util.TimerTask;

/**
 * @类名: VerCodeDialog
 * @包名: com.teldefen.popup
 * @描述: 获取验证码弹出框
 */
public class VerCodeDialog extends Dialog implements android.view.View.OnClickListener {

    private AbstractBaseActivity activity;

    private View.OnClickListener confirmListener;

    @ViewInject(R.id.rl_close)
    private RelativeLayout closeButton;

    @ViewInject(R.id.iv_code)
    private ImageView codeImage;

    @ViewInject(R.id.et_ver_code)
    private EditText codeInput;

    @ViewInject(R.id.btn_confirm)
    private Button confirmButton;

    private String mobilePhone;

    private ActivityHelper progressController;

    public VerCodeDialog(final AbstractBaseActivity activity, final String mobilePhone) {
        super(activity, R.style.Theme_Dialog_Default);
        this.activity = activity;
        this.progressController = activity.getPhotoHelper();
        this.mobilePhone = mobilePhone;

        setContentView(R.layout.dailog_ver_code);
        // Fills the @ViewInject fields from the decor view, so it has to run after setContentView.
        ViewUtils.inject(this, getWindow().getDecorView());

        getWindow().getAttributes().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().getAttributes().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        getWindow().setGravity(Gravity.CENTER);
        // Together with the next line, this leaves the close button as the only way to dismiss the
        // dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        closeButton.setOnClickListener(this);
        codeImage.setOnClickListener(this);
        codeInput.setOnClickListener(this);
        codeInput.setFilters(new InputFilter[]{EmojiInputFilter.emojiFilter});

        confirmButton.setOnClickListener(this);
        ButtonEnabler.bind(confirmButton, codeInput);

        // A one-shot Timer toggles the soft keyboard 200 ms later on the timer's thread, and the
        // cancel in finally ends the timer even if the toggle throws.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    InputMethodManager inputMethodManager = (InputMethodManager)codeInput.getContext().getSystemService("input_method");
                    inputMethodManager.toggleSoftInput(0,
                            InputMethodManager.HIDE_NOT_ALWAYS);
                } finally {
                    timer.cancel();
                }
            }
        }, 200);
    }

    public void setConfirmListener(View.OnClickListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void onClick(View v) {
        // Clicks on the code input have no case, so they do nothing here.
        switch (v.getId()) {
            case R.id.rl_close: {
                dismiss();
                break;
            }
            case R.id.iv_code: {
                refreshCode();
                break;
            }
            case R.id.btn_confirm: {
                // Without a confirm listener a tap does nothing, not even the toast.
                if (confirmListener != null) {
                    String shapeCode = codeInput.getText().toString().trim();
                    if (StringUtils.isNotEmpty(shapeCode)) {
                        // The typed code and the phone number travel to the listener as tags on
                        // the clicked button.
                        v.setTag(R.id.tag_ver_code, shapeCode);
                        v.setTag(R.id.tag_mobile_phone, mobilePhone);
                        confirmListener.onClick(v);
                    } else {
                        progressController.showToast(R.string.input_shape_ver_code);
                    }
                }
                break;
            }
        }
    }

    public void refreshCode() {
        // The clear is posted to the main handler, so it runs on the UI thread whichever thread
        // calls refreshCode.
        activity.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                codeInput.setText("");
            }
        });
        ApiServiceImpl.peekInstance().validateCode(mobilePhone, new ProxyCallback<ImApiResponse>() {
            @Override
            public void onError(Exception exception) {
                progressController.handleError(exception);
                progressController.showToast(R.string.get_shape_ver_code_error);
            }

            @Override
            public void onFinish(ImApiResponse result, RequestCallback.ResponseData responseData) {
                handleResponse(result, responseData);
            }

            public void handleResponse(final ImApiResponse response, RequestCallback.ResponseData responseData) {
                if (response.isSuccess()) {
                    // The image changes only on a success that carries a non-empty dataObject with
                    // a non-empty imageCode; otherwise the previous image stays.
                    if (JSONUtils.isNotEmpty(response.dataObject)) {
                        final String imageCode = JSONUtils.getString(response.dataObject, "imageCode", "");
                        if (StringUtils.isNotEmpty(imageCode)) {
                            activity.mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    codeImage.setImageBitmap(Base64BitmapDecoder.decodeBase64Image(imageCode));
                                }
                            });
                        }
                    }
                } else {
                    // Uses the generic error string when the server sends an empty message.
                    progressController.showToast(StringUtils.isEmpty(response.message) ? activity.getString
                            (R.string.get_shape_ver_code_error) : response.message);
                }
            }
        });
    }
}
