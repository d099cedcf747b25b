/*
 * A horizontal counter built in code from a minus button, a numeric input and a plus button, with
 * no layout resource. The input text is the only state: getResult parses it on each call and the
 * buttons write the changed value back, keeping it at 0 or above and below overflow. The field
 * starts at 1.
 */
package com.teldefen.widget;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * 数量输入框: 减号、数量、加号, 数量不小于 0, 默认为 1
 */
public class NumEditer extends LinearLayout {

    private final EditText numberInput;

    public NumEditer(Context context) {
        this(context, null);
    }

    public NumEditer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 40dp in pixels, the width of each button; the input is twice as wide.
        int buttonWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                getResources().getDisplayMetrics());
        Button minusButton = new Button(context);
        minusButton.setText("-");
        numberInput = new EditText(context);
        numberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        numberInput.setGravity(Gravity.CENTER);
        numberInput.setSingleLine(true);
        numberInput.setText("1");
        Button plusButton = new Button(context);
        plusButton.setText("+");
        addView(minusButton, new LayoutParams(buttonWidth, LayoutParams.WRAP_CONTENT));
        addView(numberInput, new LayoutParams(buttonWidth * 2, LayoutParams.WRAP_CONTENT));
        addView(plusButton, new LayoutParams(buttonWidth, LayoutParams.WRAP_CONTENT));
        minusButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clamps at 0, so an empty or unparseable field becomes "0" on minus and stays
                // there.
                setResult(Math.max(0, getResult() - 1));
            }
        });
        plusButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops at Integer.MAX_VALUE so adding 1 cannot wrap around to a negative number.
                if (getResult() < Integer.MAX_VALUE) {
                    setResult(getResult() + 1);
                }
            }
        });
    }

    private void setResult(int value) {
        numberInput.setText(String.valueOf(value));
        // Puts the cursor at the end of the new text.
        numberInput.setSelection(numberInput.getText().length());
    }

    /**
     * 当前数量; 空或无法解析时为 0
     */
    public int getResult() {
        try {
            // trim removes surrounding spaces; text too large for an int also throws here and
            // yields 0.
            return Integer.parseInt(numberInput.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
