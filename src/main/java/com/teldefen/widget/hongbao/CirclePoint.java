/*
 * Draws a filled circle that starts fully transparent and shows only while its animation runs.
 * startAnimation resets it to full opacity at a fifth of its size, then, after a 300 ms delay,
 * grows it to 1.5 times its size over 800 ms while fading it back out.
 */
package com.teldefen.widget.hongbao;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 红包打开时闪动的小圆点
 */
public class CirclePoint extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CirclePoint(Context context) {
        this(context, null);
    }

    public CirclePoint(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CirclePoint(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.rgb(0xFF, 0xD5, 0x4F));
        setAlpha(0f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Half the smaller side, so the circle fits: a 40 by 60 view gets radius 20.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
    }

    /**
     * 圆点放大后淡出
     */
    public void startAnimation() {
        // Stops any run still in progress, so a restart begins from the reset values below.
        animate().cancel();
        setAlpha(1f);
        setScaleX(0.2f);
        setScaleY(0.2f);
        animate().scaleX(1.5f).scaleY(1.5f).alpha(0f).setStartDelay(300).setDuration(800).start();
    }
}
