/*
 * Product search list that runs a paged keyword search through the user service and shows each
 * page of results. The keyword starts from the intent extra "keword" and is replaced by the input
 * when the search button is pressed with text; with blank input that button closes the screen.
 * Results go from the request callback's parseResponse into a shared buffer, then onComplete posts
 * a runnable that moves them into the adapter on the UI thread. Tapping a row opens product
 * detail, while the adapter's own click listener posts the product as a RecordBean and closes.
 */
package com.teldefen.app.release;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.im.android.eventbus.EventBus;

import com.teldefen.R;
import com.teldefen.adapter.ProductDatabaseAdapter;
import com.teldefen.adapter.bean.ProductAdapterBean;
import com.teldefen.event.BrandChosenEvent;
import com.teldefen.event.RecordBean;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.app.ProductDetailActivity;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.service.ProxyCallback;
import com.bellatro.client.android.service.RequestCallback;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowSearchGoodsActivity extends AbstractListActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
	
	private String keyword;
	private TextView searchButton;
	private ProductDatabaseAdapter productAdapter;
	private SharedPreferences historyPrefs;
	private String lastSearchContent;
	private EditText searchInput;
	public static long defaultCategoryId = -1;
	public static long defaultProductId = -1;
	private LinearLayout feedbackLayout;
	private String inputText;

	/**
	 * Holds loadData's refresh flag; when true the adapter is emptied before the new page is
	 * added.
	 */
	private boolean isLoadMore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.show_search_goods);
		super.onCreate(savedInstanceState);
		// Reads the last stored search text from private preferences, defaulting to an empty
		// string.
		historyPrefs = getSharedPreferences("search_history", MODE_PRIVATE);
		lastSearchContent = historyPrefs.getString("search_content", "");
		keyword = getIntent().getStringExtra("keword");
		initViews();
	}

	private void initViews() {
		getDialogHelper().showBackButton();
		productAdapter = new ProductDatabaseAdapter(this,getListView());
		productAdapter.itemClickListener = productClickListener;
		setAdapter(productAdapter);
		getListView().setOnItemClickListener(this);
		
		//反馈布局
		feedbackLayout = (LinearLayout) findViewById(R.id.btn_feedback);
		searchInput = (EditText) findViewById(R.id.search_layout_hint_text);
		
		feedbackLayout.setOnClickListener(this);
		
		searchButton = (TextView) findViewById(R.id.btn_search);
		searchButton.setOnClickListener(this);
		searchInput.setText(keyword);
		
		// The button label follows the input: Search for non-blank text, Cancel for blank,
		// matching onClick, where blank input closes the screen.
		searchInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(StringUtils.isNotEmpty(searchInput.getText().toString().trim())){
					searchButton.setText(R.string.text_search);
				}else{
					searchButton.setText(R.string.text_cancel);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_feedback:
			startActivity(new Intent(this,ReleaseNonStandardGoodsActivity.class));
			break;
		case R.id.btn_search:
			inputText = searchInput.getText().toString();
			if(StringUtils.isNotEmpty(inputText.trim())){
				// The stored keyword keeps the untrimmed text; only the emptiness test trims.
				keyword = inputText;
				getPhotoHelper().hideKeyboard(v);
				refreshDelayed();
			}else{
				finish();
			}
			
			break;
		}
	}
	
	View.OnClickListener productClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The view's tag must hold the row's ProductAdapterBean; the record label joins brand,
			// category and model with spaces, for example "Bosch Brake pad X1", with 0 as the
			// third value.
			ProductAdapterBean adapter = (ProductAdapterBean) v.getTag();
			EventBus.getDefault().post(new RecordBean(adapter.productID,adapter.productBrand + " " + adapter.categoryName + " " + adapter.productModel,0));
			ShowSearchGoodsActivity.this.finish();
		}
	};

	@Override
	public void loadData(boolean refresh) {
		// 加载数据
		isLoadMore = refresh;
		showLoading(isLoadMore);
		// Requests page nextPage(refresh) with 20 items per page.
		getUserService().requestData(keyword, nextPage(refresh), 20, searchCallback);
	}

	ProxyCallback<ImApiResponse> searchCallback = new ProxyCallback<ImApiResponse>() {

		// products is filled by parseResponse and drained by updateRunnable, which onComplete
		// posts to the UI thread; the runnable clears the buffer once it has been added.
		final ArrayList<ProductAdapterBean> products = new ArrayList<ProductAdapterBean>();
		final Runnable updateRunnable = new Runnable() {
			@Override
			public void run() {
				if (isLoadMore) {
					productAdapter.clearItems();
				}
				productAdapter.addAll(products);
				productAdapter.notifyDataSetChanged();
				onLoadSuccess(isLoadMore, true);
				products.clear();
			}
		};

		@Override
		public void onFinish(ImApiResponse response, RequestCallback.ResponseData rd) throws JSONException {
			parseResponse(response, rd);
		}

		@Override
		public void onError(Exception e) {
			ShowSearchGoodsActivity.this.onLoadError(e);
		}

		public void parseResponse(ImApiResponse response, RequestCallback.ResponseData rd) throws JSONException {
			// An empty data array leaves the buffer unchanged, and empty objects in the array are
			// skipped.
			if (JSONUtils.isNotEmpty(response.dataArray)) {
				final int len = response.dataArray.length();
				products.clear();
				for (int i = 0; i < len; i++) {
					final JSONObject obj = response.dataArray.getJSONObject(i);
					if (JSONUtils.isNotEmpty(obj)) {
						products.add(new ProductAdapterBean(obj));
					}
				}
			}
		}

		@Override
		public void onComplete() {
			mainHandler.post(updateRunnable);
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ProductAdapterBean adapter = (ProductAdapterBean) parent.getItemAtPosition(position);
		Intent intent = new Intent(this, ProductDetailActivity.class);
		intent.putExtra("extra_productId", adapter.productID);
		startActivity(intent);
	}
	
	/**
	 * Any non-null BrandChosenEvent delivered here closes the screen.
	 */
	public void onEventMainThread(BrandChosenEvent event){
		if(event != null ){
			finish();
		}
	}
}
