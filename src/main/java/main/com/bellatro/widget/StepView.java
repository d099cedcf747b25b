/*
 * Draws a horizontal row of step markers. The width is split into stepCount*2 cells. For each step
 * it draws a dot, an optional label and a connector at cellWidth, then shifts the canvas two cells
 * right. Only the step at index completeStepNum gets the complete color and an outer ring.
 * onSizeChanged supplies the sizes. Setters change the step count, the highlighted step, the
 * labels and the color resources.
 */
package main.com.bellatro.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.teldefen.R;
import com.teldefen.util.AppUtils;

public class StepView extends View {
    public StepView(Context context) {
        super(context);
        initPaints();
    }

    public StepView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public StepView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    //视图的高度
    private int viewHeight;
    //画笔
    private Paint circlePaint,textPaint;
    //总的步骤数量
    private int stepCount = 4;
    //已完成的步骤
    private int completeStepNum = 2;
    //半径大小
    private final int circleRadius = 6,highlightRadius = 14;
    //高亮色
    private int completeColor = R.color.teldefen_app_color;
    //未完成的步骤颜色
    private int unCompleteColor = R.color.teldefen_text_color;
    //文字
    private String [] labels = {};

    private void initPaints() {

        //绘制圆空心
        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setStrokeWidth(4);

        //文字
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setStrokeWidth(5);
        textPaint.setTextSize(AppUtils.dpToPx(getResources(),10));
        textPaint.setColor(Color.BLACK);

    }

    //每个单元的宽度
    private int cellWidth;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewHeight = h;
        // Example: a width of 800 with 4 steps gives cellWidth 100, so the dot centres land at
        // 100, 300, 500 and 700.
        cellWidth = w / (stepCount*2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //绘制背景的圆点
        circlePaint.setColor(getResources().getColor(unCompleteColor));
        // Both paints start each draw in the uncompleted color, undoing the highlight color a
        // previous draw leaves when the last step is highlighted.
        textPaint.setColor(getResources().getColor(unCompleteColor));
        for (int i=0;i<stepCount;i++) {
            //绘制高亮圈
            if (i == completeStepNum) {
                circlePaint.setColor(getResources().getColor(completeColor));
                textPaint.setColor(getResources().getColor(completeColor));
                circlePaint.setStyle(Paint.Style.STROKE);
                canvas.drawCircle(cellWidth, viewHeight / 3, highlightRadius, circlePaint);
            }
            circlePaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(cellWidth, viewHeight / 3, circleRadius, circlePaint);

            // A non-empty labels array must hold at least stepCount entries; each label starts 42
            // px left of the dot centre and 57 px below it.
            if (labels.length > 0)
                canvas.drawText(labels[i],cellWidth- highlightRadius * 3,viewHeight/3+highlightRadius * 3+15,textPaint);

            if (stepCount-i != 1) {
                //绘制连接线
                circlePaint.setColor(getResources().getColor(unCompleteColor));
                textPaint.setColor(getResources().getColor(unCompleteColor));
                // The connector runs from 42 px right of this dot to 8/3 cells; with cellWidth 100
                // that is 142 to 266, short of the next ring at 286.
                canvas.drawLine(cellWidth + highlightRadius * 3, viewHeight / 3, cellWidth * 8/3, viewHeight / 3, textPaint);
            }
            canvas.translate(cellWidth*2,0);
        }
    }

    public void setText(String [] text) {
        this.labels = text;
    }

    /**
     * 设置高亮颜色值
     */
    public void setCompleteColor(int completeColor) {
        // Takes a color resource ID, resolved with getColor in onDraw, and shows on the next draw.
        this.completeColor = completeColor;
    }

    /**
     * 设置未完成的颜色
     */
    public void setUnCompleteColor(int unCompleteColor) {
        this.unCompleteColor = unCompleteColor;
    }

    /**
     * 设置步骤总数
     * @param stepCount 最大步数
     */
    public void setStepCount(int stepCount) {
        // cellWidth follows the new count at the current width.
        this.stepCount = stepCount;
        if (stepCount > 0)
            cellWidth = getWidth() / (stepCount*2);
        postInvalidate();
    }

    /**
     * 设置高亮的步骤并重绘
     */
    public void setCompleteStepNum(int completeStepNum) {
        this.completeStepNum = completeStepNum;
        postInvalidate();
    }
}
