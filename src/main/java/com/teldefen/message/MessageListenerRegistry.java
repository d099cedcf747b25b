/*
 * Stores callbacks in sets by kind, with add and remove pairs; it only holds them, and whatever
 * delivers events reads the package-visible sets directly. addPushListener and removePushListener
 * work on noticeListeners.
 */
package com.teldefen.message;

import com.teldefen.entity.MsgBean;
import com.bellatro.client.android.service.RequestCallback;

import java.util.HashSet;

public final class MessageListenerRegistry {

    /**
     * Sets compare by equals and hashCode, so one callback object is held at most once per set.
     */
    final HashSet<RequestCallback<Object>> generalListeners = new HashSet<RequestCallback<Object>>();

    final HashSet<RequestCallback<MsgBean>> pushListeners = new HashSet<RequestCallback<MsgBean>>();
    final HashSet<RequestCallback<MsgBean>> noticeListeners = new HashSet<RequestCallback<MsgBean>>();
    final HashSet<RequestCallback<MsgBean>> messageListeners = new HashSet<RequestCallback<MsgBean>>();


    /**
     * 添加通用的请求状态监听器
     */
    public void addGeneralListener(RequestCallback<Object> callback) {
        // An equal callback added twice is held once, so a single remove drops it.
        if (!this.generalListeners.contains(callback)) {
            this.generalListeners.add(callback);
        }
    }

    public void removeGeneralListener(RequestCallback<Object> callback) {
        this.generalListeners.remove(callback);
    }

    /**
     * 添加消息关注者
     */
    public void addMessageListener(RequestCallback<MsgBean> listener) {
        // An equal listener added twice is held once, so a single remove drops it.
        if (!this.messageListeners.contains(listener)) {
            this.messageListeners.add(listener);
        }
    }

    public void removeMessageListener(RequestCallback<MsgBean> listener) {
        this.messageListeners.remove(listener);
    }


    /**
     * New-message listeners are stored in noticeListeners, so code that dispatches push events must read
     * that set.
     */
    public void addPushListener(RequestCallback<MsgBean> listener) {
        if (!this.noticeListeners.contains(listener)) {
            this.noticeListeners.add(listener);
        }
    }

    public void removePushListener(RequestCallback<MsgBean> listener) {
        this.noticeListeners.remove(listener);
    }
}
