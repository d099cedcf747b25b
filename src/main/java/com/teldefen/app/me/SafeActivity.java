/*
 * Account security screen that shows the account and whether a password is set. Tapping the
 * password row opens a set-password dialog directly when passwordSet is false. When it is true,
 * the row first opens a match dialog, and a successful match opens the set dialog. Both dialogs
 * are built from the same layout and overwrite the shared dialogView, dialogTitle and
 * passwordInput fields, so each request reads the input of the dialog built most recently. The
 * left button returns passwordSet to the caller.
 */
package com.teldefen.app.me;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldefen.R;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.dialog.CommonDialog;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.keyboard.ActivityHelper;
import com.bellatro.client.android.service.ProxyCallback;
import com.bellatro.client.android.service.RequestCallback;

/**
 * 设置新密码
 */
public class SafeActivity extends AbstractBaseActivity {
	/**
	 * Starts from the "safe" extra and becomes true only after a successful set. It decides which
	 * dialog the row opens and is returned as "set_yes_no".
	 */
	private boolean passwordSet;
	private LinearLayout passwordLayout;
	private TextView settingStatusText;
	private TextView accountText;
	private CommonDialog setPasswordDialog;
	private CommonDialog matchPasswordDialog;
	private View dialogView;
	private EditText passwordInput;
	private TextView dialogTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.safe_act);
		
		getDialogHelper().setLeftClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("set_yes_no",passwordSet);
				// Result code 11 carries the current passwordSet value.
				setResult(11,intent);
				finish();
			}
		});
		
		getDialogHelper().titleView.setText(getActivity().getString(R.string.text_safe));

		passwordSet = getIntent().getBooleanExtra("safe", false);
		passwordLayout = (LinearLayout) findViewById(R.id.layout_password);
		settingStatusText = (TextView) findViewById(R.id.isSetting);
		accountText = (TextView) findViewById(R.id.txt_account);
		accountText.setText(getUserInfo().userAccount);

		passwordLayout.setOnClickListener(layoutClickListener);
		
		// Only the "set" text is applied here. When no password is set, the layout's own text
		// stays.
		if(passwordSet){
			settingStatusText.setText(getActivity().getString( R.string.text_settingpassword_yes ) );
		}

	}

private View.OnClickListener layoutClickListener = new View.OnClickListener() {
	@Override
	public void onClick(View v) {
		
			if(passwordSet){
				
				showMatchPasswordDialog();
				
			}else{
				onAddToCart();
			}
		}
	};

	/**
	 * Builds a new non-cancelable set-password dialog on every call and points passwordInput at
	 * its field.
	 */
	private void onAddToCart() {
		setPasswordDialog = new CommonDialog(getActivity());
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		dialogView = inflater.inflate(R.layout.safe_dialog, null);
		dialogTitle = (TextView) dialogView.findViewById(R.id.txt_title_dialog);
		passwordInput = (EditText) dialogView.findViewById(R.id.edit_setPasswords);
		
		dialogTitle.setText(getActivity().getString(R.string.text_set_newpassword));
		
		setPasswordDialog.setCustomView(dialogView);
		
		setPasswordDialog.setCancelable(false);
		setPasswordDialog.setNegativeButton(R.string.text_cancel, ActivityHelper.CLOSE_CLICK_LISTENER);
		setPasswordDialog.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The dialog is dismissed before validation, so an invalid entry closes it with a
				// toast and the user must tap the row again.
				dialog.dismiss();
				String passwords = passwordInput.getText() +"";
				// Length must be 6 to 32 inclusive. An empty entry or one of 5 or 33 characters is
				// rejected.
				if (StringUtils.isEmpty(passwords) || passwords.length() < 6
						|| passwords.length() > 32) {
					getPhotoHelper().showToast(R.string.text_please_input_password_length);
				} else {
					getPhotoHelper().showLoading();
					requestSetPassword();
				}
			}
		});
		setPasswordDialog.show();
	}

	/**
	 * Same construction as onAddToCart, with the match title and requestMatchPassword as the
	 * confirm action.
	 */
	private void showMatchPasswordDialog() {
		
		matchPasswordDialog = new CommonDialog(getActivity());
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		dialogView = inflater.inflate(R.layout.safe_dialog, null);
		dialogTitle = (TextView) dialogView.findViewById(R.id.txt_title_dialog);
		passwordInput = (EditText) dialogView.findViewById(R.id.edit_setPasswords);
		dialogTitle.setText(getActivity().getString(R.string.text_set_match));
		matchPasswordDialog.setCustomView(dialogView);
		matchPasswordDialog.setCancelable(false);
		matchPasswordDialog.setNegativeButton(R.string.text_cancel, ActivityHelper.CLOSE_CLICK_LISTENER);
		matchPasswordDialog.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				String passwords = passwordInput.getText() +"";
				if (StringUtils.isEmpty(passwords) || passwords.length() < 6
						|| passwords.length() > 32) {
					getPhotoHelper().showToast(R.string.text_please_input_password_length);
				} else {
					getPhotoHelper().showLoading();
					requestMatchPassword();
				}
			}
		});
		matchPasswordDialog.show();
	}

	/**
	 * Runs through mainHandler after a successful set. It updates the status text, flips
	 * passwordSet and dismisses loading.
	 */
	private Runnable setPasswordSuccessTask = new Runnable() {

		@Override
		public void run() {
			settingStatusText.setText(getActivity().getString( R.string.text_settingpassword_yes ) );
			passwordSet = true;
			getPhotoHelper().dismissLoading();
		}
	};
	
	private void requestSetPassword() {
		// The new password is sent as the second argument with an empty first.
		// requestMatchPassword uses the opposite order.
		getUserService().requestData("", passwordInput.getText() + "", new ProxyCallback<ImApiResponse>() {

			@Override
			public void onFinish(final ImApiResponse responseObject, RequestCallback.ResponseData responseData) {
				handleResponse(responseObject, responseData);
			}

			public void handleResponse(final ImApiResponse responseObject, RequestCallback.ResponseData responseData) {
				if (responseObject.isSuccess()) {
					mainHandler.post(setPasswordSuccessTask);
				} else {
					mainHandler.post(new Runnable() {

						@Override
						public void run() {
							getPhotoHelper().dismissLoading();
							getPhotoHelper().showErrorTipsRes(responseObject, R.string.text_setting_fail);
						}
					});
				}

			}

		});
	}
	
	/**
	 * Loading is dismissed as soon as the response arrives, whatever the outcome.
	 */
	private void requestMatchPassword() {
		getUserService().requestData(passwordInput.getText() + "", "", new ProxyCallback<ImApiResponse>() {

			@Override
			public void onFinish(final ImApiResponse responseObject, RequestCallback.ResponseData responseData) {
				handleResponse(responseObject, responseData);
			}

			public void handleResponse(final ImApiResponse responseObject, RequestCallback.ResponseData responseData) {
				getPhotoHelper().dismissLoading();

				// Both a successful response and a "macth" value of 1 are required. Any other
				// value, including an absent key, is treated as a mismatch.
				if (responseObject.isSuccess() && responseObject.dataObject.optInt("macth") == 1) {
					mainHandler.post(new Runnable() {
						
						@Override
						public void run() {
							// Posted so the set-password dialog is built through mainHandler. That
							// rebuild repoints passwordInput at the new dialog's field.
							onAddToCart();
						}
					});
				} else {
					getPhotoHelper().showToast(getActivity().getString(R.string.text_password_not_match));
				}

			

			}

		});
	}
	

}
