/*
 * Lets the user pick a logistics carrier for an area and returns the choice to the caller.
 * loadData fetches the list for the "area_id" extra through getUserService().saveData, parses the
 * response's dataArray with Gson into logisticsList, and posts the unfiltered list to the adapter.
 * Each edit in the search box rebuilds the adapter from logisticsList through filterLogistics.
 * Tapping an entry sets RESULT_OK with its name, custom name and id, then closes with a slide.
 */
package main.com.bellatro.order_lib.activity.shopping_cart;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;

import com.teldefen.R;
import com.teldefen.widget.ClearEditText;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.service.ProxyCallback;
import com.bellatro.client.android.service.RequestCallback;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import main.com.bellatro.order_lib.adapter.LogisticsAdapter;
import main.com.bellatro.order_lib.adapter.bean.LogsticsListEntity;

/**
 *             物流选择
 */
public class SelectLogisticsActivity extends AbstractListActivity {

	@ViewInject(R.id.search_shop_item)
	ClearEditText searchEdit;

	/**
	 * Starts empty, so filtering before a load yields nothing; a successful load replaces it as a
	 * whole.
	 */
	private List<LogsticsListEntity> logisticsList = new ArrayList<>();

	private int areaId;

	private LogisticsAdapter logisticsAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.activity_select_logistics);
		super.onCreate(savedInstanceState);

		getDialogHelper().showBackButton();
		getDialogHelper().titleView.setText("选择物流");

		// With the default 0, loadData sends no request and the list stays empty.
		areaId = getIntent().getIntExtra("area_id", 0);

		logisticsAdapter = new LogisticsAdapter(this, getListView());
		setAdapter(logisticsAdapter);
		getListView().setOnItemClickListener(itemClickListener);
		searchEdit.addTextChangedListener(searchWatcher);
	}

	private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {

			AbstractBaseAdapter.AdapterBean bean = logisticsAdapter.getItemAt(position);
			// Rows that are not LogsticsListEntity are ignored.
			if (bean instanceof LogsticsListEntity) {

				LogsticsListEntity entity = (LogsticsListEntity) bean;
				Intent intent = new Intent();
				intent.putExtra("extra_logistics_name", entity.logisticName);
				// For an entry whose logisticID is 0, customName holds the search keyword written
				// by filterLogistics.
				intent.putExtra("extra_logistics_custom_name", entity.customName);
				intent.putExtra("extra_logistics_id", entity.logisticID);
				setResult(RESULT_OK, intent);
				finishWithSlide();
			}
		}
	};

	private final TextWatcher searchWatcher = new TextWatcher(){
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The list is cleared and refilled from the full logisticsList on every change, so
			// each keyword is matched from scratch instead of narrowing the last result.
			logisticsAdapter.clearItems();
			// A null sequence becomes "", and trimming keeps surrounding spaces out of the match.
			logisticsAdapter.addAll(filterLogistics(s == null ? "" : s.toString().trim()));
			logisticsAdapter.notifyDataSetChanged();
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	@Override
	protected boolean isPullToRefreshEnabled() {
		return false;
	}

	@Override
	protected boolean isPagingEnabled() {
		return false;
	}

	@Override
	public void loadData(boolean isReload) {
		if (areaId > 0) {
			getPhotoHelper().showLoading();
			getUserService().saveData(areaId, new ProxyCallback() {
				@Override
				public void onFinish(final Object result, RequestCallback.ResponseData responseData) {
					final ImApiResponse imApiResponse = (ImApiResponse)result;
					// A successful response with an empty array takes the same error path as a
					// failed one.
					if (imApiResponse.isSuccess() && imApiResponse.dataArray.length() > 0) {
						Gson gson = new Gson();
						// Gson maps each element of dataArray onto a LogsticsListEntity.
						logisticsList = gson.fromJson(imApiResponse.dataArray.toString(), new TypeToken<List<LogsticsListEntity>>() {}.getType());
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								logisticsAdapter.addAll(filterLogistics(""));
								logisticsAdapter.notifyDataSetChanged();
							}
						});
					} else {
						getPhotoHelper().showResponseError(imApiResponse, "获取物流失败");
					}
				}

				@Override
				public void onError(Exception e) {
					getPhotoHelper().handleError(e);
				}

				@Override
				public void onComplete() {
					// Dismissing the loading view and reporting the load are both posted through
					// mainHandler.
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							getPhotoHelper().dismissLoading();
							onLoadSuccess(true,true);
						}
					});
				}
			});
		}
	}

	/**
	 * With an empty keyword every entry is kept. Otherwise an entry with logisticID 0 is always
	 * kept and gets the keyword as customName, and any other entry is kept only if its name
	 * contains the keyword (case-sensitive). Example: entries {3, "North Line"} and {0}; the
	 * keyword "North" keeps both and sets customName to "North", while "South" keeps only the id-0
	 * entry. Entities are changed in place, so customName persists in logisticsList.
	 */
	private List<LogsticsListEntity> filterLogistics(String keyWord) {

		// 匹配关键词，遍历所有物流记录，匹配到的显示
		List<LogsticsListEntity> newList = new ArrayList<>();
		boolean isMatch = false;
		if (logisticsList != null && !logisticsList.isEmpty()) {

			for (LogsticsListEntity entity : logisticsList) {
				if (!StringUtils.isEmpty(keyWord)) {
					if (entity.logisticID != 0) {

						if (entity.logisticName.contains(keyWord)) {
							isMatch = true;
						}
					} else {
						isMatch = true;
					}
				} else {
					isMatch = true;
				}

				if (isMatch) {
					if (entity.logisticID == 0) {
						entity.customName = keyWord;
					}
					newList.add(entity);

					// Reset for each entity, so one match does not carry over to the next.
					isMatch = false;
				}
			}
		}

		return newList;
	}
}
