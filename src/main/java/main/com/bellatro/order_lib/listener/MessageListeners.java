/*
 * MessageStatusCallback adds onMessageStatus, with an isUserOperate flag, to the inherited
 * onStatusChanged, so implementers must provide both.
 */
package main.com.bellatro.order_lib.listener;

import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;

public interface MessageListeners {

	/**
	 * 消息状态回调
	 */
	public interface MessageStatusCallback extends ChatCallbacks.StatusCallback {

		/**
		 * 处理消息状态
		 */
		public void onMessageStatus(ImApiResponse response, boolean isUserOperate);

	}

}
