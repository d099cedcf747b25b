/*
 * Shows a paged product list for a shop screen, and each subclass picks the shop type through
 * getShopType. loadData2 asks the user service for one page. An empty first page clears the list;
 * any other page goes to showProducts, which replaces or appends rows in productAdapter and
 * reports whether more pages remain. Tapping a row opens its product details. A long press asks
 * for confirmation, and deleteProduct then removes the row once the server reports success.
 */
package com.teldefen.app.me;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.teldefen.R;
import com.teldefen.adapter.ProductListAdapter;
import com.teldefen.adapter.bean.ProductListBeans;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.app.ProductDetailActivity;
import com.bellatro.client.android.dialog.CommonDialog;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.keyboard.ActivityHelper;
import com.bellatro.client.android.service.ProxyCallback;
import com.bellatro.client.android.service.RequestCallback;

public abstract class BaseShopItemActivity extends AbstractListActivity implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener{
	/**
	 * Paging starts at page 1, and the nextPage field begins one page ahead of it, at 2.
	 */
	protected int initialPage = 1;
	protected int nextPage = initialPage + 1;
	/**
	 * Page size is kept as a string because it is passed as a string with each list request.
	 */
	protected String pageSize = "20";

	protected ProductListAdapter productAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.listview);
		super.onCreate(savedInstanceState);

		//------ 隐藏actionBar
		View include_nav = findViewById(R.id.include_nav);
		View included_line = findViewById(R.id.include_line);
		include_nav.setVisibility(View.GONE);
		included_line.setVisibility(View.GONE);

		// The adapter is bound to the list view here, so the load callbacks and the click handlers
		// can read productAdapter.getProducts() by row position.
		productAdapter = new ProductListAdapter(this, getListView());
		setAdapter(productAdapter);

        getListView().setOnItemLongClickListener(this);
        getListView().setOnItemClickListener(this);

		refreshDelayed();
	}

	protected abstract int getShopType();

	protected void loadData2(final boolean reload) {
		final int page = nextPage(reload); //第几页 根据是否是刷新页面
		getUserService().loadData(getShopType() + "",
				getUserInfo().storeID + "", page + "", pageSize,
				new ProxyCallback<ImApiResponse>() {
					@Override
					public void onFinish(ImApiResponse response,
										   RequestCallback.ResponseData responseData) {
						if (response.isSuccess()) {
							// An empty first page means the shop has no products, so the old rows
							// are dropped and the load is reported as finished with no more pages.
							// An empty later page still goes through showProducts with zero rows.
							if (page == 1 && response.dataArray.length() == 0) {
								productAdapter.products.clear();
								onLoadSuccess(reload, true);
							} else {
								showProducts(reload, response);
							}
						} else {
							getPhotoHelper().showErrorTipsRes(response, R.string.text_load_failure);
							// A failed response shows a tip and also reports a load error to the
							// list base class. A transport error in onError only goes through
							// handleError.
							onLoadError(new Exception("request failed"));
						}
					}

					@Override
					public void onError(Exception error) {
						getPhotoHelper().handleError(error);
					}
				});
	}


	private void showProducts(boolean reload, ImApiResponse response) {

        final ProductListBeans beans = new ProductListBeans(response.dataArray);
        if (reload) {
            productAdapter.replaceProducts(beans.list);
        } else {
            productAdapter.addProducts(beans.list);
        }

        // The second argument marks the end of the list when a page returns fewer than 10 rows.
        // For example, 7 rows gives true, while 15 rows gives false and lets another page be
        // requested, even though pageSize asks for 20.
        onLoadSuccess(reload,response.dataArray.length() < 10);
	}

	@Override
	protected Activity getActivity() {
		// Returns the hosting parent activity. The cast relies on this activity being started as a
		// child of another activity.
		return (Activity) getParent();
	}


	@Override
	protected boolean shouldLoadOnResume() {
		return true;
	}

	/**
	 * 删除
	 * @param productId 产品id
	 * @param position 按了第几个产品
	 */
	protected void deleteProduct(String productId, final int position) {
		getUserService().saveData(productId, new ProxyCallback<ImApiResponse>() {
			@Override
			public void onFinish(ImApiResponse response,
								   RequestCallback.ResponseData responseData) {
				if (response.isSuccess()) {
					// The row is removed only after the server confirms. A failed response leaves
					// the list unchanged and shows nothing.
					productAdapter.removeProductAt(position);
				}
			}

			@Override
			public void onError(Exception error) {
				getPhotoHelper().handleError(error);
			}
		});
	}

	@Override
	protected boolean onAddToCart() {
		return false;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
								   final int position, long id) {
		final CommonDialog dialog = new CommonDialog(this);
		dialog.setMessage(getResources().getString(R.string.text_isdel_shop));
		dialog.setCancelable(false);
		dialog.setNegativeButton(R.string.text_cancel,
				ActivityHelper.DISMISS_CLICK_LISTENER);
		dialog.setPositiveButton(R.string.text_delete,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// position is the row that was long-pressed, and the product id is read
						// from the adapter at that index when the user confirms.
						deleteProduct("" + productAdapter.getProducts().get(position).productID, position);
					}
				});
		dialog.show();
		// Returning true consumes the long press, so the same touch does not also trigger
		// onItemClick.
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		Intent intent = new Intent();
		intent.setClass(BaseShopItemActivity.this, ProductDetailActivity.class);
		// The detail screen gets the product id under extra_productId and is_from set to 0.
		intent.putExtra("extra_productId", productAdapter.getProducts()
				.get(position).productID);
		intent.putExtra("is_from",0);
		startActivity(intent);
	}
}
