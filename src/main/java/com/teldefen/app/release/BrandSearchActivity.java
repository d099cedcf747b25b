/*
 * Brand picker screen built on BrandSearchPresenter. onCreate shows a loading dialog, reads extras
 * and starts loadBrands with this activity as the callback, and onBrandsLoaded then fills the grid
 * adapter and dismisses the dialog. When allCarFlag is 1, the data frame is hidden and a header
 * row using backClickListener is shown instead.
 */
package com.teldefen.app.release;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.teldefen.R;
import com.teldefen.adapter.BrandAdapter;
import com.teldefen.event.BrandChosenEvent;
import com.teldefen.event.RecordBean;
import com.teldefen.event.ResultBean;
import com.teldefen.db.BrandEntityBean_11;
import com.teldefen.db.BrandListCallback;
import com.teldefen.presenter.BrandSearchPresenter;

import java.util.ArrayList;

/**
 * 品牌搜索
 */
public class BrandSearchActivity extends BrandSearchPresenter implements BrandListCallback {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.setContentView(R.layout.brand_search);
		super.onCreate(savedInstanceState);
		getPhotoHelper().showLoadingDialog(getResources().getString(R.string.text_loading));
		initTitleBar();
		readIntentExtras();
		headerLayout = (LinearLayout) findViewById(R.id.local_any);
		pinyinComparator = new BrandPinyinComparator();
		contentFrame = (FrameLayout) findViewById(R.id.data);
		getGridView().setOnItemClickListener(this);
		loadBrands(this);
		adapter = new BrandAdapter(this);
		getGridView().setAdapter(adapter);
		if(allCarFlag ==1){
			contentFrame.setVisibility(View.GONE);
			headerLayout.setVisibility(View.VISIBLE);
			headerLayout.setOnClickListener(backClickListener);
		}
		else{
			contentFrame.setVisibility(View.VISIBLE);
			headerLayout.setVisibility(View.GONE);
		}
	}
	/**
	 * Each of these three EventBus handlers closes the screen on any non-null event of its type.
	 */
	public void onEventMainThread(RecordBean event) {
		if (event!=null) {
			finish();
		}
	}
	public void onEventMainThread(BrandChosenEvent event) {
		if (event!=null) {
			finish();
		}
	}
	public void onEventMainThread(ResultBean event) {
		if (event!=null) {
			finish();
		}
	}
	
	@Override
	public void loadData(boolean forced) {
		// Reports loading as finished at once, since the grid is filled only by onBrandsLoaded.
		finishLoad(true, true);
	}

	@Override
	public void onBrandsLoaded(final ArrayList<BrandEntityBean_11> brands) {
		// The adapter field is read when the posted runnable runs, not when the callback arrives.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				adapter.setBrands(brands);
				adapter.notifyDataSetChanged();
				getPhotoHelper().dismissLoading();
			}
		});
	}



}
