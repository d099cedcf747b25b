/*
 * Lets a seller quote on each part of a purchase. onCreate binds the header from the intent bean,
 * shows a loading state and requests the purchase's part list by groupNo. Each part becomes an
 * UploadBidbean holding only its id and category name. Tapping a row opens
 * QuotedPriceChooseActivity under request code 30, and the returned bean replaces the one at the
 * same index. The OK button sends every bean with a positive price as JSON and finishes on
 * success.
 */
package com.teldefen.app.purchase;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.teldefen.R;
import com.teldefen.adapter.BidPriceAdapter;
import com.teldefen.adapter.bean.NewBidUserAdapterBean;
import com.teldefen.adapter.bean.NewPurchaseAdapterBean;
import com.teldefen.adapter.bean.UploadBidbean;
import com.teldefen.app.me.AuthenticateAccountActivity;
import com.teldefen.presenter.MyCategoryPresenter;
import com.google.gson.Gson;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.service.ProxyCallback;
import com.bellatro.client.android.service.RequestCallback;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 采购单报价activity
 *
 */
public class QuotedPriceActivity extends MyCategoryPresenter implements View.OnClickListener, AdapterView.OnItemClickListener {
	@ViewInject(R.id.mlist_categorys)
	ListView categoryListView;
	@ViewInject(R.id.button_ok)
	Button okButton;
	private long userPurchaseId;
	private int categoryType;
	private TextView titleText, vinText;
	private BidPriceAdapter bidAdapter;
	private View headerView;
	/**
	 * Index into bidList of the row being edited. It is set in onItemClick and read in
	 * onActivityResult, and equals the list position minus one because the header occupies
	 * position 0.
	 */
	private int selectedIndex; 
	private NewPurchaseAdapterBean purchaseBean;
	/**
	 * Holds one bean per part, in server order. Edits replace entries in place, so indexes stay
	 * aligned with list rows.
	 */
	private List<UploadBidbean> bidList = new ArrayList<UploadBidbean>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.purchase_quoted_price);
		super.onCreate(savedInstanceState);
		userPurchaseId = getIntent().getLongExtra("extra_intUserPurchaseId", 0L);
		categoryType = getIntent().getIntExtra("extra_categoryType", -1);
		purchaseBean = (NewPurchaseAdapterBean) getIntent().getSerializableExtra("extraIsObj");
		getDialogHelper().titleView.setText(R.string.text_product_detail_quoted_price);
		getDialogHelper().showBackButton();
		// onAddToCart creates titleText and vinText, so this call must come before bindPurchase
		// below.
		categoryListView.addHeaderView(onAddToCart());
		bidAdapter = new BidPriceAdapter(this, categoryListView);
		categoryListView.setAdapter(bidAdapter);
		categoryListView.setOnItemClickListener(this);
		okButton.setOnClickListener(this);
		// 加载数据
		bindPurchase(purchaseBean);
		// Loading is dismissed in handleResponse whether the request succeeded or not.
		getPhotoHelper().showLoading();
		getUserService().refreshData(purchaseBean.groupNo, new ProxyCallback() {
			
			@Override
			public void onFinish(Object result,RequestCallback.ResponseData responseData) {
				handleResponse((ImApiResponse)result, responseData);
			}

			public void handleResponse(ImApiResponse result,RequestCallback.ResponseData responseData) {
				if (result.isSuccess()) {
					NewPurchaseAdapterBean user = new NewPurchaseAdapterBean(QuotedPriceActivity.this, result.dataObject);
					// Only the id and category name are copied, so every bean starts without a
					// quote until the chooser returns one.
					for (NewBidUserAdapterBean bid : user.userPurchaseTypeList) {
						UploadBidbean _bid = new UploadBidbean();
						_bid.userPurchaseId = bid.userPurchaseId;
						_bid.categoryName = bid.categoryName;
						bidList.add(_bid);
					}
				} else {
					getPhotoHelper().showResponseError(result, "未获取到配件");
				}
				getPhotoHelper().dismissLoading();
				// The post happens even after a failure. run() touches the adapter only when
				// bidList is non-empty, so a failed load leaves the list without rows.
				mainHandler.post(this);
			}
			
			@Override
			public void onError(Exception error) {
				getPhotoHelper().handleError(error);
			}
			
			@Override
			public void run() {
				if (bidList != null && bidList.size() > 0) {
					bidAdapter.setBids(bidList);
					bidAdapter.notifyDataSetChanged();
				}
			}
		});
	}


	public View onAddToCart() {
		headerView = LayoutInflater.from(this).inflate(R.layout.purchase_quoted_price_header, categoryListView, false);
		titleText = (TextView) headerView.findViewById(R.id.txt_purchase_title);
		vinText = (TextView) headerView.findViewById(R.id.txt_vin_code);
		return headerView;
	}
	
	private void bindPurchase(NewPurchaseAdapterBean purchase) {
		titleText.setText(purchase.carModelName);
		vinText.setVisibility(StringUtils.isNotEmpty(purchase.vinCode)?View.VISIBLE:View.GONE);
		vinText.setText(purchase.vinCode);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only requestCode is checked. The chooser always attaches data when it sets a result,
		// while leaving it with back gives no data and is ignored.
		if (requestCode == 30 && data != null) {
			UploadBidbean bid = (UploadBidbean) data.getSerializableExtra("category_key");
			// Guards against an index past the end of the list before the returned bean replaces
			// the old one.
			if (selectedIndex < bidList.size()) {
				bidList.remove(selectedIndex);
				bidList.add(selectedIndex, bid);
				bidAdapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is the header, so only part rows open the chooser.
		if (position != 0) {
			selectedIndex = position - 1;
			UploadBidbean bid = bidList.get(position - 1);
			Intent intent = new Intent(this, QuotedPriceChooseActivity.class);
			intent.putExtra("category_key", bid);
			startActivityForResult(intent, 30);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_ok:
			// Only beans with a positive price are sent. For example, three parts priced 0, 120
			// and 0 upload one bean, and a quote of 0 counts as not quoted.
			if (bidList != null && bidList.size() > 0) {
				List<UploadBidbean> resultList = new ArrayList<UploadBidbean>();
				for (UploadBidbean b:bidList) {
					if (b.price > 0) {
						resultList.add(b);
					}
				}
				if (resultList.size() <= 0) {
					getPhotoHelper().showToast("你还没有报价");
					break;
				}
				getUserService().removeItem(purchaseBean.groupNo, new Gson().toJson(resultList), new ProxyCallback() {
					
					@Override
					public void onFinish(Object result,RequestCallback.ResponseData responseData) {
						handleResponse((ImApiResponse)result, responseData);
					}
					public void handleResponse(ImApiResponse result,RequestCallback.ResponseData responseData) {
						if (result.isSuccess()) {
							getPhotoHelper().showToast(R.string.text_bid_successful);
							// Any applyStatus other than 1 or 3 also opens the authentication
							// screen. The activity finishes either way after a successful upload.
							if (getUserInfo().applyStatus != 3 && getUserInfo().applyStatus !=1) {//是否进行认证
								Intent inte = new Intent(QuotedPriceActivity.this, AuthenticateAccountActivity.class);
								inte.putExtra("visi", true);
								startActivityFromBottom(inte);
							}
							finish();
						} else {
							getPhotoHelper().showResponseError(result, "报价失败");
						}
					}
					@Override
					public void onError(Exception error) {
						getPhotoHelper().handleError(error);
					}
				});
			}
			
			break;
	
		default:
			break;
		}
	}


}
