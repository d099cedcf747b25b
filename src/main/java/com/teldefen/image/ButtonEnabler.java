/*
 * Keeps a button enabled only while every watched field holds non-whitespace text. The constructor
 * registers the instance as a TextWatcher on each field and sets the initial state, and every text
 * change re-checks all the fields, not just the one edited.
 */
package com.teldefen.image;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import com.bellatro.android.util.StringUtils;

/**
 * 用于监听文本框输入，有条件的控制按钮可点击状态。<br/>
 */
public class ButtonEnabler implements TextWatcher {
    /** 关联按钮 */
    private Button button;

    /** 输入框 */
    private EditText[] inputs;

    /**
     * With no fields passed, the button ends up disabled.
     */
    public ButtonEnabler(Button button, EditText... inputs) {
        this.button = button;
        this.inputs = inputs;
        for (EditText it : inputs) {
            // One watcher instance is shared across all fields, since each check scans every field
            // anyway.
            it.addTextChangedListener(this);
        }
        // Sets the state once at the start, so prefilled text counts before any edit.
        updateButtonState();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // NO-OP
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The check reads each field's current text, which already includes this change.
        updateButtonState();
    }

    @Override
    public void afterTextChanged(Editable s) {
        // NO-OP
    }

    public final void updateButtonState() {
        // The button is disabled first, so it stays disabled when inputs is null or empty.
        button.setEnabled(false);
        if (button != null) {
            if (inputs != null && inputs.length > 0) {
                boolean enabled = true;
                for (EditText it : inputs) {
                    // Once one field fails, enabled stays false for the rest of the loop; for
                    // example, "abc" and "   " give false because trimming leaves the second field
                    // empty.
                    if (enabled && StringUtils.isNotEmpty(it.getText().toString().trim())) {
                        enabled = true;
                    } else {
                        enabled = false;
                    }
                }
                button.setEnabled(enabled);
            }
        }
    }

    /**
     * Convenience factory, equivalent to calling the constructor.
     */
    public static final ButtonEnabler bind(Button button, EditText... inputs) {
        return new ButtonEnabler(button, inputs);
    }
}
