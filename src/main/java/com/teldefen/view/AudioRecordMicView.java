/*
 * Draws a recording-volume meter by stacking a background, a centred frame and an active image,
 * and showing the active image from the bottom up in proportion to the current level. onMeasure
 * sizes the view to the background's intrinsic size and lays out every rectangle. setLevel turns a
 * level into a pixel height and stores the hidden top strip in levelBounds. onDraw clips the
 * active image so only the part below that strip shows. setLevel has an effect only after
 * measuring has given activeBounds a height.
 */
package com.teldefen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.teldefen.R;

/**
 * 录音音量指示控件
 */
public class AudioRecordMicView extends View {


    private Drawable backgroundDrawable;
    private Drawable frameDrawable;
    private Drawable activeDrawable;

    private Rect backgroundBounds = new Rect();
    private Rect frameBounds = new Rect();
    private Rect activeBounds = new Rect();
    /**
     * Top strip of activeBounds that is cut away when drawing; its height is the active height
     * minus the filled height.
     */
    private Rect levelBounds = new Rect();

    /** 最大音量级别 */
    private int maxLevel = 5;

    public AudioRecordMicView(Context context) {
        super(context);
        loadDrawables(context);
    }

    public AudioRecordMicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadDrawables(context);
    }

    public AudioRecordMicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadDrawables(context);
    }

    /**
     * 装载图片资源
     */
    private void loadDrawables(Context context) {
        backgroundDrawable = ContextCompat.getDrawable(context, R.drawable.voc_backgroud);
        frameDrawable = ContextCompat.getDrawable(context, R.drawable.voc_backgroud);
        activeDrawable = ContextCompat.getDrawable(context, R.drawable.voc_act);
    }

    /**
     * 设置当前录音音量大小级别, 数值不要大于{@link #maxLevel}
     */
    public void setLevel(int level) {
        // Multiplies before dividing so integer division keeps precision: height 160, level 2,
        // maxLevel 5 gives 320/5 = 64 px filled. maxLevel must be nonzero, and before the first
        // measure the height is 0, so the fill is 0.
        setProgress(this.activeBounds.height()*level/this.maxLevel);
    }

    public void setMaxLevel(int level){
        maxLevel = level;
    }

    public int getMaxLevel(){
        return maxLevel;
    }

    private void setProgress(int progress) {
        // A progress taller than the area leaves no hidden strip, so the full image shows; height
        // 160 and progress 64 hide a 96 px strip at the top.
        int levelHeight = progress>activeBounds.height()?0:activeBounds.height()-progress;
        levelBounds.set(activeBounds.left,
                activeBounds.top,
                activeBounds.right,
                activeBounds.top+levelHeight);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs; the view is always exactly the background's
        // intrinsic size.
        setMeasuredDimension(backgroundDrawable.getIntrinsicWidth(), backgroundDrawable.getIntrinsicHeight());
        backgroundBounds.set(0,0, backgroundDrawable.getIntrinsicWidth(), backgroundDrawable.getIntrinsicHeight());
        backgroundDrawable.setBounds(backgroundBounds);

        // Centres the frame inside the view: a 200x200 background and a 100x160 frame give left
        // 50, top 20 and frame bounds (50,20,150,180).
        int left = (getMeasuredWidth()-frameDrawable.getIntrinsicWidth())/2;
        int top = (getMeasuredHeight()-frameDrawable.getIntrinsicHeight())/2;
        frameBounds.set(left, top, left+frameDrawable.getIntrinsicWidth(), top+frameDrawable.getIntrinsicHeight());
        frameDrawable.setBounds(frameBounds);

        activeBounds.set(frameBounds);
        activeDrawable.setBounds(activeBounds);
        // Resetting levelBounds to the whole frame hides the active image completely, so each
        // re-measure clears the shown level until setLevel is called again.
        levelBounds.set(frameBounds);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        backgroundDrawable.draw(canvas);
        frameDrawable.draw(canvas);
        canvas.save();
        canvas.clipRect(activeBounds);
        // Subtracting levelBounds from the active clip leaves only the filled bottom part
        // drawable; save and restore keep both clips from reaching later drawing.
        canvas.clipRect(levelBounds, Region.Op.DIFFERENCE);
        activeDrawable.draw(canvas);
        canvas.restore();
    }

}
