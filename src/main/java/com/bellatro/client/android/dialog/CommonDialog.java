/*
 * Builds a centred confirm dialog from a fixed layout, with an optional title, a message, up to
 * two buttons and a replaceable content area. The constructor inflates the layout, sizes the
 * window, injects the annotated views and hides the title and both buttons. A caller then reveals
 * only what it sets through the chained setters. Each button starts with a listener that just
 * dismisses; a setter given a listener replaces it with one that calls the listener and then
 * dismisses. Whenever a button is shown, updateButtonBackgrounds picks backgrounds that match
 * which buttons are visible.
 */
package com.bellatro.client.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldefen.R;
import com.bellatro.android.util.DisplayUtil;
import com.bellatro.android.util.StringUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class CommonDialog extends Dialog {
	
	@ViewInject(R.id.text_message)
	private TextView messageText;
	@ViewInject(R.id.btn_positive)
	private Button positiveButton;
	@ViewInject(R.id.btn_negative)
	private Button negativeButton;
	@ViewInject(R.id.layout_title)
	private LinearLayout titleLayout;
	@ViewInject(R.id.text_title)
	private TextView titleText;
	@ViewInject(R.id.fl_content)
	private FrameLayout contentLayout;
	
	public CommonDialog(Context context) {
		super(context, R.style.Theme_Dialog_Default);
		
		// 设置内容视图
		setContentView(R.layout.common_dialog);
		
		// 指定一些显示参数
		getWindow().getAttributes().width = DisplayUtil.getScreenDispaly(context)[0] * 4 / 5;
		// Width was set just above to four fifths of the first value from getScreenDispaly, so
		// 1080 becomes 864. Height then wraps the content.
		getWindow().getAttributes().height = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindow().setBackgroundDrawableResource(R.color.transparent);
		getWindow().setGravity(Gravity.CENTER);
		setCancelable(true);
		// The back key and outside touches close the dialog by default; setDismissable turns both
		// on or off together.
		setCanceledOnTouchOutside(true);
		
		// 注入控件引用
		ViewUtils.inject(this, getWindow().getDecorView());
		
		// 初始化默认值
		messageText.setText("");
		// The buttons and title start hidden and the setters below make them visible, so an
		// unconfigured dialog shows only the message area.
		positiveButton.setVisibility(View.GONE);
		negativeButton.setVisibility(View.GONE);
		titleLayout.setVisibility(View.GONE);
		
		// Default handler, kept when a setter gets no listener: the button only closes the dialog.
		negativeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		positiveButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
	}
	
	@Override
	public void setTitle(CharSequence title) {
		// A null title is ignored and leaves the title bar hidden, while the resource overload
		// always shows it.
		if (title != null) {
			titleText.setText(title);
			titleLayout.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void setTitle(int titleId) {
		titleText.setText(titleId);
		titleLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 设置提问内容
	 * 
	 * @param content
	 */
	public CommonDialog setMessage(CharSequence content) {
		if (content != null) {
			messageText.setText(content);
		}
		return this;
	}
	
	/**
	 * 设置提问内容
	 * 
	 * @param resId
	 */
	public CommonDialog setMessage(int resId) {
		messageText.setText(resId);
		return this;
	}

	/**
	 * 设置是否允许用户进行关闭,返回键或点击空白区域也会执行关闭
	 *
	 * @param dismissable
	 */
	public CommonDialog setDismissable(boolean dismissable) {
		// Both flags follow one value, so the dialog closes by back key and outside touch, or by
		// neither.
		setCancelable(dismissable);
		setCanceledOnTouchOutside(dismissable);
		return this;
	}

	/**
	 * 获取指定按钮, 1 为one按钮, 2 为two按钮
	 *
	 * @param which
	 */
	public Button getButton(int which) {
		Button button = null;
		// Any value other than 1 or 2 returns null.
		switch (which) {
			case 1: {
				button = positiveButton;
				break;
			}
			case 2: {
				button = negativeButton;
				break;
			}
		}
		return button;
	}
	
	/**
	 * 设置one选择按钮信息
	 * 
	 * @param text
	 * @param listener
	 */
	public CommonDialog setPositiveButton(String text, final DialogInterface.OnClickListener listener) {
		// Empty text keeps the layout's label, but the button is still shown.
		if (StringUtils.isNotEmpty(text)) {
			positiveButton.setText(text);
		}
		positiveButton.setVisibility(View.VISIBLE);
		// Runs after the visibility change, because the background choice reads the current
		// visibility.
		updateButtonBackgrounds();
		// 设置监听
		if (listener != null) {
			positiveButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// Both buttons pass 0 as which, so callers tell them apart by the listener
					// they registered rather than by that argument.
					listener.onClick(CommonDialog.this, 0);
					dismiss();
				}
			});
		}
		return this;
	}
	
	/**
	 * 设置one选择按钮信息
	 * 
	 * @param resId
	 * @param listener
	 */
	public CommonDialog setPositiveButton(int resId, final DialogInterface.OnClickListener listener) {
		positiveButton.setText(resId);
		positiveButton.setVisibility(View.VISIBLE);
		updateButtonBackgrounds();
		// 设置监听
		if (listener != null) {
			positiveButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					listener.onClick(CommonDialog.this, 0);
					dismiss();
				}
			});
		}
		return this;
	}
	
	/**
	 * 设置two选择按钮信息
	 * 
	 * @param text
	 * @param listener
	 */
	public CommonDialog setNegativeButton(String text, final DialogInterface.OnClickListener listener) {
		if (StringUtils.isNotEmpty(text)) {
			negativeButton.setText(text);
		}
		negativeButton.setVisibility(View.VISIBLE);
		updateButtonBackgrounds();
		// 设置监听
		if (listener != null) {
			negativeButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					listener.onClick(CommonDialog.this, 0);
					dismiss();
				}
			});
		}
		return this;
	}
	
	/**
	 * 设置two选择按钮信息
	 * 
	 * @param resId
	 * @param listener
	 */
	public CommonDialog setNegativeButton(int resId, final DialogInterface.OnClickListener listener) {
		negativeButton.setText(resId);
		negativeButton.setVisibility(View.VISIBLE);
		updateButtonBackgrounds();
		// 设置监听
		if (listener != null) {
			negativeButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					listener.onClick(CommonDialog.this, 0);
					dismiss();
				}
			});
		}
		return this;
	}
	
	/**
	 * 设置自定义view,替换当前的内容布局
	 * @param customView
	 */
	public void setCustomView(View customView) {
		// Clears the content frame first, so each call leaves exactly one custom view in it.
		contentLayout.removeAllViews();
		contentLayout.addView(customView);
	}
	
	/**
	 * 更新dialog按钮的背景
	 */
	private void updateButtonBackgrounds() {
		int onVisilbe = positiveButton.getVisibility();
		int twoVisibility = negativeButton.getVisibility();
		
		// When both are visible, positive gets the right-rounded and negative the left-rounded
		// selector. When only one is visible, that one gets the fully rounded selector. When
		// neither is visible, the backgrounds stay unchanged.
		if (onVisilbe == View.VISIBLE && twoVisibility == View.VISIBLE) { // 同时显示
			positiveButton.setBackgroundResource(R.drawable.selector_transparent_right_radius_button_background);
			negativeButton.setBackgroundResource(R.drawable.selector_transparent_left_radius_button_background);
		}
		else if (onVisilbe == View.VISIBLE && twoVisibility != View.VISIBLE) { // 只显示first
			positiveButton.setBackgroundResource(R.drawable.selector_transparent_radius_button_background);
			negativeButton.setBackgroundResource(R.drawable.selector_transparent_left_radius_button_background);
		}
		else if (onVisilbe != View.VISIBLE && twoVisibility == View.VISIBLE) { // 只显示two
			positiveButton.setBackgroundResource(R.drawable.selector_transparent_right_radius_button_background);
			negativeButton.setBackgroundResource(R.drawable.selector_transparent_radius_button_background);
		}
	}
}
