/*
 * Shows a full-width list of text buttons anchored to the bottom, plus a cancel button. setItems
 * builds one button per string and tags each with its array index. onClick uses that tag to report
 * the index to the item listener. Every click, item or cancel, ends by dismissing the dialog.
 */
package com.bellatro.client.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import com.teldefen.R;

/**
 * 简单的项目选择列表弹出层
 * 
 */
public class SimpleItemsDialog extends Dialog implements View.OnClickListener {
	
	private String[] items;
	
	private ViewGroup buttonLayout;
	private Button cancelButton;
	
	private OnClickListener itemListener;
	private OnCancelListener cancelListener;
	
	public SimpleItemsDialog(Context context) {
		super(context, R.style.Theme_Dialog_Default);
		
		// 设置内容视图
		setContentView(R.layout.simple_items_dialog);
		
		// 指定一些显示参数
		getWindow().getAttributes().width = WindowManager.LayoutParams.FILL_PARENT;
		getWindow().setGravity(Gravity.BOTTOM);
		
		buttonLayout = (ViewGroup) findViewById(R.id.button_layout);
		cancelButton = (Button) findViewById(R.id.button_cancel);
		
		// 初始化默认值
		buttonLayout.removeAllViews();
		
		// 设置监听
		cancelButton.setOnClickListener(this);
	}
	
	@Override
	public void setTitle(int titleId) {
		// Resolves the string and hands it to the CharSequence overload.
		setTitle(getContext().getString(titleId));
	}
	
	public final SimpleItemsDialog setItems(String[] items, OnClickListener listener) {
		this.items = items;
		itemListener = listener;
		
		// Drops the buttons from any earlier call, so repeated calls replace the list rather than
		// add to it.
		buttonLayout.removeAllViews();
		for (int index = 0; index < this.items.length; index++) {
			View itemView = getLayoutInflater().inflate(R.layout.item_simple_items_dialog_button,
					buttonLayout, false);
			Button itemButton = (Button) itemView.findViewById(R.id.button);
			itemButton.setText(this.items[index]);
			itemButton.setTag(R.id.tag_position, index);
			itemButton.setOnClickListener(this);
			
			buttonLayout.addView(itemView);
		}
		return this;
	}
	
	@Override
	public final void setOnCancelListener(OnCancelListener listener) {
		super.setOnCancelListener(listener);
		// Registered with the framework too, so the back key and the cancel button reach the same
		// listener.
		cancelListener = listener;
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button_cancel) {
			if (cancelListener != null) {
				cancelListener.onCancel(this);
			}
		}
		else {
			// Views without the position tag are ignored. For items {"A","B","C"}, tapping the
			// second reports which = 1.
			if (v.getTag(R.id.tag_position) != null) {
				int position = (Integer) v.getTag(R.id.tag_position);
				if (itemListener != null) {
					itemListener.onClick(this, position);
				}
			}
		}
		dismiss();
	}
	
}
