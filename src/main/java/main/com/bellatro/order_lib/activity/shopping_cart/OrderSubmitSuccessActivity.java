/*
 * Shows the result screen after an order is submitted. onCreate reads a serialized
 * ShoppingCartProductBean and an optional OrderStoreBean from the launching Intent, fills in the
 * order code and time, and posts the store details to the main handler. A positive "red_pop" extra
 * builds a RedCardPickPopup anchored on a placeholder view and shows it after a delay. The detail
 * button opens OrderDetailActivity for the same order as a buyer and then finishes this screen.
 */
package main.com.bellatro.order_lib.activity.shopping_cart;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.teldefen.R;
import com.teldefen.popup.RedCardPickPopup;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.entity.constant.CityAreaConstant;

import main.com.bellatro.order_lib.activity.order.OrderDetailActivity;
import main.com.bellatro.order_lib.adapter.bean.OrderStoreBean;
import main.com.bellatro.order_lib.adapter.bean.ShoppingCartProductBean;
import main.com.bellatro.order_lib.image.ImageViews;

/**
 * 提交订单结果
 */
public class OrderSubmitSuccessActivity extends AbstractBaseActivity{

	private TextView orderIdText;

	private TextView orderTimeText;

	private SimpleDraweeView productImage;

	private TextView nameText;

	private TextView addressText;

	private TextView stallsTitleText;

	private TextView telText;

	private ShoppingCartProductBean orderBean;

	private OrderStoreBean storeBean;

	private View tempPopView;

	private RedCardPickPopup redPopup;
	private int redPopType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.order_submit_success);
		super.onCreate(savedInstanceState);

		// Either extra may be absent; with no order bean the order and store fields keep their
		// layout defaults and the detail button does nothing.
		orderBean = (ShoppingCartProductBean) getIntent().getSerializableExtra("extra_stringOrderBean");
		redPopType = getIntent().getIntExtra("red_pop", 0);

		getDialogHelper().showBackButton();
		getDialogHelper().titleView.setText(R.string.text_product_submit_order_success);

		orderIdText = (TextView) this.findViewById(R.id.text_order_id);
		orderTimeText = (TextView) this.findViewById(R.id.text_order_time);
		productImage = (SimpleDraweeView) this.findViewById(R.id.image);
		nameText = (TextView) this.findViewById(R.id.text_name);
		addressText = (TextView) this.findViewById(R.id.text_address);
		stallsTitleText = (TextView) this.findViewById(R.id.text_stalls_title);
		telText = (TextView) this.findViewById(R.id.text_tel);
		tempPopView = findViewById(R.id.temp_pop);

		this.findViewById(R.id.button_open_order_detail).setOnClickListener(this.detailClickListener);

		if (orderBean != null) {
			orderIdText.setText("订单编号:  " + orderBean.orderCode);
			orderTimeText.setText("下单时间:  " + orderBean.orderTime);
			// The store bean is read only when an order bean exists, so a store without an order
			// is never shown.
			storeBean = (OrderStoreBean)getIntent().getSerializableExtra("extra_stringOrderStoretBean");
			if (null != storeBean) {
				showStoreInfo(storeBean.logo, storeBean.name, storeBean.areaID, storeBean.storeAddress, storeBean.storeName
						, storeBean.userAccount);
			}
		}

		// The extra defaults to 0, so the popup appears only when the caller passes a positive
		// type.
		if(redPopType > 0){
			redPopup = new RedCardPickPopup(this,tempPopView,redPopType);
			// The popup is built at once but shown 300 ms later through mainHandler.
			mainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					redPopup.show();
				}
			},300);
		}

	}
	
	private void showStoreInfo(final String logo, final String name, final int areaId, final String address, final String storeName, final String phone) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// The logo is requested resized to 120 by 120.
				ImageViews.setImageResized(productImage, logo, 120, 120);
				nameText.setText(name);
				// The address line is built from areaId through CityAreaConstant rather than from
				// a free-text address.
				addressText.setText(CityAreaConstant.getShowProvinceCityAreaNameInfo(areaId));
				stallsTitleText.setText(storeName);

				// The phone value comes from the store's userAccount; when it is empty the line is
				// set to GONE, so it takes no space.
				if (StringUtils.isNotEmpty(phone)) {
					telText.setText("联系电话:  " + phone);
					telText.setVisibility(View.VISIBLE);
				} else {
					telText.setVisibility(View.GONE);
				}
			}
		});
	}

	private View.OnClickListener detailClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (orderBean == null) {
				return;
			}
			Log.i("ZB", "orderId-" + String.valueOf(orderBean.orderId));
			Intent intent = new Intent();
			intent.setClass(OrderSubmitSuccessActivity.this, OrderDetailActivity.class);
			// The order id is sent as a string under "order_key", with "buyer" set to true.
			intent.putExtra("order_key", String.valueOf(orderBean.orderId));
			intent.putExtra("buyer", true);
			startActivity(intent);
			// Finishing here means that going back from the detail screen skips this result
			// screen.
			finish();
		}
	};

	@Override
	protected int getDefaultTransitionMode() {
		return 0;
	}
}
