/*
 * A list view that, while a chosen view is shown, declines to intercept touch events inside that
 * view, so the child keeps gestures such as horizontal swipes. Elsewhere the normal ListView
 * interception applies.
 */
package com.teldefen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * 下拉刷新框里的列表: 触摸从指定视图(例如横向滑动的轮播图)内开始时, 列表不拦截这次触摸
 */
public class PtrListView extends ListView {

    private View interceptView;

    public PtrListView(Context context) {
        super(context);
    }

    public PtrListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PtrListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 设置不拦截触摸的视图, null 表示全部照常拦截
     */
    public void setInterceptView(View interceptView) {
        this.interceptView = interceptView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Tested for each event at its current position, so once the finger leaves the view the
        // list may intercept again.
        if (interceptView != null && interceptView.isShown() && isInInterceptView(ev)) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    private boolean isInInterceptView(MotionEvent ev) {
        int[] location = new int[2];
        interceptView.getLocationOnScreen(location);
        float x = ev.getRawX();
        float y = ev.getRawY();
        // Raw screen coordinates are compared with the view's screen rectangle, counting the left
        // and top edges as inside and the right and bottom edges as outside.
        return x >= location[0] && x < location[0] + interceptView.getWidth()
                && y >= location[1] && y < location[1] + interceptView.getHeight();
    }
}
