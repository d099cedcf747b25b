/*
 * Shows one purchase request: a list header with store details, car model, requirements, VIN,
 * category tags and up to four picture thumbnails, and below it the list of bids. onCreate reads
 * the request bean and view type from the intent, builds the header and sets a bid adapter.
 * onResume calls refresh(), and loadData fetches the request again. The callback keeps the new
 * bean in purchaseBean and posts itself to mainHandler, whose run() rebinds the header and bids.
 * The refreshing flag links the request to that later run(). The quote button, the event handlers,
 * onActivityResult and quoteClickListener all go through openQuotedPrice.
 */
package com.teldefen.app.purchase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teldefen.R;
import com.teldefen.adapter.PurchaseTagAdapter;
import com.teldefen.adapter.QuotedPriceAdapter;
import com.teldefen.adapter.bean.NewPurchaseAdapterBean;
import com.teldefen.app.LookImageActivity;
import com.teldefen.event.ListItemBean;
import com.teldefen.event.SummaryBean;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.entity.constant.CityAreaConstant;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.service.ProxyCallback;
import com.bellatro.client.android.service.RequestCallback;

import java.util.List;

/**
 * Also acts as the click listener for the four thumbnail icons, which createHeaderView registers.
 */
public class PurchaseDetailActivity extends AbstractListActivity implements View.OnClickListener {

	/**
	 * Thumbnail k shows picture k-1 of purchaseBean.picutres. bindPictures fills it and onClick
	 * opens it full-size.
	 */
	private ImageView icon1;
	private ImageView icon2;
	private ImageView icon3;
	private ImageView icon4;

	private TextView nameText;
	private TextView descText;
	private TextView vinText;
	/**
	 * Assigned from a Button lookup in initButtons. Its visibility is decided in
	 * bindActionButtons, and the chat button's visibility depends on it.
	 */
	private TextView updateButton;
	private TextView numberText;
	private LinearLayout quotedPriceInfo;
	private ViewGroup headerView;
	/**
	 * Empty-bids placeholder in the header. bindPurchaseInfo shows it for an empty bid list,
	 * unless supplierBidSums is positive.
	 */
	private ViewGroup emptyView2;
	private ImageView divider;
	private PurchaseTagAdapter categoryAdapter;
	/**
	 * Starts as the intent's bean and is replaced after each successful load with non-empty data.
	 * A failed load keeps the previous bean and binds it again.
	 */
	private NewPurchaseAdapterBean purchaseBean;
	private QuotedPriceAdapter bidAdapter;

	// --商家信息--
	private TextView storeNameText;
	private TextView storeAddressText;
	private ImageView purchaserIcon;
	private LinearLayout purchaserLayout;

	private View sendMessageButton;
	private View contentLayout;

	private RecyclerView itemRecyclerView;
	/**
	 * Read from the intent, defaulting to 0. It is sent with the load request. A value of 1 forces
	 * the quote button visible in bindActionButtons.
	 */
	private int viewType = 0;
	private final int defaultType = 0;

	/**
	 * Any non-null SummaryBean delivered here starts the quote flow, with the same own-purchase
	 * check as the button.
	 */
	public void onEventMainThread(SummaryBean bean) {
		if (bean != null) {
			openQuotedPrice();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the base class's onCreate already runs with
		// this layout in place.
		super.setContentView(R.layout.purchase_detail_listview);
		super.onCreate(savedInstanceState);
		purchaseBean = (NewPurchaseAdapterBean) getIntent().getSerializableExtra("extra_beanUserPurchaseInfo");
		viewType = getIntent().getIntExtra("extra_viewType",defaultType);

		getDialogHelper().showBackButton();
		getDialogHelper().titleView.setText(R.string.text_purchase_detail_info);

		// Without a bean from the intent, no buttons, header or bid adapter are set up.
		if (purchaseBean != null) {
			initButtons();
			getListView().addHeaderView(createHeaderView());
			bidAdapter = new QuotedPriceAdapter(PurchaseDetailActivity.this, getListView());
			setAdapter(bidAdapter);
		}
	}

	@Override
	protected void onResume() {
		// refresh() is called before super.onResume, so data is requested again on every return to
		// this screen.
		refresh();
		super.onResume();
	}

	private void initButtons() {
		// Looked up in the activity layout, not the header, and cast to Button although the field
		// is a TextView.
		updateButton = (Button) findViewById(R.id.btn_update);
		sendMessageButton = findViewById(R.id.button_send_message);
	}

	/**
	 * 创建列表头部
	 */
	public View createHeaderView() {
		// Inflated without a parent and then attached as the list's header view by onCreate.
		headerView = (ViewGroup) getLayoutInflater().inflate(R.layout.purchase_detail, null);
		contentLayout = headerView.findViewById(R.id.content_layout);
		icon1 = (ImageView) headerView.findViewById(R.id.item_icon1);
		icon2 = (ImageView) headerView.findViewById(R.id.item_icon2);
		icon3 = (ImageView) headerView.findViewById(R.id.item_icon3);
		icon4 = (ImageView) headerView.findViewById(R.id.item_icon4);

		icon1.setOnClickListener(this);
		icon2.setOnClickListener(this);
		icon3.setOnClickListener(this);
		icon4.setOnClickListener(this);

		itemRecyclerView = (RecyclerView) headerView.findViewById(R.id.item_recyclerview);
		// Category tags are laid out in a two-column grid.
		itemRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
		categoryAdapter = new PurchaseTagAdapter(this);
		itemRecyclerView.setAdapter(categoryAdapter);

		nameText = (TextView) headerView.findViewById(R.id.text_name);
		descText = (TextView) headerView.findViewById(R.id.text_desc);

		divider = (ImageView) headerView.findViewById(R.id.imgline);
		quotedPriceInfo = (LinearLayout) headerView.findViewById(R.id.ll_quoted_price_info);
		emptyView2 = (ViewGroup) headerView.findViewById(R.id.view_is_empty);

		storeNameText = (TextView) headerView.findViewById(R.id.store_name);
		storeAddressText = (TextView) headerView.findViewById(R.id.store_address);
		purchaserIcon = (ImageView) headerView.findViewById(R.id.purchaser_icon);
		vinText = (TextView) headerView.findViewById(R.id.text_vin);
		purchaserLayout = (LinearLayout) headerView.findViewById(R.id.ll_purchaser);

		numberText = (TextView) headerView.findViewById(R.id.tv_number);
		return headerView;
	}

	private void openQuotedPrice() {
		// A signed-in user viewing their own purchase gets a toast and no quote screen.
		if (getUserInfo().hasToken() && purchaseBean.userID == getUserInfo().userID) {
			Toast.makeText(PurchaseDetailActivity.this, R.string.text_no_bid_my_info, Toast.LENGTH_SHORT).show();
		} else {
			// QuotedPriceActivity gets the account, purchase id and category type as separate
			// extras, and the whole bean as well.
			Intent intent = new Intent(PurchaseDetailActivity.this, QuotedPriceActivity.class);
			intent.putExtra("extra_stringUserPhone", purchaseBean.userAccount);
			intent.putExtra("extra_intUserPurchaseId", purchaseBean.userPurchaseId);
			intent.putExtra("extra_categoryType", purchaseBean.categoryType);
			intent.putExtra("extraIsObj", purchaseBean);
			startActivity(intent);
		}
	}

	/**
	 * Records whether the current load is a refresh, so the posted run() can clear old bids and
	 * report the same flag to onLoadSuccess.
	 */
	private boolean refreshing = false;

	@Override
	public void loadData(final boolean refresh) {
		refreshing = refresh;

		showLoading(refreshing);
		getPhotoHelper().showLoading();
		// The request is keyed by the bean's groupNo and userBidId plus viewType. The callback
		// object is also the Runnable that is posted later.
		getUserService().requestData(purchaseBean.groupNo, purchaseBean.userBidId, viewType, new ProxyCallback(){
			@Override
			public void onFinish(Object serverResponse, RequestCallback.ResponseData responseData) {
				onPurchaseLoaded((ImApiResponse) serverResponse, responseData);
			}

			@Override
			public void onError(Exception exception) {
				getPhotoHelper().handleError(exception);
				PurchaseDetailActivity.this.onLoadError(exception);
			}

			public void onPurchaseLoaded(ImApiResponse serverResponse, RequestCallback.ResponseData responseData) {
				getPhotoHelper().dismissLoading();
				// The bean is rebuilt only from a successful response with non-empty data.
				// Otherwise the current bean is left as is.
				if (serverResponse.isSuccess() && JSONUtils.isNotEmpty(serverResponse.dataObject)) {
					purchaseBean = new NewPurchaseAdapterBean(PurchaseDetailActivity.this, serverResponse.dataObject);
				}
				if (purchaseBean != null) {
					// Binding is posted to mainHandler so the view updates in run() happen there,
					// not in the callback.
					mainHandler.post(this);
				}
			}

			@Override
			public void run() {
				bindPurchaseInfo(purchaseBean);
				bindActionButtons(purchaseBean);
				PurchaseDetailActivity.this.onLoadSuccess(refreshing, true);
			}
		});
	}

	private void bindActionButtons(NewPurchaseAdapterBean purchaseBean) {
		// On a refresh the old bids are cleared first, or addAll would append duplicates. A
		// non-refresh load appends to the list.
		if(refreshing)
			bidAdapter.clearItems();
		// 填充数据
		if (purchaseBean.userBidList != null && !purchaseBean.userBidList.isEmpty()) {
			bidAdapter.addAll(purchaseBean.userBidList);
		}
		// The rules apply in order. In view type 0 the button hides for status 1 or the user's own
		// purchase. Any non-zero status or isDealTag 2 then hides it. View type 1 finally shows it
		// regardless. Example: type 0, status 0, another user, isDealTag 2 gives visible, then
		// gone.
		if (viewType == 0) {
			if (purchaseBean.status == 1
					|| purchaseBean.userID == getUserInfo().userID) {
				updateButton.setVisibility(View.GONE);
			} else {
				updateButton.setVisibility(View.VISIBLE);
			}
		}

		if (purchaseBean.status != 0 || purchaseBean.isDealTag == 2) {
			updateButton.setVisibility(View.GONE);
		}

		if(viewType == 1) {
			//一旦是非买家自己的采购单，都要显示报价页面
			updateButton.setVisibility(View.VISIBLE);
		}

		long userID = purchaseBean.userID;
		// The chat button is wired only for a real poster id (not 0 or -1) that differs from the
		// current uid. It shows only when the quote button is visible and enableBuyerChat is 1.
		// Otherwise it is left untouched.
		if (userID != 0 && userID != -1 && userID != getUserInfo().getUid()) {
			sendMessageButton.setTag(R.id.tag_user_uid, userID);
			sendMessageButton.setOnClickListener(getChatHelper().sendMessageClickListener);
			sendMessageButton.setVisibility(updateButton.getVisibility() == View.VISIBLE ? (purchaseBean.enableBuyerChat == 1 ? View.VISIBLE : View.GONE) : View.GONE);
		}

		bidAdapter.notifyDataSetChanged();
	}

	private void bindPurchaseInfo(NewPurchaseAdapterBean purchaseBean) {
		// 绑定商家信息
		if (purchaseBean.storeAreaID < 0 || "".equals(purchaseBean.storeTitle)) {
			purchaserLayout.setVisibility(View.GONE);
		} else {
			purchaserLayout.setVisibility(View.VISIBLE);
			storeNameText.setText(purchaseBean.storeTitle);
			if (purchaseBean.areaID > 0) {
				storeAddressText.setText(CityAreaConstant.getShowProvinceCityAreaNameInfo(purchaseBean.storeAreaID) + " " + purchaseBean.address);
			} else {
				storeAddressText.setVisibility(View.GONE);
			}
			/**
			 * 设置相应的采购单图标
			 */
			if (StringUtils.isNotEmpty(purchaseBean.logo)) {
				imageLoader.get(purchaseBean.logo, createImageListener(purchaserIcon, R.drawable.purchaser));
			}
		}

		// 绑定其他信息
		nameText.setText(purchaseBean.carModelName);

		if (StringUtils.isNotEmpty(purchaseBean.purchaseDesc)) {
			descText.setText("采购要求: " + purchaseBean.purchaseDesc);
		} else {
			descText.setText("采购要求：有货的请向我报价");
		}

		// The empty view first follows the bid list. Lines further on hide it again whenever
		// supplierBidSums is positive.
		if (purchaseBean.userBidList == null || purchaseBean.userBidList.isEmpty()) {
			emptyView2.setVisibility(View.VISIBLE);
		} else {
			emptyView2.setVisibility(View.GONE);
		}

		if (StringUtils.isNotEmpty(purchaseBean.vinCode)) {
			vinText.setText("VIN码: " + purchaseBean.vinCode);
			vinText.setVisibility(View.VISIBLE);
		} else {
			vinText.setVisibility(View.GONE);
		}

		// The content fades in only the first time it becomes visible. Later rebinds find it
		// visible and skip the animation.
		if (contentLayout.getVisibility() != View.VISIBLE) {
			contentLayout.setVisibility(View.VISIBLE);
			contentLayout.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
		}

		// Example: an empty bid list with supplierBidSums 3 hides the empty view, shows the info
		// row and sets the count text to 3. With 0 the row hides, but the text is still set.
		quotedPriceInfo.setVisibility(purchaseBean.supplierBidSums <= 0 ? View.GONE : View.VISIBLE);
		if (purchaseBean.supplierBidSums > 0) {
			emptyView2.setVisibility(View.GONE);
		}
		numberText.setText(purchaseBean.supplierBidSums + "个供应商报价");
		bindPictures(purchaseBean.picutres);

		categoryAdapter.setTags(purchaseBean.categoryNameList);
		// The same listener is set again on every bind, which is harmless.
		updateButton.setOnClickListener(quoteClickListener);

	}

	/**
	 * Thumbnails are shown for up to four pictures, one icon per index; a longer list shows its
	 * first four. Icons are only ever made visible here, never hidden again.
	 */
	private void bindPictures(List<String> picUrls) {
		// With no pictures, only the divider hides. The icons keep their current visibility and
		// images.
		if (picUrls == null || picUrls.size() == 0) {
			divider.setVisibility(View.GONE);
			return;
		}

		switch (picUrls.size()) {
		case 1:
			// Each load uses default_list_image_error as the placeholder for a failed image.
			imageLoader.get(picUrls.get(0), createImageListener(icon1, R.drawable.default_list_image_error));
			icon1.setVisibility(View.VISIBLE);
			break;
		case 2:
			imageLoader.get(picUrls.get(0), createImageListener(icon1, R.drawable.default_list_image_error));
			imageLoader.get(picUrls.get(1), createImageListener(icon2, R.drawable.default_list_image_error));
			icon1.setVisibility(View.VISIBLE);
			icon2.setVisibility(View.VISIBLE);
			break;
		case 3:
			imageLoader.get(picUrls.get(0), createImageListener(icon1, R.drawable.default_list_image_error));
			imageLoader.get(picUrls.get(1), createImageListener(icon2, R.drawable.default_list_image_error));
			imageLoader.get(picUrls.get(2), createImageListener(icon3, R.drawable.default_list_image_error));
			icon1.setVisibility(View.VISIBLE);
			icon2.setVisibility(View.VISIBLE);
			icon3.setVisibility(View.VISIBLE);
			break;
		default:
		case 4:
			imageLoader.get(picUrls.get(0), createImageListener(icon1, R.drawable.default_list_image_error));
			imageLoader.get(picUrls.get(1), createImageListener(icon2, R.drawable.default_list_image_error));
			imageLoader.get(picUrls.get(2), createImageListener(icon3, R.drawable.default_list_image_error));
			imageLoader.get(picUrls.get(3), createImageListener(icon4, R.drawable.default_list_image_error));
			icon1.setVisibility(View.VISIBLE);
			icon2.setVisibility(View.VISIBLE);
			icon3.setVisibility(View.VISIBLE);
			icon4.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Any non-null ListItemBean delivered here closes this screen.
	 */
	public void onEventMainThread(ListItemBean listItemBean) {
		if (listItemBean != null) {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For 226 and 227, RESULT_OK starts the quote flow again. For 228 it closes the screen.
		// For 229 it passes the returned data on as this screen's result and closes. Other codes
		// and non-OK results are ignored.
		if (requestCode == 227) {
			if (resultCode == Activity.RESULT_OK) {
				openQuotedPrice();
			}
		} else if (requestCode == 226) {
			if (resultCode == Activity.RESULT_OK) {
				openQuotedPrice();
			}
		} else if (requestCode == 228) {
			if (resultCode == Activity.RESULT_OK) {
				finish();
			}
		}else if(requestCode == 229){
			if(resultCode == Activity.RESULT_OK){
				setResult(Activity.RESULT_OK,data);
				finish();
			}
		}
	}

	/**
	 * Shared by every bind of updateButton, and does the same as a SummaryBean event.
	 */
	private final View.OnClickListener quoteClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			openQuotedPrice();
		}
	};

	@Override
	protected boolean onAddToCart() {
		return false;
	}

	@Override
	protected int getDefaultTransitionMode() {
		return 2;
	}

	@Override
	public void onClick(View v) {
		// Each icon opens the viewer with the full picture list plus the URL at its own index. A
		// visible icon k was bound in bindPictures to the picture at index k-1.
		int id = v.getId();
		switch (id) {
		case R.id.item_icon1:
			Intent intent = new Intent(this, LookImageActivity.class);
			intent.putExtra("extra_imageUrlArray",purchaseBean.picutres);
			intent.putExtra("extra_imageUrl",purchaseBean.picutres.get(0));
			startActivityWithFade(intent);
			break;
		case R.id.item_icon2:
			intent = new Intent(this, LookImageActivity.class);
			intent.putExtra("extra_imageUrlArray",purchaseBean.picutres);
			intent.putExtra("extra_imageUrl",purchaseBean.picutres.get(1));
			startActivityWithFade(intent);
			break;
		case R.id.item_icon3:
			intent = new Intent(this, LookImageActivity.class);
			intent.putExtra("extra_imageUrlArray",purchaseBean.picutres);
			intent.putExtra("extra_imageUrl",purchaseBean.picutres.get(2));
			startActivityWithFade(intent);
			break;
		case R.id.item_icon4:
			intent = new Intent(this, LookImageActivity.class);
			intent.putExtra("extra_imageUrlArray",purchaseBean.picutres);
			intent.putExtra("extra_imageUrl",purchaseBean.picutres.get(3));
			startActivityWithFade(intent);
			break;
			default:
				break;
		}
	}
}
