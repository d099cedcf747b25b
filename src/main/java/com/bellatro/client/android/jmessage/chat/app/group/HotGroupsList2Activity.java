/*
 * Same group list as HotGroupsList0Activity with list type 2, so it requests fetchData with type 2
 * and reads the "rows" key. Its event handlers only delegate to the base class.
 */
package com.bellatro.client.android.jmessage.chat.app.group;

import com.bellatro.client.android.jmessage.chat.event.GroupDeletedEvent;
import com.bellatro.client.android.jmessage.chat.event.GroupUpdateEvent;

/**
 * 推荐群
 */
public class HotGroupsList2Activity extends HotGroupsList0Activity {
	@Override
	public int getListType() {
		return 2;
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
