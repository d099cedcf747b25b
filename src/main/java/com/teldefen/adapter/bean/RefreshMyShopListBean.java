/*
 * Carries two flags, whether to refresh and whether to show a dialog, both fixed by its only
 * constructor.
 */
package com.teldefen.adapter.bean;

public class RefreshMyShopListBean{
	/**是否需要刷新**/
	public boolean refresh;
	/**是否显示对话款**/
	public boolean showDialog;

	public RefreshMyShopListBean(boolean refresh,boolean showDialog) {
		this.refresh=refresh;
		this.showDialog=showDialog;
	}
}
