/*
 * Shows the shopping cart as an expandable list grouped by store and turns the checked items into
 * a checkout request. loadData reads all items from ShoppingCartStore, groups them by store, gives
 * both to ShoppingCartAdapter and expands every group, and the adapter reports total price changes
 * back through onTotalChanged. onResume and the RangeEvent and SignalEvent handlers call refresh
 * to reload. Checkout groups the checked items by storeId and passes the map to
 * OrderConfirmActivity.
 */
package main.com.bellatro.order_lib.activity.shopping_cart;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.teldefen.R;
import com.bellatro.android.util.NumberUtils;

import java.util.ArrayList;
import java.util.HashMap;

import com.bellatro.client.android.app.AbstractHeaderExpandListActivity;
import main.com.bellatro.order_lib.adapter.ShoppingCartAdapter;
import main.com.bellatro.order_lib.adapter.bean.ShoppingCartProductBean;
import main.com.bellatro.order_lib.cart.ShoppingCartStore;
import main.com.bellatro.order_lib.event.RangeEvent;
import main.com.bellatro.order_lib.event.SignalEvent;

/**
 * 购物车列表
 */
public class ShoppingCartListActivity extends AbstractHeaderExpandListActivity
	implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener, ShoppingCartAdapter.TotalPriceListener {
	
	/**
	 * The flat list loaded from ShoppingCartStore; groupedProducts is derived from it, and both
	 * are replaced on each load.
	 */
	private ArrayList<ShoppingCartProductBean> selectedProducts;
	// 购物车分组
	private ArrayList<ArrayList<ShoppingCartProductBean>> groupedProducts = new ArrayList<>();

	private TextView totalText;

	private ShoppingCartAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.shopping_cart);
		super.onCreate(savedInstanceState);

		getDialogHelper().titleView.setText(R.string.text_order_shopping_cart);
		getDialogHelper().showBackButton();

		totalText = (TextView) this.findViewById(R.id.text_total);
		this.findViewById(R.id.button_ok).setOnClickListener(this.checkoutClickListener);
		
		adapter = new ShoppingCartAdapter(getActivity());
		adapter.setTotalPriceListener(this);
		setAdapter(adapter);
		
		// 设置展开子项监听
		getListView().setOnChildClickListener(this);
		// 设置展开父项、合并父项监听
		getListView().setOnGroupClickListener(this);

		// The total shows 0 until the adapter reports a price.
		totalText.setText(NumberUtils.toThousandSymbolString(0.00d));
	}

	@Override
	// 加载数据
	public void loadData(boolean isReload) {
		
		getPhotoHelper().showLoadingDialog(getResources().getString(R.string.text_loading));
		// The adapter is cleared first, so a reload never mixes old rows with new ones.
		adapter.clearData();
		selectedProducts = ShoppingCartStore.loadAll();
		groupedProducts = ShoppingCartStore.groupByStore(selectedProducts);
		adapter.setData(selectedProducts, groupedProducts);

		// Every group is expanded after the data is set, and since onGroupClick consumes taps they
		// stay expanded.
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			getListView().expandGroup(i);
		}

		getPhotoHelper().dismissLoading();
		finishLoad(true, true);
		adapter.notifyDataSetChanged();
	}

	public void onEventMainThread(RangeEvent event) {
		// Only an event whose start is 0 reloads and resets the total to 0; any other event is
		// ignored.
		if (event != null && 0 == event.start) {
			refresh();
			totalText.setText(NumberUtils.toThousandSymbolString(0.00d));
		} 
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The cart is reloaded each time the screen returns to the foreground.
		refresh();
	}

	public void onEventMainThread(final SignalEvent event) {
		if(event != null) {
			refresh();
		}
	}

	private View.OnClickListener checkoutClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			if (adapter.isEmpty()) {
				getPhotoHelper().showToast(R.string.text_order_shopping_cart_is_empty_select_product);
				return;
			} 
			
			// 获取购物车选中的订单
			final ArrayList<ShoppingCartProductBean> selectedShoppingCartList = adapter.getCheckedProducts();
			// The cart may hold items while none are checked, which gets its own message.
			if (selectedShoppingCartList == null || selectedShoppingCartList.isEmpty()) {
				getPhotoHelper().showToast(R.string.text_order_please_select_product);
				return;
			}
			// 将购物车订单按店铺id存符店中
			HashMap<Long, ArrayList<ShoppingCartProductBean>> hashMapStoreProduct = new HashMap<Long, ArrayList<ShoppingCartProductBean>>();
			for (ShoppingCartProductBean orderBean : selectedShoppingCartList) {
				// A single checked item with a quantity of 0 or less stops the whole checkout, and
				// nothing is sent.
				if (orderBean.orderQuantity <= 0) {
					getPhotoHelper().showToast(R.string.text_order_please_select_product1);
					return;
				}
				// 按店铺id存放
				ArrayList<ShoppingCartProductBean> storeList = hashMapStoreProduct.get(orderBean.storeId);
				if (storeList == null) { // 空表示列表不存在
					storeList = new ArrayList<ShoppingCartProductBean>();
				}
				storeList.add(orderBean);
				// Putting an existing list again stores the same reference, so it does no harm.
				hashMapStoreProduct.put(orderBean.storeId, storeList);
			}
			
			Intent intent = new Intent(ShoppingCartListActivity.this, OrderConfirmActivity.class);
			// HashMap is Serializable, so the whole map goes into the Intent as a single extra.
			intent.putExtra("extra_hashMapStoreProduct", hashMapStoreProduct);
			intent.putExtra("extra_isFromShoppingCart", true);
			startActivity(intent);
		}
	};

	@Override
	protected String getEmptyText() {
		return getString(R.string.text_order_shopping_cart_list_empty);
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
		// Returning false leaves child clicks to the default handling.
		return false;
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
		// Returning true consumes group clicks, so tapping a store header never collapses it.
		return true;
	}

	@Override
	public void onTotalChanged(double totalPrice) {
		totalText.setText(NumberUtils.toThousandSymbolString(totalPrice));
	}
}
