/*
 * Category picker dropdown showing a four-column grid with reset and confirm buttons. The grid
 * adapter is built over the categories list, and addCategory appends to it without notifying, so
 * callers refresh through getGridAdapter. The selection is read from the adapter through
 * getSelected. Reset clears that selection map and redraws the grid. Confirm does nothing here
 * until setConfirmListener replaces its handler, and tapping the content background closes the
 * popup.
 */
package com.teldefen.popup;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.teldefen.R;
import com.teldefen.adapter.CategorySelectAdapter;
import com.teldefen.adapter.bean.CategoryListBean;
import com.bellatro.client.android.app.AbstractBaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GridPopup extends AnchorPopup implements View.OnClickListener{
    private RecyclerView recyclerView;
    private CategorySelectAdapter gridAdapter;
    private Button resetButton;
    private Button confirmButton;

    private List<CategoryListBean> categories = new ArrayList<>();

    public GridPopup(AbstractBaseActivity activity, View anchorView) {
        super(activity,anchorView);
        View contentView = activity.getLayoutInflater().inflate(R.layout.grid_pop,null);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.grid);

        // Four columns, so e.g. ten categories fill three rows: 4, 4 and 2.
        recyclerView.setLayoutManager(new GridLayoutManager(activity,4));
        resetButton = (Button) contentView.findViewById(R.id.rest);
        confirmButton = (Button) contentView.findViewById(R.id.btn_ok);

        // Both buttons start routed to onClick, which handles only reset; confirm falls to the
        // default branch until setConfirmListener is called.
        resetButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        gridAdapter = new CategorySelectAdapter(categories,activity);
        recyclerView.setAdapter(gridAdapter);

        setContentView(contentView);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });

    }

    public void setConfirmListener(View.OnClickListener listener){
        if (listener!=null){
            // A null listener leaves the current handler on the confirm button.
            confirmButton.setOnClickListener(listener);
        }
    }


    /**
     * 获得选择项
     * @return
     */
    public Map<Integer,CategoryListBean> getSelected(){
        return gridAdapter.getSelectedItems();
    }
    public void addCategory(CategoryListBean categoryListBean){
        // Not followed by a notify call, so the grid shows new entries only after the adapter is
        // refreshed.
        categories.add(categoryListBean);
    }

    public CategorySelectAdapter getGridAdapter(){
        return gridAdapter;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rest:
                // Clears the map returned by getSelectedItems, then redraws so no cell shows as
                // selected.
                gridAdapter.getSelectedItems().clear();
                gridAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }

    }


}
