/*
 * Shows up to three scroll pickers in a full-width dialog pinned to the bottom of the screen, with
 * OK and cancel buttons. The pickers start hidden. Each configure method fills one picker, sets
 * its default index and listener and makes it visible, so only configured pickers appear. The
 * dialog handles both button clicks itself, firing the matching stored listener before it
 * dismisses.
 */
package com.bellatro.client.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.teldefen.R;
import com.teldefen.view.ScrollerNumberPicker;

import java.util.ArrayList;

public class ScrollerPickerDialog extends Dialog implements View.OnClickListener {
	
	ScrollerNumberPicker firstPicker;
	ScrollerNumberPicker secondPicker;
	ScrollerNumberPicker thirdPicker;
	
	private OnClickListener confirmListener;
	private OnCancelListener cancelListener;
	
	public ScrollerPickerDialog(Context context) {
		super(context, R.style.Theme_Dialog_Default);
		
		// 设置内容视图
		setContentView(R.layout.scroll_picker_dialog2);
		
		// 指定一些显示参数
		getWindow().getAttributes().width = WindowManager.LayoutParams.FILL_PARENT;
		getWindow().setGravity(Gravity.BOTTOM);
		
		firstPicker = (ScrollerNumberPicker) findViewById(R.id.picker1);
		secondPicker = (ScrollerNumberPicker) findViewById(R.id.picker2);
		thirdPicker = (ScrollerNumberPicker) findViewById(R.id.picker3);
		
		findViewById(R.id.button_ok).setOnClickListener(this);
		findViewById(R.id.button_cancel).setOnClickListener(this);
		
		// Hidden until a configure method makes them visible.
		firstPicker.setVisibility(View.GONE);
		secondPicker.setVisibility(View.GONE);
		thirdPicker.setVisibility(View.GONE);
	}
	
	public ScrollerPickerDialog configureFirstPicker(ArrayList<String> data, int defaultIndex, ScrollerNumberPicker.OnSelectListener listener) {
		firstPicker.setData(data);
		firstPicker.setDefault(defaultIndex);
		firstPicker.setOnSelectListener(listener);
		
		firstPicker.setVisibility(View.VISIBLE);
		return this;
	}
	
	public ScrollerPickerDialog configureSecondPicker(ArrayList<String> data, int defaultIndex, ScrollerNumberPicker.OnSelectListener listener) {
		secondPicker.setData(data);
		secondPicker.setDefault(defaultIndex);
		secondPicker.setOnSelectListener(listener);
		
		secondPicker.setVisibility(View.VISIBLE);
		return this;
	}
	
	public ScrollerPickerDialog setOnConfirmListener(DialogInterface.OnClickListener listener) {
		this.confirmListener = listener;
		return this;
	}
	
	@Override
	public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
		// Also passed to the framework, so the back key reaches the same listener that the cancel
		// button calls directly.
		super.setOnCancelListener(listener);
		this.cancelListener = listener;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button_ok:
				if (confirmListener != null) {
					// Passes 0 as which. Both branches end in dismiss rather than cancel, so the
					// cancel listener fires only through the explicit call below.
					confirmListener.onClick(this, 0);
				}
				break;
			case R.id.button_cancel:
				if (cancelListener != null) {
					cancelListener.onCancel(this);
				}
				break;
		}
		dismiss();
	}
}
