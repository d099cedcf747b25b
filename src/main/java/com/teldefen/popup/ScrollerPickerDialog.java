/*
 * A bottom-anchored, full-width dialog holding up to three scroll pickers. Each picker stays
 * hidden until its setter supplies data, a default value and a select listener. The setters and
 * setOkListener return the dialog, so calls can be chained before it is shown. The OK and cancel
 * buttons call the stored listeners and then dismiss the dialog.
 */
package com.teldefen.popup;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.teldefen.R;
import com.teldefen.view.ScrollerNumberPicker;

import java.util.ArrayList;

public class ScrollerPickerDialog extends Dialog implements android.view.View.OnClickListener{
    ScrollerNumberPicker leftPicker, middlePicker, rightPicker;
    private DialogInterface.OnClickListener okListener;
    private DialogInterface.OnCancelListener cancelListener;
    public ScrollerPickerDialog(Context context) {
        super(context, R.style.Theme_Dialog_Default);
        setContentView(R.layout.scroll_picker_dialog);
        // Stretches the window to the screen width, and the bottom gravity pins the dialog to the
        // lower edge.
        getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setGravity(Gravity.BOTTOM);
        
        leftPicker = (ScrollerNumberPicker) findViewById(R.id.picker1);
        middlePicker = (ScrollerNumberPicker) findViewById(R.id.picker2);
        rightPicker = (ScrollerNumberPicker) findViewById(R.id.picker3);
        
        findViewById(R.id.button_ok).setOnClickListener(this);
        findViewById(R.id.button_cancel).setOnClickListener(this);
        // All three pickers start hidden; a picker becomes visible only when its setter is called,
        // so unused columns take no space.
        leftPicker.setVisibility(View.GONE);
        middlePicker.setVisibility(View.GONE);
        rightPicker.setVisibility(View.GONE);
    }

    /**
     * defValue is passed to setDefault as the initial selection, and picked values are reported
     * through the picker's own select listener.
     */
    public ScrollerPickerDialog setLeftPicker(ArrayList<String> data, int defValue, ScrollerNumberPicker.OnSelectListener listener){
        leftPicker.setData(data);
        leftPicker.setDefault(defValue);
        leftPicker.setOnSelectListener(listener);
        leftPicker.setVisibility(View.VISIBLE);
        
        return this ;
    }
    
    public ScrollerPickerDialog setMiddlePicker(ArrayList<String> data, int defValue, ScrollerNumberPicker.OnSelectListener listener){
        middlePicker.setData(data);
        middlePicker.setDefault(defValue);
        middlePicker.setOnSelectListener(listener);
        middlePicker.setVisibility(View.VISIBLE);
        return this ;
    }
    
    public ScrollerPickerDialog setRightPicker(ArrayList<String> data, int defValue, ScrollerNumberPicker.OnSelectListener listener){
        rightPicker.setData(data);
        rightPicker.setDefault(defValue);
        rightPicker.setOnSelectListener(listener);
        rightPicker.setVisibility(View.VISIBLE);
        return this ;
    }

    public ScrollerPickerDialog setOkListener(DialogInterface.OnClickListener mokListener) {
        okListener = mokListener;
        return this;
    }

    /**
     * super is not called, so this listener runs only from the cancel button below and never from
     * a back-key or outside-touch cancel.
     */
    @Override
    public void setOnCancelListener(DialogInterface.OnCancelListener mcancelListener) {
        // Stored for the cancel button, as the other item dialogs do.
        cancelListener = mcancelListener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.button_ok) {
            if (okListener != null) {
                // The which argument is always 0; the picked values come only through the pickers'
                // select listeners.
                okListener.onClick(this, 0);
            }
        } else if (id == R.id.button_cancel) {
            if (cancelListener != null) {
                cancelListener.onCancel(this);
            }
        }
        // Either button dismisses the dialog, even when no listener is set.
        dismiss();
    }
}
