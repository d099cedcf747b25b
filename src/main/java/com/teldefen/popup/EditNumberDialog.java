/*
 * Centred quantity editor with a number field, minus and plus buttons, and confirm and cancel
 * buttons. The constructor sets the layout and window size, injects the annotated views, then
 * fills in the default and attaches the listeners; the fields are null until that injection. Minus
 * and plus parse the field, step it by one and clamp it to minValue and maxValue. The text watcher
 * keeps the cursor at the end and turns a typed zero into 1. Confirm reports a positive value to
 * the listener set through setListener and closes, while cancel only closes.
 */
package com.teldefen.popup;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.teldefen.R;
import com.bellatro.android.util.DisplayUtil;
import com.bellatro.android.util.StringUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class EditNumberDialog extends Dialog {
    /** 数量最小值 */
    private static int minValue = 1;
    /** 数量最大值 */
    private static int maxValue = 99999999;

    private OnNumberSelectListener listener;
    public interface OnNumberSelectListener{
        void onNumberSelected(int number);
    }


    @ViewInject(R.id.et_number)
    EditText numberEdit;

    @ViewInject(R.id.btn_sub)
    Button subButton;

    @ViewInject(R.id.btn_add)
    Button addButton;


    @ViewInject(R.id.btn_cancel)
    Button cancelButton;

    @ViewInject(R.id.btn_confirm)
    Button confirmButton;

    public EditNumberDialog(Context context,int defaultNumber) {
        super(context, R.style.Theme_Dialog_Default);
        setContentView(R.layout.dialog_edit_number);
        // Width is four fifths of the first value from the display helper, e.g. 1080 gives 864;
        // the height wraps the content.
        getWindow().getAttributes().width = DisplayUtil.getScreenDispaly(context)[0] * 4 / 5;
        getWindow().getAttributes().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        getWindow().setGravity(Gravity.CENTER);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // Fills every @ViewInject field from the decor view; all the following lines use those
        // fields, so they must come after this call.
        ViewUtils.inject(this, getWindow().getDecorView());
        numberEdit.setText(String.valueOf(defaultNumber));
        // The watcher is attached after the default text is set, so the initial value does not
        // pass through it.
        numberEdit.addTextChangedListener(textWatcher);
        numberEdit.setSelection(numberEdit.getText().toString().length());
        subButton.setOnClickListener(subClickListener);
        addButton.setOnClickListener(addClickListener);
        cancelButton.setOnClickListener(cancelClickListener);
        confirmButton.setOnClickListener(confirmClickListener);

    }

    public void setListener(OnNumberSelectListener listener) {
        this.listener = listener;
    }

    /** 减按钮点击事件监听器 */
    private final View.OnClickListener subClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                String value = numberEdit.getText().toString().trim();
                if (StringUtils.isNotEmpty(value)) {
                    // E.g. "5" becomes 4, and "1" gives 0, which is raised to minValue 1. Text
                    // that is not a number, or that is too large for an int, makes parseInt throw;
                    // the catch below leaves the field unchanged. An empty field is left empty.
                    int count = Integer.parseInt(value) - 1;
                    if (count <= minValue) count = minValue;
                    numberEdit.setText(String.valueOf(count));
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /** 加按钮点击事件监听器 */
    private final View.OnClickListener addClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                String value = numberEdit.getText().toString().trim();
                if (StringUtils.isNotEmpty(value)) {
                    // E.g. "7" becomes 8, and a value at 99999999 stays there. An empty field gets
                    // "1" through the else branch.
                    int count = Integer.parseInt(value) + 1;
                    if(count >= maxValue) count = maxValue;
                    numberEdit.setText(String.valueOf(count));
                }
                else {
                    numberEdit.setText("1");
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /** 数量编辑文本框内容变化事件监听 */
    private final TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Moves the cursor back to the end after every edit, including the setText calls made
            // by the minus and plus buttons.
            numberEdit.setSelection(numberEdit.getText().toString().length());
            String number = s.toString();
            if ( StringUtils.isNotEmpty(number)) {
                try {
                    int max = Integer.parseInt(s.toString().trim());
                    // "0" or "00" parse to 0 and are replaced by "1". That setText re-enters this
                    // watcher with "1", which changes nothing further. Non-numeric text is
                    // ignored.
                    if (max == 0) numberEdit.setText("1");
                }catch (Exception ignored) {}
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    /**
     * 确认按钮点击事件监听器
     */
    private final View.OnClickListener confirmClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String number = numberEdit.getText().toString().trim();
            if (StringUtils.isNotEmpty(number)) {
                try {
                    int count = Integer.parseInt(number);
                    // Zero, a negative value or an unparsable one keeps the dialog open and sends
                    // no callback. For a valid value the listener runs before dismiss.
                    if(count > 0) {
                        if(listener != null){
                            listener.onNumberSelected(count);
                        }
                        dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * 取消按钮点击事件监听器
     */
    private final View.OnClickListener cancelClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            dismiss();
        }
    };
}
