/*
 * Shop item list screen that returns initialPage as its type, loads through loadData2, and reloads
 * from scratch on a RefreshMyShopListBean whose refresh is true.
 */
package com.teldefen.app.me;

import com.teldefen.adapter.bean.RefreshMyShopListBean;

public class Shop_AddadItem_Activity extends BaseShopItemActivity {
	@Override
	protected int getShopType() {
		return initialPage;
	}

	@Override
	public void loadData(boolean ifRefreshData) {
		loadData2(ifRefreshData);
	}

	public void onEventMainThread(RefreshMyShopListBean bean) {
		if (bean != null && bean.refresh ) {
			loadData2(true);
		}
	}
}
