/*
 * Draws five stars in equal slots across the content width and lights the first rating of them.
 * The rating is set from the horizontal position of down, move and up touches. Its preferred size
 * is five 32dp stars wide and one star tall, plus padding. The listener fires only when the
 * touched star differs from the current rating, so dragging within one star reports once.
 */
package com.teldefen.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * 星级评分: 一排五颗星, 点击或滑到第几颗即评几星, 评分改变时通知监听
 */
public class RatingBar extends View {

    private static final int STAR_COUNT = 5;

    /**
     * 0 means no star is lit; touch input only ever sets 1 to 5, so the rating cannot return to 0
     * once set.
     */
    private int rating = 0;
    private OnRatingChangeListener onRatingChangeListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path starPath = new Path();
    /**
     * 32dp in pixels, used only for the preferred size; drawing scales to the actual size.
     */
    private final int starSize;

    public RatingBar(Context context) {
        this(context, null);
    }

    public RatingBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        starSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32,
                getResources().getDisplayMetrics());
    }

    /**
     * 评分改变的回调, 参数为星数 1-5
     */
    public interface OnRatingChangeListener {
        void onRatingChange(int ratingCount);
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        this.onRatingChangeListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(starSize * STAR_COUNT + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(starSize + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each star gets an equal slot of the content width, and its radius is 45% of the smaller
        // of the slot width and the content height, leaving a small gap. Example: 160px of content
        // width and 32px of height give 32px slots and a 14.4px radius.
        float cell = (float) (getWidth() - getPaddingLeft() - getPaddingRight()) / STAR_COUNT;
        float radius = Math.min(cell, getHeight() - getPaddingTop() - getPaddingBottom()) * 0.45f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < STAR_COUNT; i++) {
            float cx = getPaddingLeft() + cell * i + cell / 2;
            buildStar(cx, cy, radius);
            paint.setColor(i < rating ? Color.rgb(0xFF, 0x98, 0x00) : Color.LTGRAY);
            canvas.drawPath(starPath, paint);
        }
    }

    /** 五角星: 外顶点与内顶点交替, 共十个点 */
    private void buildStar(float cx, float cy, float radius) {
        starPath.reset();
        for (int i = 0; i < 10; i++) {
            // Steps 36 degrees at a time starting straight up at -90 degrees, so even i are the
            // five tips and odd i are the inner corners at 40% of the radius.
            double angle = Math.PI / 5 * i - Math.PI / 2;
            float r = i % 2 == 0 ? radius : radius * 0.4f;
            float x = (float) (cx + r * Math.cos(angle));
            float y = (float) (cy + r * Math.sin(angle));
            if (i == 0) {
                starPath.moveTo(x, y);
            } else {
                starPath.lineTo(x, y);
            }
        }
        starPath.close();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Other actions, such as cancel, are consumed without changing the rating.
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            float width = getWidth() - getPaddingLeft() - getPaddingRight();
            // Guards the division below while the view has no content width yet.
            if (width <= 0) {
                return true;
            }
            // The touched star and every star left of it are lit.
            int touched = (int) ((event.getX() - getPaddingLeft()) / width * STAR_COUNT) + 1;
            // Example: content 160px wide and a touch 70px in gives 70 / 160 * 5 = 2.19, which
            // truncates to 2, plus 1 gives star 3. Touches past either edge are clamped to 1 or 5.
            touched = Math.max(1, Math.min(STAR_COUNT, touched));
            if (touched != rating) {
                rating = touched;
                invalidate();
                if (onRatingChangeListener != null) {
                    onRatingChangeListener.onRatingChange(rating);
                }
            }
        }
        // Always consumes the event, so move and up events keep arriving after down.
        return true;
    }
}
