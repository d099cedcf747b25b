package com.teldefen.presenter;

import android.os.Bundle;
import android.view.View;

import com.teldefen.R;
import com.teldefen.adapter.GridAdapter;
import com.teldefen.adapter.bean.BaseGridViewForDataBean;
import com.bellatro.client.android.app.AbstractGridActivity;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseSimpleGridViewActivity extends AbstractGridActivity {

	protected List<BaseGridViewForDataBean> items = new ArrayList<BaseGridViewForDataBean>();
	protected GridAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate so it is in place when the base class
		// initialises.
		setContentView(R.layout.basegridview_act);
		super.onCreate(savedInstanceState);
		// initData must fill items before the check below, otherwise the grid's frame is hidden.
		initData(savedInstanceState);

		// 初始化适配器
		adapter = new GridAdapter(this, onAddToCart(), getListKey());
		getGridView().setAdapter(adapter);

		if (items.size() == 0) {
			ptrLayout.setVisibility(View.GONE);
		}
	}

	protected abstract void initData(Bundle savedInstanceState);

	protected abstract List<BaseGridViewForDataBean> onAddToCart();

	protected abstract void updateEmptyState(boolean isEmpty);

	protected abstract String getListKey();

	@Override
	public void loadData(boolean isRefresh) {

		// The empty state follows whether the grid has any items.
		updateEmptyState(items.isEmpty());
	}

}
