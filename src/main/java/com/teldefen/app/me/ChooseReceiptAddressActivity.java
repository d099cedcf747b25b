/*
 * Lets the user pick a receipt address and returns it to the caller as areaid and addr extras with
 * result code 10. Candidates come from four sources: the shop address in the user info, the
 * current location from LocationHelper, saved addresses loaded into the header-topped listView,
 * and keyword search results shown in addressList. Tapping the search box swaps listView for
 * addressList, and tapping the box's clear icon swaps them back. Loading is shown at start and is
 * dismissed by both the location callback and the address-list callbacks.
 */
package com.teldefen.app.me;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.teldefen.R;
import com.teldefen.adapter.AddressAdapter;
import com.teldefen.adapter.TencentAddressAdapter;
import com.teldefen.adapter.bean.AddrTencenBean;
import com.teldefen.app.address.model.AddressModel;
import com.teldefen.image.LocationHelper;
import com.teldefen.widget.ClearEditText;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.entity.constant.CityAreaConstant;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.service.ProxyCallback;
import com.bellatro.client.android.service.RequestCallback;
import com.tencent.b.a.c_2;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择收货地址
 */
public class ChooseReceiptAddressActivity extends AbstractBaseActivity implements
		View.OnClickListener, View.OnTouchListener,
		AdapterView.OnItemClickListener {

	private ListView listView;
	private ListView addressList;
	private AddressAdapter addressAdapter;
	private TencentAddressAdapter searchAdapter;

	private ClearEditText searchInput;
	private View headerView;
	private TextView topCurrentText;
	private TextView topShopAddrText;
	private TextView receiptText;
	private TextView currentLocationText;
	private TextView shopAddrText;
	private LinearLayout currentLayout;
	private TextView restartLocationText;
	/**
	 * Copy of addressModels handed to addressAdapter. It is cleared and refilled on each
	 * successful load that has rows.
	 */
	private List<AddressModel> items = new ArrayList<>();

	LocationHelper mLocationHelper;
	c_2 currentLocation;
	/**
	 * Parsed server list. onItemClick indexes saved addresses from this list, not from items.
	 */
	private List<AddressModel> addressModels;
	/**
	 * Latest accepted search result. onItemClick reads search rows from it by position.
	 */
	private AddrTencenBean addrTencenBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_receipt_addr_act);
		getDialogHelper().titleView
				.setText(R.string.choose_addr);
		getDialogHelper().showBackButton();
		listView = (ListView) findViewById(R.id.listviews);
		addressList = (ListView) findViewById(R.id.list_address);

		searchInput = (ClearEditText) findViewById(R.id.search_layout_hint_text);
		searchInput.addTextChangedListener(searchWatcher);
		searchInput.setOnClickListener(this);
		searchInput.setOnTouchListener(this);

		searchAdapter = new TencentAddressAdapter(this,addressList);
		addressAdapter = new AddressAdapter(this, listView);

		// The header is added before setAdapter because older Android versions reject
		// addHeaderView after an adapter is set. The header also takes position 0 of listView.
		listView.addHeaderView(createHeader());
		listView.setAdapter(addressAdapter);
		addressList.setAdapter(searchAdapter);
		listView.setOnItemClickListener(this);
		addressList.setOnItemClickListener(this);

		getPhotoHelper().showLoading();
		mLocationHelper = new LocationHelper(this);
		mLocationHelper.setForceRefresh(true);
		// The location lookup and the saved-address request run side by side, and each callback
		// dismisses the loading indicator.
		startLocation();
		//查询收货地址列表
		loadAddressList();

	}

	private void startLocation() {
		mLocationHelper.locate(new Runnable() {
			@Override
			public void run() {
				currentLocation = mLocationHelper.getLocator();
				// The location text is the values of k, j, l and p joined without separators.
				// Without a locator, a fixed message is shown instead.
				if (currentLocation != null) {
					currentLocationText
							.setText(currentLocation.k()
									+ currentLocation.j()
									+ currentLocation.l()
									+ currentLocation.p());
				} else {
					currentLocationText.setText("定位服务未开启");
				}
				getPhotoHelper().dismissLoading();
			}
		});
	}


	private View createHeader() {
		headerView = LayoutInflater.from(this).inflate(
				R.layout.receipt_addr_header, null);


		topCurrentText = (TextView) headerView.findViewById(R.id.top_txt_current);
		topShopAddrText = (TextView) headerView.findViewById(R.id.top_shop_addr);
		receiptText = (TextView) headerView.findViewById(R.id.txt_top_receipt);


		currentLocationText = (TextView) headerView.findViewById(R.id.txt_current_location);
		shopAddrText = (TextView) headerView.findViewById(R.id.txt_shop_addr);
		currentLayout = (LinearLayout) headerView.findViewById(R.id.layout_current);
		restartLocationText = (TextView) headerView.findViewById(R.id.txt_restart_location);

		restartLocationText.setOnClickListener(this);

		shopAddrText.setOnClickListener(this);
		currentLayout.setOnClickListener(this);

		updateAddressText();
		return headerView;
	}

	@SuppressLint("SetTextI18n")
	private void updateAddressText() {
		// The shop address rows are hidden only when both the area text and the address are empty.
		// If just one is set, it is joined with the other part as it is.
		if (!StringUtils.isNotEmpty(getUserInfo().getAreaText()) && !StringUtils.isNotEmpty(getUserInfo().address) ) {
			topShopAddrText.setVisibility(View.GONE);
			shopAddrText.setVisibility(View.GONE);
		} else {
			shopAddrText.setText(getUserInfo().getAreaText() + getUserInfo().address);
		}
	}

	private void loadAddressList() {
		getUserService().publishData(new ProxyCallback<ImApiResponse>() {
			@Override
			public void onFinish(ImApiResponse response, RequestCallback.ResponseData responseData) {
				// On success the data array is parsed by Gson, and the TypeToken keeps
				// AddressModel as the list's element type.
				if (response.isSuccess()){
					//接收 发送的地址
					addressModels = new Gson().fromJson(response.dataArray.toString(),
							new TypeToken<List<AddressModel>>(){}.getType());
					// The adapter update is posted to mainHandler. An empty or missing list hides
					// the saved-address heading instead.
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (addressModels != null && addressModels.size() > 0) {
								items.clear();
								items.addAll(addressModels);
								addressAdapter.setAddresses(items);
								addressAdapter.notifyDataSetChanged();
							}else{
								receiptText.setVisibility(View.GONE);
							}

						}
					});

				}else{
					getPhotoHelper().showResponseError(response,"刷新失败请重试");
				}
				getPhotoHelper().dismissLoading();
			}


			@Override
			public void onError(Exception error) {
				super.onError(error);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// A request error also hides the saved-address heading.
						receiptText.setVisibility(View.GONE);
					}
				});
				getPhotoHelper().dismissLoading();

			}
		});
	}




	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.txt_shop_addr:
				// The shop choice returns the areaID and address stored in the user info.
				returnResult(getUserInfo().areaID, getUserInfo().address);
				break;

			case R.id.layout_current:
				// Current location returns a result only once a locator exists. The area id is
				// looked up from l() and the address is p().
				if(currentLocation != null) {
					returnResult(CityAreaConstant.getDistrictAreaId(currentLocation
							.l()), currentLocation.p());
				}
				break;
			case R.id.search_layout_hint_text:
				//搜索框成为第一焦点
				listView.setVisibility(View.GONE);
				addressList.setVisibility(View.VISIBLE);
				// Focus is enabled and requested before showSoftInput because the keyboard opens
				// only for a focused view.
				searchInput.setFocusable(true);
				searchInput.setFocusableInTouchMode(true);
				searchInput.requestFocus();
				InputMethodManager mInputMethodManager = (InputMethodManager) searchInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				mInputMethodManager.showSoftInput(searchInput,0);
				break;
			case R.id.txt_restart_location:
                getPhotoHelper().showLoading();
                startLocation();
				break;
		}
	}

	//改变搜索框清空按钮状态
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		boolean consumed = false;
		// Index 2 of getCompoundDrawables is the right drawable, so the hit test runs only while
		// the clear icon is shown and only on finger up.
		if (searchInput.getCompoundDrawables()[2] != null && event.getAction() == MotionEvent.ACTION_UP) {
			//只有触摸位置在右方清除按钮内才触发
			consumed = (event.getX() > (searchInput.getWidth() - searchInput.getPaddingRight() - searchInput.mClearDrawable.getIntrinsicWidth()) && event.getX() < (searchInput.getWidth() - searchInput.getPaddingRight()));
		}
		// Example: a width of 600, right padding of 20 and a 40 px icon give a hit zone of x
		// between 540 and 580. A touch there clears the text and returns to the saved list.
		if (consumed) {

			//将搜索框内容清空
			searchInput.setText("");
			// Clearing the text also runs afterTextChanged, which sends a search with an empty
			// keyword.
			getPhotoHelper().hideKeyboard(searchInput);
			//listview触摸有效，地址搜索列表无效
			listView.setVisibility(View.VISIBLE);
			addressList.setVisibility(View.GONE);
		} else {
			// Other touches fall back to the activity's onTouchEvent. Its result decides whether
			// the view's own touch handling still runs.
			consumed = super.onTouchEvent(event);
		}
		return consumed;
	}

	//TextView的文字变化将触发次方法
	private TextWatcher searchWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}


		@Override
		public void afterTextChanged(final Editable s) {
			// Every edit sends a search, with the location's k() value as the region, or an empty
			// string when there is no location.
			getUserService().initData(currentLocation != null ? currentLocation.k() : "", s.toString(),
					new ProxyCallback<ImApiResponse>() {
						@Override
						public void onFinish(ImApiResponse response, RequestCallback.ResponseData responseData) {
							// The whole raw JSON is parsed into AddrTencenBean. Results are used
							// only when status is 0 and count is above 0; otherwise a not-found
							// toast is shown and the adapter keeps its old results.
							addrTencenBean = new Gson().fromJson(response.rawJson.toString(),AddrTencenBean.class);

							if(addrTencenBean.getStatus()==0 && addrTencenBean.getCount()>0) {
								searchAdapter.setAddressBean(addrTencenBean);
								// The callback posts itself, so its run override executes on
								// mainHandler and refreshes the search list after the superclass
								// run.
								mainHandler.post(this);
							}else{
								getPhotoHelper().showToast("未找到对应地址");
							}
						}

						@Override
						public void onError(Exception error) {
							super.onError(error);
							getPhotoHelper().showToast("未找到对应地址");
						}

						@Override
						public void run() {
							super.run();
							searchAdapter.notifyDataSetChanged();
						}

					});


		}
	};

	//点击事件  两个listview中的item单击事件
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		if (parent.getId() == R.id.list_address) {
			// The bounds check keeps a tap from reading past the end of the current search data.
			if (addrTencenBean != null && addrTencenBean.getData() != null && position < addrTencenBean.getData().size()){
				returnResult(
						CityAreaConstant
								.getDistrictAreaId(addrTencenBean.getData().get(position).getDistrict()),
						addrTencenBean.getData().get(position).getAddress());
			}
		} else {
			// The saved list has the header at position 0, so position 0 is ignored and row n maps
			// to addressModels index n - 1. For example, tapping the first saved address gives
			// position 1 and index 0.
			if (addressModels != null && addressModels.size() > 0 && position >= 1) {
				position = position -1;
				position = position > 0?position: 0;
				if (position<addressModels.size()) {
					returnResult(addressModels.get(position).getAreaID(),addressModels.get(position).getDetailAdd());
				}
			}
		}
	}


	private void returnResult(int areaID, String address) {

		Intent intent = new Intent();
		intent.putExtra("areaid", areaID);
		intent.putExtra("addr", address);
		// The caller gets result code 10, and the screen closes right after.
		setResult(10, intent);
		finish();
	}
}
