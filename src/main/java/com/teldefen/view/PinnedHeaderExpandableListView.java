/*
 * Adds no behaviour of its own: each constructor passes straight to MExListView, so it pins and
 * toggles group headers in the same way under another class name.
 */
package com.teldefen.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 分组标题悬停的可展开列表, 悬停行为见 {@link MExListView}
 */
public class PinnedHeaderExpandableListView extends MExListView {

    public PinnedHeaderExpandableListView(Context context) {
        super(context);
    }

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
