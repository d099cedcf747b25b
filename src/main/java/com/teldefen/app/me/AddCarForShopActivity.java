/*
 * Shows the car models that apply to a shop and lets the user add more. The list starts from the
 * "put_car" extra, if present. Tapping the add button opens SearchLocalActivity with request code
 * 25, and the models it returns are appended to carList, which was handed to the adapter at
 * creation. Saving returns the adapter's bean under "car_bean" with result code 25.
 */
package com.teldefen.app.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.teldefen.R;
import com.teldefen.adapter.AddCarAdapter;
import com.teldefen.adapter.bean.ChildCarBulerBean;
import com.teldefen.adapter.bean.ForMap;
import com.teldefen.app.release.SearchLocalActivity;
import com.bellatro.client.android.app.AbstractBaseActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Tip:适用店铺车型界面
 */

public class AddCarForShopActivity extends AbstractBaseActivity implements View.OnClickListener {
    // 车系按钮
    private TextView addCarView;
    // 车系中的内容
    private ListView carListView;
    // 已添加车系集合
    private AddCarAdapter carAdapter;
    /**
     * Backing list for carAdapter; every change made here is followed by notifyDataSetChanged so
     * the ListView redraws.
     */
    private List<ChildCarBulerBean> carList = new ArrayList<ChildCarBulerBean>();

    private ChildCarBulerBean carBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addcar_act);

        getDialogHelper().titleView.setText(getResources().getString(R.string.text_car_title));
        getDialogHelper().showBackButton();
        getDialogHelper().setRightButton(getResources().getString(R.string.text_save), saveClickListener);
        // Null when the caller passed no "put_car" extra; the list then starts empty.
        carBean = (ChildCarBulerBean) getIntent().getSerializableExtra("put_car");
        if (null != carBean)
            carList.addAll(carBean.list_data);
        addCarView = (TextView) findViewById(R.id.txt_add_car);
        carListView = (ListView) findViewById(R.id.list_car);
        addCarView.setOnClickListener(this);
        carAdapter = new AddCarAdapter(carList, AddCarForShopActivity.this);
        carListView.setAdapter(carAdapter);

    }

    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent in = new Intent();
            // The result comes from the adapter's getBean rather than from carList, so whatever
            // the adapter builds there is what the caller receives.
            in.putExtra("car_bean", carAdapter.getBean());
            setResult(25, in);
            finish();
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_add_car:
                Intent in = new Intent(AddCarForShopActivity.this, SearchLocalActivity.class);
                in.putExtra("navigation_title", "适用车型");
                in.putExtra("edittext_hint_txt", "输入车型关键字");
                // Request code 25 routes the search result to the case 25 branch of
                // onActivityResult.
                startActivityForResult(in, 25);

                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 25:
                if (null != data) {
                    ForMap forMap = (ForMap) data.getSerializableExtra("car_id");
                    // An empty selection returns early, so the list and adapter stay untouched.
                    if (forMap.map.isEmpty() || forMap.map.size() <= 0)
                        return;
                    // Each key becomes a carModelId and its mapped value becomes car_all. Entries
                    // are appended without checking carList for the same carModelId, so a model
                    // picked twice appears twice.
                    Iterator<String> iterator = forMap.map.keySet().iterator();
                    while (iterator.hasNext()) {
                        ChildCarBulerBean carBulerBean = new ChildCarBulerBean();
                        carBulerBean.carModelId = iterator.next();
                        carBulerBean.car_all = forMap.map.get(carBulerBean.carModelId);
                        carList.add(carBulerBean);
                    }
                    carAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }
}
