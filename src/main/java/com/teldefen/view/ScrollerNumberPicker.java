/*
 * Draws a wheel of strings around a selected index and a drag offset. onDraw places each row
 * relative to the center using offsetY, and moveByOffset turns every half row of offset into one
 * step of the selection. Lifting the finger resets the offset and reports the final row, and a tap
 * without a drag jumps to the tapped row instead. Drag steps report onSelecting, and each up or
 * cancel reports onSelected, even when the row has not changed.
 */
package com.teldefen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;

/**
 * 滚轮选择控件: 竖直拖动选择一行文字, 选中行居中显示在两条分隔线之间
 */
public class ScrollerNumberPicker extends View {

    /** 可见行数 */
    private static final int VISIBLE_ROWS = 5;

    private ArrayList<String> data = new ArrayList<String>();
    private int selected = 0;
    private OnSelectListener onSelectListener;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    /**
     * 40dp per row; the view's default height is five of these.
     */
    private int rowHeight;
    private final int touchSlop;

    /** 拖动产生的偏移, 正值表示内容向下移动 */
    private float offsetY = 0;
    /**
     * Y of the previous move event; each move adds only the step since then to offsetY.
     */
    private float lastY;
    private float downY;
    private boolean dragged;

    public ScrollerNumberPicker(Context context) {
        this(context, null);
    }

    public ScrollerNumberPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollerNumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                getResources().getDisplayMetrics()));
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(2);
        rowHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                getResources().getDisplayMetrics());
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * 选择监听: 拖动经过一行时调用 onSelecting, 松手停下后调用 onSelected
     */
    public interface OnSelectListener {
        void onSelected(int id, String text);

        void onSelecting(int id, String text);
    }

    /**
     * 设置数据, 选中行回到第一行
     */
    public void setData(ArrayList<String> data) {
        this.data = data != null ? data : new ArrayList<String>();
        selected = 0;
        offsetY = 0;
        requestLayout();
        invalidate();
    }

    /**
     * 设置默认选中的行, 超出范围时取最近的一行
     */
    public void setDefault(int index) {
        // With empty data the upper bound is -1, and the outer max turns the result into 0.
        selected = Math.max(0, Math.min(index, data.size() - 1));
        offsetY = 0;
        invalidate();
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for five rows' height, e.g. 5 * 80 = 400 px at 80 px per row, unless the parent's
        // spec limits it.
        int height = resolveSize(rowHeight * VISIBLE_ROWS, heightMeasureSpec);
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Ascent is negative, so this shift puts the middle of the text on the row center.
        float baselineShift = -(fm.ascent + fm.descent) / 2;
        // range is 3 for five visible rows, so seven rows are drawn. That is one more on each side
        // than fits, so rows sliding in during a drag are already drawn.
        int range = VISIBLE_ROWS / 2 + 1;
        for (int i = selected - range; i <= selected + range; i++) {
            if (i < 0 || i >= data.size()) {
                continue;
            }
            float rowCenter = centerY + (i - selected) * rowHeight + offsetY;
            // 离中心越远, 文字越淡
            float distance = Math.min(1f, Math.abs(rowCenter - centerY) / (rowHeight * range));
            textPaint.setColor(i == selected ? Color.BLACK : Color.DKGRAY);
            textPaint.setAlpha((int) (255 * (1f - 0.7f * distance)));
            String text = data.get(i) == null ? "" : data.get(i);
            canvas.drawText(text, centerX, rowCenter + baselineShift, textPaint);
        }
        canvas.drawLine(0, centerY - rowHeight / 2f, getWidth(), centerY - rowHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + rowHeight / 2f, getWidth(), centerY + rowHeight / 2f, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no data there is nothing to select, and the data.get calls below need a row, so
        // touches go to View.
        if (data.isEmpty()) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                lastY = event.getY();
                downY = lastY;
                dragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getY() - downY) > touchSlop) {
                    dragged = true;
                }
                offsetY += event.getY() - lastY;
                lastY = event.getY();
                moveByOffset();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                if (!dragged) {
                    // 点击选中行上下的行时, 选中被点的行
                    int rows = Math.round((event.getY() - getHeight() / 2f) / rowHeight);
                    selected = Math.max(0, Math.min(selected + rows, data.size() - 1));
                }
                // Any part row of drag left over is dropped, which snaps the selected row back to
                // the center.
                offsetY = 0;
                invalidate();
                if (onSelectListener != null) {
                    onSelectListener.onSelected(selected, data.get(selected));
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                offsetY = 0;
                invalidate();
                if (onSelectListener != null) {
                    onSelectListener.onSelected(selected, data.get(selected));
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * 偏移超过半行时选中行随之移动, 到达两端后不再越界
     */
    private void moveByOffset() {
        // Example: with row height 80 and offset 130, two steps up leave an offset of 130 - 160 =
        // -30, and onSelecting is called for each step.
        while (offsetY > rowHeight / 2f && selected > 0) {
            selected--;
            offsetY -= rowHeight;
            notifySelecting();
        }
        while (offsetY < -rowHeight / 2f && selected < data.size() - 1) {
            selected++;
            offsetY += rowHeight;
            notifySelecting();
        }
        float limit = rowHeight / 2f;
        // At the first or last row the offset is held to half a row, so the wheel cannot be
        // dragged past its ends.
        if (selected == 0 && offsetY > limit) {
            offsetY = limit;
        }
        if (selected == data.size() - 1 && offsetY < -limit) {
            offsetY = -limit;
        }
    }

    private void notifySelecting() {
        if (onSelectListener != null) {
            onSelectListener.onSelecting(selected, data.get(selected));
        }
    }
}
