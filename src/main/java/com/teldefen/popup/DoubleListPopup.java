/*
 * Two-column category dropdown: a left list of first-level items and a right list of second-level
 * items, each adapter built over this class's own lists. initData seeds one first-level entry with
 * four children and copies those children into the right list. selectSecond flags a single child
 * as chosen, using selectedFirst as the parent index, and show() highlights selectedFirst on the
 * left before opening. Callers attach the row click handlers, and tapping the content background
 * closes the popup.
 */
package com.teldefen.popup;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.teldefen.R;
import com.teldefen.adapter.FirstClassAdapter;
import com.teldefen.adapter.SecondClassAdapter;
import com.teldefen.adapter.bean.FirstClassItem;
import com.teldefen.adapter.bean.SecondClassItem;
import com.bellatro.client.android.app.AbstractBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类下拉弹出菜单
 */
public class DoubleListPopup extends AnchorPopup {

    private ListView leftListView;

    private ListView rightListView;

    private FirstClassAdapter firstAdapter;

    private SecondClassAdapter secondAdapter;
    //左侧选中条目
    public int selectedFirst;
    //右侧选中条目
    private int selectedSecond;

    public List<FirstClassItem> firstItems = new ArrayList<>();

    public List<SecondClassItem> secondItems = new ArrayList<>();


    public DoubleListPopup(AbstractBaseActivity activity, View anchorView) {
        super(activity, anchorView);
        View contentView = activity.getLayoutInflater().inflate(R.layout.double_list, null);
        leftListView = (ListView) contentView.findViewById(R.id.left_ListView);
        rightListView = (ListView) contentView.findViewById(R.id.right_ListView);
        // The adapters are handed firstItems and secondItems here; setSecondItems later refills
        // secondItems in place instead of reassigning it, so the object given to the adapter stays
        // the same.
        firstAdapter = new FirstClassAdapter(activity, leftListView, firstItems);
        secondAdapter = new SecondClassAdapter(activity, rightListView, secondItems);
        leftListView.setAdapter(firstAdapter);
        rightListView.setAdapter(secondAdapter);

        setContentView(contentView);

        // 初始化数据
        initData();
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
    }

    /**
     * 当选择第二层时调用此方法记住所选项
     *
     * @param position
     */
    public void selectSecond(int position) {
        // Every child flag of every first-level item is cleared first, so after the call only the
        // child at position under selectedFirst is flagged, e.g. selectedFirst 0 and position 2
        // flags the third child of the first item.
        for (FirstClassItem itB : firstItems) {
            for (SecondClassItem item : itB.secondList) {
                item.change = false;
            }
        }
        firstItems.get(selectedFirst).secondList.get(position).change = true;
        selectedSecond = position;
    }

    public void setSecondItems(List<SecondClassItem> items2) {
        secondItems.clear();
        secondItems.addAll(items2);
        secondAdapter.notifyDataSetChanged();
    }

    public void setRightItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        if (itemClickListener != null) {
            rightListView.setOnItemClickListener(itemClickListener);
        }
    }

    public void setLeftItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        if (itemClickListener != null) {
            leftListView.setOnItemClickListener(itemClickListener);
        }
    }

    @Override
    public void show() {
        // Syncs the left highlight with selectedFirst each time before the window opens.
        firstAdapter.setHighlightPosition(selectedFirst);
        super.show();
    }

    public List<SecondClassItem> getSecondItems(){
        // Reads the list from the right adapter rather than returning secondItems directly.
        return secondAdapter.getItems3();
    }

    private void initData() {
        // Builds the default children; the same list object becomes the first-level item's
        // secondList and is also copied into secondItems.
        List<SecondClassItem> items2 = new ArrayList<>();
        items2.add(new SecondClassItem(-3, "全部"));
        items2.add(new SecondClassItem(1, "经销商"));
        items2.add(new SecondClassItem(4, "代理商"));
        items2.add(new SecondClassItem(5, "配件厂"));
        firstItems.add(new FirstClassItem(-3, "配件商", items2));
        secondItems.addAll(items2);
    }



}
