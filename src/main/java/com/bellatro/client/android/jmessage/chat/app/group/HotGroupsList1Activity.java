/*
 * Same group list as HotGroupsList0Activity, also with list type 0, so it requests fetchData with
 * type 0 and reads the "rows" key. Its event handlers only delegate to the base class.
 */
package com.bellatro.client.android.jmessage.chat.app.group;

import com.bellatro.client.android.jmessage.chat.event.GroupDeletedEvent;
import com.bellatro.client.android.jmessage.chat.event.GroupUpdateEvent;

/**
 * 推荐群
 */
public class HotGroupsList1Activity extends HotGroupsList0Activity {
	@Override
	public int getListType() {
		return 0;
	}

	@Override
	public void onEventMainThread(GroupDeletedEvent event) {
		super.onEventMainThread(event);
	}

	@Override
	public void onEventMainThread(GroupUpdateEvent event) {
		super.onEventMainThread(event);
	}
}
