/*
 * Shows one purchase request together with the quotes placed on it. onCreate takes a purchase bean
 * from the intent, adds a header view to the list and calls refresh(). loadData asks the user
 * service for the purchase by the bean's groupNo and rebuilds the bean from the response. It then
 * posts its own callback to mainHandler, and run() fills the header through bindPurchase and
 * flattens the quote rows into bidUserAdapter. Tapping a header picture opens an image viewer at
 * that picture, reading the pictures of whichever bean was loaded last.
 */
package com.teldefen.app.purchase;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldefen.R;
import com.teldefen.adapter.PurchaseTagAdapter;
import com.teldefen.adapter.QuotedDetailAdapter;
import com.teldefen.adapter.bean.NewBidUserAdapterBean;
import com.teldefen.adapter.bean.NewPurchaseAdapterBean;
import com.teldefen.app.LookImageActivity;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.entity.constant.CityAreaConstant;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.service.ProxyCallback;
import com.bellatro.client.android.service.RequestCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 已报价详情
 *
 */
public class Quote_DetailActivity extends AbstractListActivity implements View.OnClickListener {
	/**
	 * This button lives in the activity layout, not the header. bindPurchase wires it and sets its
	 * visibility only when the purchase belongs to another user.
	 */
	private View sendMessageButton;
	
	private ViewGroup headerView;
	private TextView nameText,descText, storeNameText, vinText, storeAddressText;
	private ImageView purchaserIcon, itemIcon1, itemIcon2, itemIcon3, itemIcon4, lineImage;
	private LinearLayout purchaserLayout, descLayout, storeLayout;
	private RecyclerView itemRecyclerView;
	private PurchaseTagAdapter categoryTagAdapter;
	private QuotedDetailAdapter bidUserAdapter;
	private TextView purchaserText;
	private NewPurchaseAdapterBean purchaseBean;
	/**
	 * Flat row list for bidUserAdapter: each purchase type entry followed directly by its own
	 * quotes. It is cleared and rebuilt on every successful load.
	 */
	List<NewBidUserAdapterBean> bidUsers = new ArrayList<NewBidUserAdapterBean>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_quote_detail);
		super.onCreate(savedInstanceState);
		getDialogHelper().titleView.setText(R.string.text_quoted_detail);
		getDialogHelper().showBackButton();
		sendMessageButton = findViewById(R.id.button_send_message);
		// Until the first response arrives, the intent bean is used only for its groupNo;
		// bindPurchase is not run on it.
		purchaseBean = (NewPurchaseAdapterBean) getIntent().getSerializableExtra("extra_beanUserPurchaseInfo");
		bidUserAdapter = new QuotedDetailAdapter(this, getListView());
		setAdapter(bidUserAdapter);
		// The header carries all purchase details, so it scrolls together with the quote rows and
		// takes list position 0 ahead of them.
		getListView().addHeaderView(createHeaderView());
		// 加载数据
		refresh();
	}

	/**
	 * Inflates the header without a parent and caches every view that bindPurchase and
	 * loadPictures fill later. It must run before the first response reaches bindPurchase, or
	 * those fields are still null.
	 */
	public View createHeaderView() {
		headerView = (ViewGroup) (getLayoutInflater().inflate(R.layout.quoted_detail_header, null));
		lineImage = (ImageView) headerView.findViewById(R.id.img_line);
		itemIcon1 = (ImageView) headerView.findViewById(R.id.item_icon1);
		itemIcon2 = (ImageView) headerView.findViewById(R.id.item_icon2);
		itemIcon3 = (ImageView) headerView.findViewById(R.id.item_icon3);
		itemIcon4 = (ImageView) headerView.findViewById(R.id.item_icon4);
		itemIcon1.setOnClickListener(this);
		itemIcon2.setOnClickListener(this);
		itemIcon3.setOnClickListener(this);
		itemIcon4.setOnClickListener(this);
		
		itemRecyclerView = (RecyclerView) headerView.findViewById(R.id.item_recyclerview);
		// Category tags are laid out two per row.
		itemRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
		categoryTagAdapter = new PurchaseTagAdapter(this);
		itemRecyclerView.setAdapter(categoryTagAdapter);
		
		nameText = (TextView) headerView.findViewById(R.id.text_name);
		descText = (TextView) headerView.findViewById(R.id.text_desc);
		descLayout = (LinearLayout) headerView.findViewById(R.id.ll_desc);
		storeNameText = (TextView) headerView.findViewById(R.id.store_name);
		storeAddressText = (TextView) headerView.findViewById(R.id.store_address);
		purchaserIcon = (ImageView) headerView.findViewById(R.id.purchaser_icon);
		vinText = (TextView) headerView.findViewById(R.id.text_vin);
		storeLayout = (LinearLayout) headerView.findViewById(R.id.layout_layout);
		purchaserLayout = (LinearLayout) headerView.findViewById(R.id.ll_purchaser);
		purchaserText = (TextView) headerView.findViewById(R.id.text_purchaser);
		
		headerView.setOnClickListener(headerClickListener);
		return headerView;
	}

	private final View.OnClickListener headerClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		}
	};
	
	@Override
	public void loadData(boolean cache) {
		// One callback object handles both the network result (onFinish) and the view update
		// (run). It posts itself to mainHandler, so the view changes happen through that handler
		// rather than inside onFinish.
		getUserService().initData(purchaseBean.groupNo, new ProxyCallback() {

			@Override
			public void onFinish(Object result,RequestCallback.ResponseData responseData) {
				handleResponse((ImApiResponse)result, responseData);
			}

			public void handleResponse(ImApiResponse result,RequestCallback.ResponseData responseData) {
				// On failure nothing is posted, so the list keeps its earlier rows and
				// onLoadSuccess is not reached.
				if (result.isSuccess()) {
					// The server copy replaces purchaseBean, so later icon taps in onClick use the
					// freshly loaded picture list.
					purchaseBean = new NewPurchaseAdapterBean(Quote_DetailActivity.this,result.dataObject);
					mainHandler.post(this);
				}
			};
			@Override
			public void onError(Exception error) {
				getPhotoHelper().handleError(error);
			}
			@Override
			public void run() {
				bindPurchase(purchaseBean);
				// Both the adapter and bidUsers are emptied first, so a repeated load replaces the
				// rows instead of appending duplicates.
				bidUserAdapter.clearItems();
				bidUsers.clear();
				// Only the first type entry gets needHeader set. Example: type A with quotes a1
				// and a2, then type B with no quotes, gives the rows A, a1, a2, B, with A flagged.
				if (purchaseBean.userPurchaseTypeList != null && purchaseBean.userPurchaseTypeList.size() > 0) {
					purchaseBean.userPurchaseTypeList.get(0).needHeader = true;
					for (int i = 0; i < purchaseBean.userPurchaseTypeList.size(); i++) {
						bidUsers.add(purchaseBean.userPurchaseTypeList.get(i));
						if (purchaseBean.userPurchaseTypeList.get(i).myBidTypeList != null && purchaseBean.userPurchaseTypeList.get(i).myBidTypeList.size() > 0) {
							for (int j = 0; j < purchaseBean.userPurchaseTypeList.get(i).myBidTypeList.size(); j++) {
								bidUsers.add(purchaseBean.userPurchaseTypeList.get(i).myBidTypeList.get(j));
							}
						}
					}
				}
				bidUserAdapter.addAll(bidUsers);
				bidUserAdapter.notifyDataSetChanged();
				onLoadSuccess(true, true);
			}
		});
	};

	
	/**
	 * Views hidden here for missing data (VIN, store block, purchaser label) are never made
	 * visible again by a later call, even if the new data has them.
	 */
	private void bindPurchase(NewPurchaseAdapterBean purchase) {
		loadPictures(purchase.picutres);
		categoryTagAdapter.setTags(purchase.categoryNameList);
		nameText.setText(purchase.carModelName);
		if (StringUtils.isNotEmpty(purchase.vinCode)) {
			vinText.setText("VIN码: "+purchase.vinCode);
		} else {
			vinText.setVisibility(View.GONE);
		}
		if (StringUtils.isNotEmpty(purchase.logo)) {
			imageLoader.get(purchase.logo, createImageListener(purchaserIcon, R.drawable.purchaser));
		}
		// An empty description falls back to a default request text, so the line is never blank.
		if (StringUtils.isEmpty(purchase.purchaseDesc)) {
			descText.setText("采购要求：有货的请向我报价");
		} else {
			descText.setText("采购要求: "+purchase.purchaseDesc);
		}
		storeNameText.setText(purchase.storeTitle);
		// The area name comes from storeAreaID and is joined directly to the street address with
		// no separator.
		storeAddressText.setText(CityAreaConstant.getShowProvinceCityAreaNameInfo(purchase.storeAreaID)+purchase.address);

		// The store block and purchaser label are hidden when either the title is empty or the
		// area id is not positive. This happens even though their text was already set above.
		if (StringUtils.isEmpty(purchase.storeTitle) || purchase.storeAreaID <= 0) {
			storeLayout.setVisibility(View.GONE);
			purchaserText.setVisibility(View.GONE);
		}
		// 0 and -1 both count as no user, and the signed-in user's own purchase is skipped too.
		// The uid goes into a view tag for the shared sendMessageClickListener. In the skipped
		// cases the button keeps its layout visibility.
		if (purchase.userID != 0 && purchase.userID != -1 && purchase.userID != getUserInfo().getUid()) {
			sendMessageButton.setTag(R.id.tag_user_uid, purchase.userID);
			sendMessageButton.setOnClickListener(getChatHelper().sendMessageClickListener);
			sendMessageButton.setVisibility(purchase.enableBuyerChat == 1 ? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * Fills icons 1..n in order for n between 1 and 4. Icons past n are left as the layout has
	 * them. A list longer than four fills all four icons with its first four pictures.
	 */
	private void loadPictures(List<String> url) {
		if (url == null || url.size() == 0) {
			lineImage.setVisibility(View.GONE);
			return;
		}
		switch (url.size()) {
		// Sizes below 1 have already returned above, so default only catches lists longer than
		// four and shares the four-icon branch.
		default:
		case 4:
			imageLoader.get(url.get(0), createImageListener(itemIcon1,R.drawable.default_list_image_error));
			imageLoader.get(url.get(1), createImageListener(itemIcon2,R.drawable.default_list_image_error));
			imageLoader.get(url.get(2), createImageListener(itemIcon3,R.drawable.default_list_image_error));
			imageLoader.get(url.get(3), createImageListener(itemIcon4,R.drawable.default_list_image_error));
			itemIcon1.setVisibility(View.VISIBLE);
			itemIcon2.setVisibility(View.VISIBLE);
			itemIcon3.setVisibility(View.VISIBLE);
			itemIcon4.setVisibility(View.VISIBLE);
			return;
		case 3:
			imageLoader.get(url.get(0), createImageListener(itemIcon1,R.drawable.default_list_image_error));
			imageLoader.get(url.get(1), createImageListener(itemIcon2,R.drawable.default_list_image_error));
			imageLoader.get(url.get(2), createImageListener(itemIcon3,R.drawable.default_list_image_error));
			itemIcon1.setVisibility(View.VISIBLE);
			itemIcon2.setVisibility(View.VISIBLE);
			itemIcon3.setVisibility(View.VISIBLE);
			return;
		case 2:
			imageLoader.get(url.get(0), createImageListener(itemIcon1,R.drawable.default_list_image_error));
			imageLoader.get(url.get(1), createImageListener(itemIcon2,R.drawable.default_list_image_error));
			itemIcon1.setVisibility(View.VISIBLE);
			itemIcon2.setVisibility(View.VISIBLE);
			return;
		case 1:
			imageLoader.get(url.get(0), createImageListener(itemIcon1,R.drawable.default_list_image_error));
			itemIcon1.setVisibility(View.VISIBLE);
			return;
		}
	}

	@Override
	public void onClick(View v) {
		// Each icon passes the whole picture list plus the URL at its own index, so the viewer
		// opens on the tapped picture. For example, icon 3 sends picutres.get(2). These indexes
		// match the order loadPictures uses to fill the icons.
		switch (v.getId()) {
		case R.id.item_icon1:
			Intent intent = new Intent(Quote_DetailActivity.this, LookImageActivity.class);
			intent.putExtra("extra_imageUrlArray",purchaseBean.picutres);
			intent.putExtra("extra_imageUrl",purchaseBean.picutres.get(0));
			startActivityWithFade(intent);
			break;
		case R.id.item_icon2:
			Intent intent1 = new Intent(Quote_DetailActivity.this, LookImageActivity.class);
			intent1.putExtra("extra_imageUrlArray",purchaseBean.picutres);
			intent1.putExtra("extra_imageUrl",purchaseBean.picutres.get(1));
			startActivityWithFade(intent1);
			break;
		case R.id.item_icon3:
			Intent intent2 = new Intent(Quote_DetailActivity.this, LookImageActivity.class);
			intent2.putExtra("extra_imageUrlArray",purchaseBean.picutres);
			intent2.putExtra("extra_imageUrl",purchaseBean.picutres.get(2));
			startActivityWithFade(intent2);
			break;
		case R.id.item_icon4:
			Intent intent3 = new Intent(Quote_DetailActivity.this, LookImageActivity.class);
			intent3.putExtra("extra_imageUrlArray",purchaseBean.picutres);
			intent3.putExtra("extra_imageUrl",purchaseBean.picutres.get(3));
			startActivityWithFade(intent3);
			break;

		}

	}
}
