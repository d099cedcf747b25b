/*
 * Subclass of HotGroupsList0Activity that reports list type -2 and passes group-deleted and
 * group-updated events unchanged to the parent handlers.
 */
package com.bellatro.client.android.jmessage.chat.app.group;

import com.bellatro.client.android.jmessage.chat.event.GroupUpdateEvent;
import com.bellatro.client.android.jmessage.chat.event.GroupDeletedEvent;

/**
 * 用户已加入的群组
 */
public class HotGroupsList4Activity extends HotGroupsList0Activity {
	
	@Override
	public int getListType() {
		return -2;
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
