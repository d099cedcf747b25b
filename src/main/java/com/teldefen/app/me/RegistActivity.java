/*
 * Registration screen where the user enters a phone number, a verification code and a password.
 * Asking for a code first opens a VerCodeDialog tied to the phone. Its confirm listener reads the
 * entered code and phone from the clicked view's tags and calls checkCode with sendCodeCallback.
 * On success that callback starts countdownTask, which ticks once a second until the get-code
 * button is usable again, while failures post resetCodeTask. The next button validates all fields
 * and calls doRegist, whose success passes profileCallback on to onLoginResult. The screen
 * finishes on back, on the close button, or when a non-null SummaryBean or EmptyBean reaches
 * onEventMainThread.
 */
package com.teldefen.app.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.teldefen.R;
import com.teldefen.app.WebContentActivity;
import com.teldefen.entity.DeviceId;
import com.teldefen.event.EmptyBean;
import com.teldefen.event.SummaryBean;
import com.teldefen.image.ButtonEnabler;
import com.teldefen.popup.VerCodeDialog;
import com.teldefen.presenter.Regist_Login_Presenter;
import com.bellatro.android.util.BooleanUtils;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.service.ApiServiceImpl;
import com.bellatro.client.android.service.ProxyCallback;
import com.bellatro.client.android.service.RequestCallback;
import com.bellatro.client.android.util.ValidationUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 注册页面
 */
public class RegistActivity extends Regist_Login_Presenter {

	private VerCodeDialog verCodeDialog;
	private String verCodePhone;
	private boolean isProfileLogin;

	/**
	 * Shared by the get-code and next buttons. The three inputs are read as strings once per click
	 * and the view id picks the branch.
	 */
	protected final View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			String phone = "" + phoneInput.getText();
			String authCode = "" + codeInput.getText();
			String password = "" + passwordInput.getText();

			switch (view.getId()) {
			case R.id.button_getcode:
				// For the get-code button, emptiness is checked before the phone pattern, so an
				// empty field gets the "please input phone" toast rather than the invalid-number
				// one.
				if (StringUtils.isEmpty(phone)) {
					Toast.makeText(getActivity(), R.string.text_login_plese_input_phone, Toast.LENGTH_SHORT).show();
				} else if (!ValidationUtils.isPhoneNumber(phone)) {
					Toast.makeText(getActivity(), R.string.tips_please_input_a_real_phone_number, Toast.LENGTH_SHORT).show();
				} else {
					showVerCodeDialog(phone);
				}
				break;
			case R.id.button_next:
				// For the next button, checks run in order and only the first failure is reported.
				// Phone pattern, non-empty code, non-empty password, a length of 6 to 32 inclusive
				// (5 characters is rejected, 32 is accepted), then the agreement tag.
				if (!ValidationUtils.isPhoneNumber(phone)) {
					Toast.makeText(getActivity(), R.string.tips_please_input_a_real_phone_number, Toast.LENGTH_SHORT).show();
				} else if (StringUtils.isEmpty(authCode)) {
					Toast.makeText(getActivity(), R.string.text_please_input_code, Toast.LENGTH_SHORT).show();
				} else if (StringUtils.isEmpty(password)) {
					Toast.makeText(getActivity(), R.string.text_please_input_password, Toast.LENGTH_SHORT).show();
				} else if (password.length() < 6 || password.length() > 32) {
					getPhotoHelper().showKnownDialogRes(R.string.text_please_input_password_length);
				} else if (!BooleanUtils.getBoolean(agreeImage.getTag(R.id.tag_boolean), true)){ //隐私协议
					Toast.makeText(getApplicationContext(), R.string.text_tips_check_lience_privacy, Toast.LENGTH_SHORT).show();
				} else {
					submitRegist(phone, authCode, password);
				}
				break;
			}
		}
	};

	//切换隐私协议勾选状态
	private View.OnClickListener privacyCheckListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// The R.id.tag_boolean tag holds the agreement state and the image only mirrors it, so
			// both must be set together.
			if (BooleanUtils.getBoolean(agreeImage.getTag(R.id.tag_boolean), true)) {
				agreeImage.setTag(R.id.tag_boolean, false);
				agreeImage.setImageResource(R.drawable.radio_no_select);
			} else {
				agreeImage.setTag(R.id.tag_boolean, true);
				agreeImage.setImageResource(R.drawable.radio_select);
			}
		}
	};

	private View.OnClickListener privacyPolicyListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			Intent intent = new Intent(getActivity(), WebContentActivity.class);
			// The URL is built from ApiServiceImpl.BASE_URL. The two extra keys are plain strings
			// and must stay in step with what WebContentActivity reads.
			intent.putExtra("extra_url", ApiServiceImpl.BASE_URL + "/h5/privacypolicy.jsp");
			intent.putExtra("extra_labelTitle", getString(R.string.text_login_resign_user_privacy));
			startActivity(intent);
		}
	};

	private View.OnClickListener closeListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			getActivity().finish();
		}
	};

	/**
	 * Set in onCreate from "extra_isNeedLoginSuccToast", which defaults to true when the caller
	 * passes nothing.
	 */
	private boolean needLoginSuccToast = false;

	/**
	 * The dialog is built with the phone given and built again when the phone changes. Later
	 * calls with the same phone reuse that dialog.
	 */
	protected void showVerCodeDialog(String phone) {
		if (verCodeDialog == null || !phone.equals(verCodePhone)) {
			verCodePhone = phone;
			verCodeDialog = new VerCodeDialog(this, phone);
			verCodeDialog.setConfirmListener(verCodeListener);
		}

		// refreshCode runs on every call, including when the dialog from an earlier call with the
		// same phone is reused.
		verCodeDialog.show();
		verCodeDialog.refreshCode();
	}

	/**
	 * Overridable hook between validation and the request. Here it forwards unchanged to doRegist.
	 */
	protected void submitRegist(String phone, String authCode, String password) {
		doRegist(phone, authCode, password);
	}

	/**
	 * Returns false here. When it returns true, onCreate sets the phone cell's top margin to 0.
	 */
	protected boolean onAddToCart(){return false;}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate runs, so the superclass already has this content
		// view when its onCreate executes.
		setContentView(R.layout.regist_act);
		super.onCreate(savedInstanceState);
		
		initViews();
		// The extra key is spelled "exra_is_profile_login" and must match the sender exactly. It
		// defaults to false.
		isProfileLogin = (boolean) getIntent().getBooleanExtra("exra_is_profile_login", false);
		needLoginSuccToast = (boolean)getIntent().getBooleanExtra("extra_isNeedLoginSuccToast",true);

		getDialogHelper().titleView.setText(R.string.text_regist_button);
		// In the profile-login flow the left button is hidden, so there is no close button.
		// Otherwise it finishes the activity.
		if(isProfileLogin){
			getDialogHelper().hideLeftButton();
		}else{
			getDialogHelper().setLeftClickListener(closeListener);
		}
		
		agreeImage.setOnClickListener(privacyCheckListener);

		getCodeButton.setOnClickListener(clickListener);

		nextButton.setText(R.string.text_ok);
		nextButton.setOnClickListener(clickListener);
		
		findViewById(R.id.text_2).setOnClickListener(privacyPolicyListener);
		
		ButtonEnabler.bind(nextButton, phoneInput, codeInput, passwordInput);

		if (onAddToCart()){
			View cell_phone = findViewById(R.id.cell_input_phone);
			// The cast requires the phone cell's parent to be a LinearLayout, otherwise a
			// ClassCastException is thrown.
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)cell_phone.getLayoutParams();
			layoutParams.topMargin = 0;
			cell_phone.setLayoutParams(layoutParams);

		}

		//定时弹出软键盘
		final Timer timer = new Timer();
		// Runs on the Timer's own thread after 200 ms. toggleSoftInput flips the keyboard, so a
		// keyboard that is already open gets closed. The timer is then cancelled so its thread ends.
		TimerTask task = new TimerTask() {
			public void run () {
				try {
					InputMethodManager inputManager =
							(InputMethodManager)phoneInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				} finally {
					timer.cancel();
				}
			}
		};
		timer.schedule(task,200);
	}

	/**
	 * Shows loading, then sends phone, code, password and device id. Loading is dismissed here
	 * only on the two failure branches. On success, profileCallback's handler dismisses it.
	 */
	private void doRegist(final String phone, String authCode, String password) {
		getPhotoHelper().showLoading();
		String deviceId = DeviceId.getDeviceId(this);
		getUserService().requestData(phone, authCode, password, deviceId, new ProxyCallback<ImApiResponse>() {
            @Override
            public void onFinish(final ImApiResponse responseObject, RequestCallback.ResponseData responseData) {
                handleResponse(responseObject, responseData);
            }

            public void handleResponse(final ImApiResponse responseObject, RequestCallback.ResponseData responseData) {
                if (responseObject.isSuccess()) {
					onLoginResult(responseObject, phone, profileCallback);
                }else if ("100006".equals(responseObject.rawJson.optString("code"))) {
                    showConfirmDialog(getActivity().getString(R.string.already_regist_please_login), getActivity().getString(R.string.to_login), 1);
                    getPhotoHelper().dismissLoading();
                } else {
					getPhotoHelper().dismissLoading();
					getPhotoHelper().showErrorDialogRes(responseObject, R.string.text_regist_fail);
                }
            }

            @Override
            public void onError(Exception error) {
                getPhotoHelper().handleError(error);
            }
        });
        

	}


	/**
	 * One tick per run. It dismisses the code dialog, shows countdownSeconds in the gray style,
	 * reposts itself while the count is above 0, then decrements. Starting from 60, texts 60 down
	 * to 1 each repost. The run that shows 0 restores the blue "get code" state, does not repost,
	 * and leaves the count at -1. That is 61 runs in about 61 seconds after the first post.
	 */
	public final Runnable countdownTask = new Runnable() {

		@Override
		public void run() {
			if (verCodeDialog != null) {
				verCodeDialog.dismiss();
			}
			
			// This countdown styling is overridden in the same run when the count has reached 0,
			// so the last tick ends enabled.
			setCodeButtonState(true);
			getCodeButton.setText(getString(R.string.text_get_code_info, countdownSeconds));
			getCodeButton.setEnabled(false);
			//倒计时结束，刷新获取验证码按钮
			if (countdownSeconds <= 0) {
				setCodeButtonState(false);
				getCodeButton.setText(R.string.text_get_code);
				getCodeButton.setEnabled(true);
			}
			if (countdownSeconds > 0) {
				mainHandler.postDelayed(countdownTask, countdownInterval);
			}
			countdownSeconds--;
		}
	};
	/**
	 * Delay in milliseconds between countdown ticks, and before the first one.
	 */
	public final long countdownInterval = 1 * 1000L;
	/**
	 * Result handler for checkCode. onStart resets the count to 60, success starts the countdown,
	 * and both failure paths restore the get-code button.
	 */
	public ProxyCallback<ImApiResponse> sendCodeCallback = new ProxyCallback<ImApiResponse>() {

		@Override
		public void onFinish(ImApiResponse responseObject, RequestCallback.ResponseData responseData) {
			handleResponse(responseObject, responseData);
		}

		@Override
		public void onStart() {
			countdownSeconds = 60;
		}

		@Override
		public void onError(Exception e) {
			// The button restore and toast are posted to mainHandler instead of running directly
			// in this callback.
			getPhotoHelper().handleError(e);
			//失败恢复获取验证码
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					setCodeButtonState(false);
					getCodeButton.setText(R.string.text_get_code);
					getCodeButton.setEnabled(true);
					getPhotoHelper().showToast(R.string.input_shape_ver_code);;
				}
			});
			
		}

		public void handleResponse(final ImApiResponse responseObject, RequestCallback.ResponseData responseData) {
			if (responseObject.isSuccess()) {
				codeSent = true;
				// The "data" flag is inverted and defaults to true. data true gives false, data
				// false gives true, and a missing field gives false.
				countingDown = !JSONUtils.getBoolean(responseObject.rawJson, "data", true);
				getPhotoHelper().showToast(R.string.msm_ver_code_sent);
				// The first tick runs one interval after success, so 60 is shown about a second
				// later.
				mainHandler.postDelayed(countdownTask, countdownInterval);
			} else {
				// Here "code" is read as an int. This branch shows the server message with the
				// tel_us button (type 0) and dismisses the code dialog through mainHandler.
				if (responseObject.rawJson.optInt("code")==100004){
					showConfirmDialog(responseObject.rawJson.optString("message"), getActivity().getString(R.string.tel_us), 0);
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (verCodeDialog != null) verCodeDialog.dismiss();
						}
					});
				}else {

					//刷新验证码
                    getPhotoHelper().showToast(StringUtils.isEmpty(responseObject.message) ? getString(R.string.input_shape_ver_code) : responseObject.message);

					if (verCodeDialog != null){
                        verCodeDialog.refreshCode();
                    }
				}
				//失败恢复获取验证码
                mainHandler.post(resetCodeTask);
			}

		}
	};
	/**
	 * Puts the get-code button back to its idle blue, enabled state. Posted after every failed
	 * checkCode response.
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
	 * Puts the button into the waiting state before the request is sent. The numeric countdown
	 * only starts later in countdownTask.
	 */
	public void startCountdown() {
		setCodeButtonState(true);
		getCodeButton.setText(R.string.text_geting);
		getCodeButton.setEnabled(false);
	}
	
	/**
	 * true selects the gray countdown look, false the blue idle look.
	 */
	public void setCodeButtonState(boolean isCountdown) {
		if (isCountdown) {
			getCodeButton.setBackgroundResource(R.drawable.shape_gray_edge_background_round);
			getCodeButton.setTextColor(ContextCompat.getColor(this, R.color.teldefen_gray_line_color));
		} else {
			getCodeButton.setBackgroundResource(R.drawable.shape_blue_edge_background_round);
			getCodeButton.setTextColor(ContextCompat.getColor(this, R.color.teldefen_app_color));
		}
		// setBackgroundResource can replace the view's padding with the drawable's, so the
		// horizontal padding is reapplied after every swap. Vertical padding ends up 0.
		getCodeButton.setPadding(paddingPx, 0, paddingPx, 0);
	}
	
	/**
	 * Reads code and phone from the clicked view's tags. A missing, non-String or empty value in
	 * either tag ignores the click without any message.
	 */
	private View.OnClickListener verCodeListener = new View.OnClickListener() {
		public void onClick(View v) {
			Object vercode = v.getTag(R.id.tag_ver_code);
			Object mobilePhone = v.getTag(R.id.tag_mobile_phone);
			if (vercode == null || !(vercode instanceof String)
					|| mobilePhone == null || !(mobilePhone instanceof String)) {
				return;
			}
			String code = (String) vercode;
			String phone = (String) mobilePhone;
			if (StringUtils.isEmpty(code) || StringUtils.isEmpty(phone)) {
				return;
			}
			startCountdown();
			ApiServiceImpl.peekInstance().checkCode(DeviceId.getDeviceId(getApplicationContext()), code, phone, sendCodeCallback);
		}
	};
	

	/**
	 * Passed to onLoginResult after a successful registration. Its handler dismisses loading and
	 * posts restartServiceRunnable. CompleteProfileActivity is started only when
	 * isProfileComplete() returns true, and this activity is not finished here.
	 */
	ProxyCallback<ImApiResponse> profileCallback = new ProxyCallback<ImApiResponse>() {

		@Override
		public void onFinish(ImApiResponse result, RequestCallback.ResponseData responseData) {
			handleResponse(result, responseData);
		}

		public void handleResponse(ImApiResponse result, RequestCallback.ResponseData responseData) {
			getPhotoHelper().dismissLoading();
			mainHandler.post(restartServiceRunnable);
			//判断是否补全资料
			if(isProfileComplete()) {
				//补全资料页面
				Intent intent = new Intent(RegistActivity.this, CompleteProfileActivity.class);
				startActivity(intent);
			}
		}

		@Override
		public void onError(Exception error) {
			getPhotoHelper().handleError(error);
		}
	};

    @Override
    protected int getDefaultTransitionMode() {
        return 3;
    }

    /**
     * A back key down finishes the screen and is consumed, so super never receives it. A null
     * event and every other event go to super.dispatchKeyEvent.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean consume = false;
        if (event != null) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                finish();
                consume = true;
            }
        }
        if (!consume) {
            consume = super.dispatchKeyEvent(event);
        }
        return consume;
    }

	/**
	 * Any non-null SummaryBean closes the screen. Its content is not read.
	 */
	public void onEventMainThread(SummaryBean summaryBean){
		if (summaryBean!=null){
			finish();
		}
	}
	public void onEventMainThread(EmptyBean emptyBean){
		if (emptyBean!=null){
			finish();
		}
	}
}
