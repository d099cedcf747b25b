/*
 * Draws A to Z and # top to bottom as equal-height rows and turns a touch position into a row
 * index. The listener hears about a letter only when the touched row changes. The chosen row is
 * drawn red and bold, and lifting or cancelling the touch clears it.
 */
package com.bellatro.client.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * 拼音首字母侧边栏: 从上到下排列 A-Z 和 #, 触摸到某个字母时通知监听
 */
public class PinyinSideBar extends View {

    public static String[] WORDS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
            "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    /** 当前按下的字母下标, -1 表示没有 */
    private int choose = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PinyinSideBar(Context context) {
        this(context, null);
    }

    public PinyinSideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PinyinSideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 12sp is converted to pixels for the screen's density.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * 触摸字母改变时的回调
     */
    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.onTouchingLetterChangedListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Returning early avoids dividing by a zero height.
        if (getHeight() == 0) {
            return;
        }
        // For example, 540 px / 27 letters = 20 px per row.
        float singleHeight = (float) getHeight() / WORDS.length;
        for (int i = 0; i < WORDS.length; i++) {
            paint.setColor(i == choose ? Color.RED : Color.DKGRAY);
            paint.setFakeBoldText(i == choose);
            // ascent is negative and descent positive, so subtracting their average moves the
            // baseline so the glyph sits centred in its row.
            float y = singleHeight * i + singleHeight / 2 - (paint.ascent() + paint.descent()) / 2;
            canvas.drawText(WORDS[i], getWidth() / 2f, y, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The touched letter is the one whose row holds y: row = y / (height / count).
        int index = getHeight() == 0 ? -1 : (int) (event.getY() / getHeight() * WORDS.length);
        // With a height of 540, y = 250 gives (int) (250 / 540 * 27) = 12, which is "M".
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setBackgroundColor(Color.TRANSPARENT);
                // -1 matches no row, so no letter stays highlighted after release.
                choose = -1;
                invalidate();
                break;
            default:
                setBackgroundColor(0x22000000);
                // A finger dragged past the bottom gives 27 or more and is ignored, as is a repeat
                // of the current row.
                if (index != choose && index >= 0 && index < WORDS.length) {
                    choose = index;
                    if (onTouchingLetterChangedListener != null) {
                        onTouchingLetterChangedListener.onTouchingLetterChanged(WORDS[index]);
                    }
                    invalidate();
                }
                break;
        }
        // Consuming every event keeps moves and the final up coming to this view.
        return true;
    }
}
