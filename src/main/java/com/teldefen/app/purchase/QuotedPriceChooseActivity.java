/*
 * Edits a single quote for one part. It reads an UploadBidbean from "category_key", prefills
 * supply type, price and description, then loads bid type tags and preselects the one matching the
 * bean. Confirming through the bottom button or the title's right button validates the input. It
 * then builds a new bean and returns it with result code 30 to the calling screen.
 */
package com.teldefen.app.purchase;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.teldefen.R;
import com.teldefen.adapter.QuotedPriceAdapter2;
import com.teldefen.adapter.bean.BidTypeListEntity;
import com.teldefen.adapter.bean.UploadBidbean;
import com.google.gson.Gson;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.service.ProxyCallback;
import com.bellatro.client.android.service.RequestCallback;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.NumberFormat;

/**
 * 报价信息填写界面
 *
 */
public class QuotedPriceChooseActivity extends AbstractBaseActivity implements View.OnClickListener {
	@ViewInject(R.id.mRecyclerView_tag)
	RecyclerView tagRecyclerView;
	@ViewInject(R.id.button_ok)
	Button okButton;
	@ViewInject(R.id.edit_how_money)
	EditText priceEdit;
	@ViewInject(R.id.radio_group_status)
	RadioGroup statusGroup;
	@ViewInject(R.id.radio_button_cash_commodity)
	RadioButton cashRadio;
	@ViewInject(R.id.radio_button_book)
	RadioButton bookRadio;
	@ViewInject(R.id.edit_description)
	EditText descEdit;
	
	/**
	 * Follows the radio group: 0 for cash stock, 1 for booked. It keeps its default of 0 unless
	 * checkedListener fires.
	 */
	private int supplyType;
	private QuotedPriceAdapter2 tagAdapter;
	private UploadBidbean bidBean;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.purchase_quotedpricechoose_act);
		super.onCreate(savedInstanceState);
		getDialogHelper().titleView.setText("报价");
		getDialogHelper().showBackButton();
		getDialogHelper().setRightButton("确认", this);
		bidBean = (UploadBidbean) getIntent().getSerializableExtra("category_key");
		// The listener is registered before bindBid checks a radio button, so the prefilled choice
		// also updates supplyType.
		statusGroup.setOnCheckedChangeListener(checkedListener);
		tagAdapter = new QuotedPriceAdapter2(this);
		tagRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
		tagRecyclerView.setAdapter(tagAdapter);
		okButton.setOnClickListener(this);
		bindBid(bidBean);
		getUserService().clearCache(new ProxyCallback() {

			@Override
			public void onFinish(Object result,
					RequestCallback.ResponseData responseData) {
				handleResponse((ImApiResponse) result, responseData);
			}

			public void handleResponse(ImApiResponse result,
					RequestCallback.ResponseData responseData) {
				if (result.isSuccess()) {
					// The whole payload is parsed into tags only when dataArray is non-empty.
					// run() is posted on any success, so selectByBid still runs when no tags were
					// set.
					if (result.dataArray != null && result.dataArray.length() > 0) {
						String data = result.payload.toString();
						BidTypeListEntity bids = new Gson().fromJson(data, BidTypeListEntity.class);
						tagAdapter.setData(bids.data);
					}
					mainHandler.post(this);
				}
			};
			
			@Override
			public void run() {
				tagAdapter.selectByBid(bidBean);
				tagAdapter.notifyDataSetChanged();
			};
			
			@Override
			public void onError(Exception error) {
				getPhotoHelper().handleError(error);
			}
		
		});
	}
	
	private void bindBid(UploadBidbean bid) {
		if (bid.supplyType == 1) {
			bookRadio.setChecked(true);
			cashRadio.setChecked(false);
		} else {
			bookRadio.setChecked(false);
			cashRadio.setChecked(true);
		}
		if (bid.price > 0) {
			// The default NumberFormat groups digits, so 1234.5 formats as "1,234.5"; stripping
			// commas gives "1234.5", which parses back when confirmed.
			priceEdit.setText(NumberFormat.getInstance().format(bid.price).replaceAll(",",  ""));
		}
		if (StringUtils.isNotEmpty(bid.bidDesc))
			descEdit.setText(bid.bidDesc);
	}
	
	private final RadioGroup.OnCheckedChangeListener checkedListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (group.getCheckedRadioButtonId() == R.id.radio_button_cash_commodity) {
				supplyType = 0;
			} else if (group.getCheckedRadioButtonId() == R.id.radio_button_book) {
				supplyType = 1;
			}
		}
	};


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_ok:
		case R.id.nav_right_text:
			// Checks run in order: empty, unparseable, negative, then no tag selected. Each one
			// shows a toast and leaves the screen open. A price of 0 passes here, but the caller
			// drops zero-priced beans on upload.
			if (StringUtils.isEmpty(priceEdit.getText().toString())) {
				getPhotoHelper().showToast("请输入价格");
				break;
			}
			double price;
			try {
				price = Double.parseDouble(priceEdit.getText().toString());
			} catch (NumberFormatException e) {
				getPhotoHelper().showToast("请输入价格");
				break;
			}
			if (price < 0) {
				getPhotoHelper().showToast("价格不能小于0");
				break;
			}
			if (tagAdapter.getSelectedBidType() == null) {
				getPhotoHelper().showToast("请选择配置类型");
				break;
			}
			getPhotoHelper().hideKeyboard(priceEdit);
			Intent intent = new Intent();
			// A fresh bean is built rather than editing the received one, so only categoryName and
			// userPurchaseId carry over from it.
			UploadBidbean bid = new UploadBidbean();
			bid.bidType = tagAdapter.getSelectedBidType().bidType;
			bid.supplyType = supplyType;
			bid.price = Double.parseDouble(priceEdit.getText().toString().trim());
			bid.categoryName = bidBean.categoryName;
			bid.userPurchaseId = bidBean.userPurchaseId;
			bid.bidTypeName = tagAdapter.getSelectedBidType().bidTypeName;
			
			// A blank description is stored as an empty string instead of keeping the earlier
			// text.
			if (StringUtils.isNotEmpty(descEdit.getText().toString().trim()))
				bid.bidDesc = descEdit.getText().toString().trim();
			else
				bid.bidDesc = "";
			intent.putExtra("category_key", bid);
			// Result code 30 mirrors the caller's request code, but the caller checks only
			// requestCode.
			setResult(30, intent);
			finish();
			break;
		
		default:
			break;
		}
	}


}
