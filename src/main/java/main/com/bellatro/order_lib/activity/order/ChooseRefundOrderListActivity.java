/*
 * Lists the order lines carried in a ChooseRefundEntity passed by intent so the user can pick one
 * for a refund or return. onCreate reads the entity and the is_finish and buyer flags, then
 * loadData copies the entity's detail list into the adapter. A tap opens ApplyForRefundActivity
 * with request code 40, forwarding the chosen detail and both flags. onActivityResult closes this
 * screen once that request comes back with an intent.
 */
package main.com.bellatro.order_lib.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.teldefen.R;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;

import main.com.bellatro.order_lib.adapter.bean.ChooseRefundEntity;
import main.com.bellatro.order_lib.adapter.OrderDetailAdapter;
import main.com.bellatro.order_lib.listener.DeliveryCallback;

/**
 * 选择要申请退款的订单
 */
public class ChooseRefundOrderListActivity extends AbstractListActivity implements AdapterView.OnItemClickListener, DeliveryCallback {
	private ChooseRefundEntity orderEntity;
	private OrderDetailAdapter adapter;
	private boolean finished, buyer;

	@Override
	public void loadData(boolean fromCache) {
		// Clearing first keeps a repeated refresh from doubling the list; the data comes only from
		// the intent entity, so fromCache has no effect here.
		adapter.clearItems();
		adapter.addAll(orderEntity.getOrderDetailListEntity_list());
		onLoadSuccess(true, true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.listview);
		super.onCreate(savedInstanceState);
		getDialogHelper().titleView.setText("退款/退货");
		getDialogHelper().showBackButton();
		orderEntity = (ChooseRefundEntity) getIntent().getSerializableExtra("order_entity");
		finished = getIntent().getBooleanExtra("is_finish", false);
		buyer = getIntent().getBooleanExtra("buyer", false);
		// Without an entity, no adapter, item listener or refresh is set up.
		if (orderEntity != null) {
			adapter = new OrderDetailAdapter(this, getListView());
			setAdapter(adapter);
			refreshDelayed();
			getListView().setOnItemClickListener(this);
		}
	}

	@Override
	public void onStatusChanged(ImApiResponse imApiResponse, boolean isChanged) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		intent.setClass(this, ApplyForRefundActivity.class);
		intent.putExtra("is_come_detail", true);// 是否来自订单详情
		// The order ID is sent as text under order_key, alongside the full detail object under
		// order_entity.
		intent.putExtra("order_key", String.valueOf(adapter.getOrderDetail(position).getOrderID()));
		intent.putExtra("is_finish", finished);
		intent.putExtra("order_entity", adapter.getOrderDetail(position));

		intent.putExtra("buyer", buyer);
		startActivityForResult(intent, 40);
	}

	// 点击申请退款返回后，关闭页面
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null data intent, as when the user backs out of the refund screen without a result,
		// leaves this list open.
		if (requestCode == 40 && data != null) {
			finish();
		}
	}

	@Override
	protected int getDefaultTransitionMode() {
		return 0;
	}

	@Override
	protected String getEmptyText() {
		return "暂无可退货/退款的商品";
	}
}
