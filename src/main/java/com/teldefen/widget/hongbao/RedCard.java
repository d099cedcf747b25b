/*
 * Stacks two layers in one card: a face with a title line and an amount line, and, added after it
 * and so drawn over it, a cover that shows a number. Callers fill the texts through the setters,
 * may shrink side cards or grey the face, and call startAnimation to turn the cover edge-on while
 * fading it. After that the cover is hidden and the face shows. The cover's animator is the same
 * object across calls, so a delay set through getViewPropertyAnimator beforehand applies to the
 * next opening.
 */
package com.teldefen.widget.hongbao;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 红包卡片: 正面盖着封面(显示序号), 打开时封面翻开, 露出红包的标题和金额
 */
public class RedCard extends FrameLayout {

    private static final int COLOR_COVER = Color.rgb(0xD8, 0x2E, 0x2E);
    private static final int COLOR_FACE = Color.rgb(0xFF, 0xC1, 0x07);
    private static final int COLOR_FACE_GRAY = Color.rgb(0xBD, 0xBD, 0xBD);

    private final LinearLayout faceLayout;
    private final TextView contentText;
    private final TextView numberText;
    private final FrameLayout coverLayout;
    private final TextView topNumberText;
    /**
     * Kept as a field, unlike the cover's background, so setAllGray can recolour the face later.
     */
    private final GradientDrawable faceBackground = new GradientDrawable();

    private Interpolator openInterpolator;
    /**
     * Tension 2 makes motions run past their target and settle back; the card only hands it out
     * through getBoundInterpolator.
     */
    private final Interpolator boundInterpolator = new OvershootInterpolator(2f);

    public RedCard(Context context) {
        this(context, null);
    }

    public RedCard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RedCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        faceLayout = new LinearLayout(context);
        faceLayout.setOrientation(LinearLayout.VERTICAL);
        faceLayout.setGravity(Gravity.CENTER);
        faceBackground.setColor(COLOR_FACE);
        faceBackground.setCornerRadius(dp(6));
        faceLayout.setBackgroundDrawable(faceBackground);
        contentText = createText(context, 14);
        numberText = createText(context, 22);
        faceLayout.addView(contentText);
        faceLayout.addView(numberText);
        addView(faceLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        coverLayout = new FrameLayout(context);
        GradientDrawable coverBackground = new GradientDrawable();
        coverBackground.setColor(COLOR_COVER);
        coverBackground.setCornerRadius(dp(6));
        coverLayout.setBackgroundDrawable(coverBackground);
        topNumberText = createText(context, 30);
        coverLayout.addView(topNumberText, new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Added last, so it sits above the face until it is opened.
        addView(coverLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setClickable(true);
    }

    private TextView createText(Context context, int sizeSp) {
        TextView text = new TextView(context);
        text.setTextColor(Color.WHITE);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        text.setGravity(Gravity.CENTER);
        return text;
    }

    private int dp(int value) {
        // Converts density-independent units to pixels, truncated: 6 at a density of 2 gives 12.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /** 封面上的序号 */
    public void setTxtTopNumberTxt(String text) {
        topNumberText.setText(text);
    }

    /** 红包标题 */
    public void setTxtContent(String text) {
        contentText.setText(text);
    }

    /** 红包金额 */
    public void setNumberTxt(String text) {
        // The unit 元 is appended here, so callers pass the bare amount: "8.8" shows as 8.8元.
        numberText.setText(text + "元");
    }

    /** 两侧的卡片略小于中间的 */
    public void setNotCenter(boolean notCenter) {
        // Scales the whole card, cover included, about its pivot; the layout size stays the same.
        float scale = notCenter ? 0.9f : 1f;
        setScaleX(scale);
        setScaleY(scale);
    }

    /** 未选中的卡片打开后显示为灰色 */
    public void setAllGray(boolean gray) {
        faceBackground.setColor(gray ? COLOR_FACE_GRAY : COLOR_FACE);
        // The drawable's colour changes in place; invalidating the face makes it redraw with the
        // new colour.
        faceLayout.invalidate();
    }

    public void setOpenInterpolator(Interpolator interpolator) {
        this.openInterpolator = interpolator;
    }

    public Interpolator getBoundInterpolator() {
        return boundInterpolator;
    }

    /**
     * 封面的动画; 同一张卡片每次返回同一个对象, 可先设好延时再调用 {@link #startAnimation()}
     */
    public ViewPropertyAnimator getViewPropertyAnimator() {
        return coverLayout.animate();
    }

    /**
     * 翻开封面
     */
    public void startAnimation() {
        coverLayout.setVisibility(View.VISIBLE);
        // Turns the cover 90 degrees about the vertical axis, so it stands edge-on, and fades it
        // out over 500 ms; any delay set earlier on the same animator still applies.
        ViewPropertyAnimator animator = getViewPropertyAnimator().rotationY(90).alpha(0).setDuration(500);
        // When no open interpolator was given, the animator keeps whichever interpolator it
        // already had.
        if (openInterpolator != null) {
            animator.setInterpolator(openInterpolator);
        }
        animator.setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Once the turn ends the cover leaves the layout, so only the face is drawn.
                coverLayout.setVisibility(View.GONE);
            }
        }).start();
    }
}
