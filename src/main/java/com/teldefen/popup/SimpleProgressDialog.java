/*
 * A centered progress dialog with an animated image and an optional message that starts hidden.
 * The static show builds a new dialog, stores it in the static instance field and returns it
 * without calling Dialog.show(), so the caller still has to display it. setMessage can then reveal
 * or hide the text.
 */
package com.teldefen.popup;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldefen.R;
import com.bellatro.android.util.StringUtils;

public class SimpleProgressDialog extends Dialog {
    /**
     * Every call to the static show replaces this reference with the newly built dialog.
     */
    private static SimpleProgressDialog instance = null;

    public SimpleProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * 创建进度框实例，默认隐藏文字
     *
     * @param context
     * @return
     */
    public static SimpleProgressDialog show(Context context) {

        instance = new SimpleProgressDialog(context, R.style.SimpleProgressDialog);
        instance.setContentView(R.layout.simple_progress_dialog);
        instance.getWindow().getAttributes().gravity = Gravity.CENTER;
        TextView textView = (TextView) instance.findViewById(android.R.id.text1);
        textView.setVisibility(View.GONE);

        return instance;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        // The frame animation starts on every focus change, once the window exists; the image's
        // background must be an AnimationDrawable, and the method returns early if the layout has
        // no progress image.
        ImageView piv = (ImageView) findViewById(android.R.id.progress);
        if (piv == null) return;
        AnimationDrawable pivd = (AnimationDrawable) piv.getBackground();
        pivd.start();
    }


    /**
     * 设置提示文字，为空时隐藏
     *
     * @param message
     * @return
     */
    public SimpleProgressDialog setMessage(String message) {
        // Acts on this dialog, and returns it for chaining.
        TextView textView = (TextView) findViewById(android.R.id.text1);
        // A null or empty message hides the text view instead of showing blank space.
        if (StringUtils.isNotEmpty(message)) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(message);
        } else {
            textView.setVisibility(View.GONE);
        }

        return this;
    }

}
