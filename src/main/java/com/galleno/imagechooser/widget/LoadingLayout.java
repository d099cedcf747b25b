/*
 * Overlays the content with one of three states: a centred spinner while loading, a centred grey
 * message for empty or failed results, or nothing once hidden. Each call sets the visibility of
 * the spinner, the message and the layer itself, so the last call decides what shows.
 */
package com.galleno.imagechooser.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载状态层: 加载中显示进度圈, 没有内容或加载失败时显示一行提示, 加载完成后隐藏
 */
public class LoadingLayout extends FrameLayout {

    private final ProgressBar progressBar;
    private final TextView messageText;

    public LoadingLayout(Context context) {
        this(context, null);
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        messageText = new TextView(context);
        messageText.setTextColor(Color.GRAY);
        messageText.setGravity(Gravity.CENTER);
        addView(messageText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // The message starts hidden, so a new layer shows only the spinner.
        messageText.setVisibility(GONE);
    }

    /**
     * true 显示加载中, false 隐藏整个状态层
     */
    public void showLoading(boolean loading) {
        progressBar.setVisibility(loading ? VISIBLE : GONE);
        // Any earlier message is cleared whichever way loading is set.
        messageText.setVisibility(GONE);
        // false hides the whole layer, not just the spinner.
        setVisibility(loading ? VISIBLE : GONE);
    }

    /** 没有内容时的提示 */
    public void showEmpty(String message) {
        showMessage(message);
    }

    /** 加载失败时的提示 */
    public void showFailed(String message) {
        showMessage(message);
    }

    /**
     * Empty and failed share this path and differ only in the text passed in.
     */
    private void showMessage(String message) {
        progressBar.setVisibility(GONE);
        messageText.setText(message);
        messageText.setVisibility(VISIBLE);
        setVisibility(VISIBLE);
    }
}
