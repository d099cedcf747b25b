/*
 * Bottom-anchored, full-width choice dialog with one button per item plus a cancel button.
 * setItems builds the item buttons and stores each one's name and caller-supplied index as view
 * tags. onClick reads those tags back and calls OnItemSelectListener for an item, or calls the
 * stored cancel listener for the cancel button, and it dismisses in every case.
 * setOnCancelListener is overridden to keep the listener in a field without passing it to Dialog,
 * so within this class it is only called from the cancel button.
 */
package com.teldefen.popup;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import com.teldefen.R;

/**
 * 简单条目选择Dialog
 */
public class SimpleItemsDialog extends Dialog implements View.OnClickListener {
    /** 选择条目回调接口定义 */
    public interface OnItemSelectListener {

        /**
         * 选择回调
         * 
         * @param dialog
         *            当前Dialog实例
         * @param name
         *            所选项名称
         * @param idx
         *            所选项索引（传递此进来的时候就传什么过来了，可能有位置、ID等）
         */
        void onItemSelected(Dialog dialog, String name, int idx);
    }

    /** 条目数据 */
    private String[] items;

    /** 条目选择回调 */
    private OnItemSelectListener listener;
    /** 取消回调 */
    private OnCancelListener cancelListener;

    /** 条目按钮父容器对象 */
    private ViewGroup buttonLayout;
    /** 取消按钮对象 */
    private Button cancelButton;

    /**
     * Constructor
     * 
     * @param context
     *            上下文主题对象
     */
    public SimpleItemsDialog(Context context) {
        super(context, R.style.Theme_Dialog_Default);
        setContentView(R.layout.simple_items_dialog);

        getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setGravity(Gravity.BOTTOM);

        // 获得相关UI对象
        buttonLayout = (ViewGroup) findViewById(R.id.button_layout);
        cancelButton = (Button) findViewById(R.id.button_cancel);

        // 清除所有按钮
        buttonLayout.removeAllViews();
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void setTitle(int titleId) {
        // Resolves the string resource and hands it to the CharSequence overload of setTitle.
        this.setTitle(getContext().getString(titleId));
    }

    /**
     * 设置条目数据
     * 
     * @param items
     *            条目名称
     * @param indexes
     *            条目索引
     * @param listener
     *            事件监听器
     */
    public final SimpleItemsDialog setItems(String[] items, int[] indexes, OnItemSelectListener listener) {
        // Needs both arrays non-null, of equal length and non-empty; otherwise nothing is added
        // and the previous items and listener are kept. Repeated calls append more buttons,
        // because the container is not cleared here.
        if (items != null && indexes != null && items.length == indexes.length && items.length > 0) {
            this.items = items;
            this.listener = listener;

            // 遍历创建条目按钮
            for (int i = 0; i < this.items.length; ++i) {
                View view = getLayoutInflater().inflate(R.layout.item_simple_items_dialog_button, buttonLayout, false);
                Button button = (Button) view.findViewById(R.id.button);
                button.setText(this.items[i]);
                button.setTag(R.id.tag_text, this.items[i]);
                // The index tag holds the caller's value, not the button's position, e.g. items
                // {"A","B"} with indexes {10,20}: tapping B reports ("B", 20).
                button.setTag(R.id.tag_position, indexes[i]);
                button.setOnClickListener(this);
                buttonLayout.addView(view);
            }
        }
        // Returns this in every case so the call can be chained.
        return this;
    }

    @Override
    public final void setOnCancelListener(OnCancelListener listener) {
        // Stored only in this field; the super method is not called.
        this.cancelListener = listener;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.button_cancel) {
            if (cancelListener != null) cancelListener.onCancel(this);
        }
        else if (view.getTag(R.id.tag_position) != null) {
            String name = (String) view.getTag(R.id.tag_text);
            int idx = (int) view.getTag(R.id.tag_position);
            if (listener != null) listener.onItemSelected(this, name, idx);
        }
        // Runs after the cancel button, after any item button, and after any other click routed
        // here.
        this.dismiss();
    }
}
