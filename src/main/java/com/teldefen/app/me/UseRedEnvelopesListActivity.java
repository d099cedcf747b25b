/*
 * Lets the user pick one red envelope from a paged list, or choose none through a header row, and
 * hands the choice back to the calling screen before closing. The envelope passed in as
 * "from_entity" sets the starting state: a positive redPackageID leaves the header check cleared,
 * and anything else checks it. Picking a row and tapping the header both go through returnResult,
 * which sets result code 30 with the entity under "RED_ENTITY_KEY". A redPackageID of -1 in that
 * entity means no envelope was chosen.
 */
package com.teldefen.app.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.teldefen.R;
import com.teldefen.adapter.RedEnvelopeAdapter;
import com.teldefen.adapter.bean.RedEnvelopeListEntity;

/**
 * 可用红包列表<br/>
 */
public class UseRedEnvelopesListActivity extends BaseRedEnvelopesListActivity implements View.OnClickListener,
	RedEnvelopeAdapter.OnCheckClickListener, BaseRedEnvelopesListActivity.DataLoadedCallback {

	/** header{不使用红包选项View} */
	private View headerView;
	/** 不使用红包的选择Check */
	private CheckBox useCheckBox;
	private LinearLayout headerLayout;
	/** 选中的红包实体 */
	private RedEnvelopeListEntity redEnvelope;

	private String usePrice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.listview);
		super.onCreate(savedInstanceState);

		getDialogHelper().titleView.setText("使用红包");
		getDialogHelper().showBackButton();

		redEnvelope = (RedEnvelopeListEntity) getIntent().getSerializableExtra("from_entity");
		usePrice = getIntent().getStringExtra("USE_PRICE");

		redEnvelopeAdapter = new RedEnvelopeAdapter(this, getListView());
		// The header is added before setAdapter, the order older ListView versions require for
		// header views.
		getListView().addHeaderView(createHeaderView());
		setAdapter(redEnvelopeAdapter);

		redEnvelopeAdapter.setSelectable(true);
		redEnvelopeAdapter.setSelectedEnvelope(redEnvelope);
		redEnvelopeAdapter.setCheckClickListener(this);
		setDataLoadedCallback(this);

		if (redEnvelope != null && redEnvelope.redPackageID > 0) {
			useCheckBox.setChecked(false);
		} else {
			useCheckBox.setChecked(true);
		}
	}

	private View createHeaderView(){
		headerView = LayoutInflater.from(this).inflate(R.layout.envelope_header, getListView(), false);
		useCheckBox = (CheckBox) headerView.findViewById(R.id.check_use);
		headerLayout = (LinearLayout) headerView.findViewById(R.id.header_layouts);

		// The check box is made unclickable so taps land on the header layout, and its state is
		// only ever set from code.
		useCheckBox.setClickable(false);

		headerLayout.setOnClickListener(this);

		return headerView;
	}


	@Override
	protected boolean onAddToCart() {
		return true;
	}

	@Override
	protected String getEmptyText() {
		return "你暂无可使用红包";
	}

	@Override
	public void loadData(boolean isRefresh) {
		this.isRefresh = isRefresh;
		// Fetches 10 entries per page and passes the USE_PRICE extra through unchanged.
		getUserService().fetchData(usePrice, nextPage(isRefresh), 10, responseListener);
	}

	/**
	 * 红包点击
	 */
	@Override
	public void checkClickListener(View view) {
		useCheckBox.setChecked(false);
		redEnvelope = redEnvelopeAdapter.getSelectedEnvelope();
		returnResult(redEnvelope);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.header_layouts:
				selectNoEnvelope();
				break;
		}
	}

	/**
	 * 选择"不使用"红包
	 */
	private void selectNoEnvelope(){
		useCheckBox.setChecked(true);
		redEnvelopeAdapter.setSelectedEnvelope((RedEnvelopeListEntity) null);
		redEnvelopeAdapter.notifyDataSetChanged();
		if (redEnvelope == null) {
			redEnvelope = new RedEnvelopeListEntity();
		}
		// An entity passed in is reused rather than replaced, so a caller that sent redPackageID
		// 12 gets the same object back with its ID set to -1.
		redEnvelope.redPackageID = -1;
		returnResult(redEnvelope);
	}

	/**
	 * 返回数据
	 */
	private void returnResult(RedEnvelopeListEntity redEnvelope){
		Intent intent = new Intent();
		intent.putExtra("RED_ENTITY_KEY",redEnvelope);
		setResult(30,intent);
		finish();
	}

	/**
	 * 数据加载完成回调
	 */
	@Override
	public void onDataLoaded() {
		// Re-checks the header after a load when the incoming entity already carried the -1 "none"
		// marker.
		if (redEnvelope != null && redEnvelope.redPackageID < 0) {
			useCheckBox.setChecked(true);
		}
	}
}
