/*
 * A ScrollView with nothing added: each constructor forwards to the matching ScrollView
 * constructor, so it behaves like the platform class.
 */
package com.teldefen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 发布采购页的滚动容器
 */
public class MeScrollView extends ScrollView {

    public MeScrollView(Context context) {
        super(context);
    }

    public MeScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
