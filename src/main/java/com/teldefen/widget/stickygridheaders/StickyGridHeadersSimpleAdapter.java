package com.teldefen.widget.stickygridheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * 带分组标题的表格适配器: 相邻且标题 id 相同的条目归在同一个标题下, 见
 * {@link StickyGridHeadersGridView}
 */
public interface StickyGridHeadersSimpleAdapter extends ListAdapter {

    /**
     * 条目所属分组的标题 id
     */
    long getHeaderId(int position);

    /**
     * 分组标题视图; position 是该分组第一个条目的位置
     */
    View getHeaderView(int position, View convertView, ViewGroup parent);
}
