package com.teldefen.message;

import com.teldefen.entity.MsgBean;
import com.bellatro.client.android.service.RequestCallback;

import java.util.HashSet;

/**
 * Every listener is held until it is removed. Each set keeps a given callback only once.
 */
public final class MessageListenerRegistry {

    final HashSet<RequestCallback<Object>> generalListeners = new HashSet<RequestCallback<Object>>();

    final HashSet<RequestCallback<MsgBean>> pushListeners = new HashSet<RequestCallback<MsgBean>>();
    final HashSet<RequestCallback<MsgBean>> noticeListeners = new HashSet<RequestCallback<MsgBean>>();
    final HashSet<RequestCallback<MsgBean>> messageListeners = new HashSet<RequestCallback<MsgBean>>();


    /**
     * 添加通用的请求状态监听器
     */
    public void addBatchListener(RequestCallback<Object> callback) {
        if (!this.generalListeners.contains(callback)) {
            this.generalListeners.add(callback);
        }
    }

    public void removeBatchListener(RequestCallback<Object> callback) {
        this.generalListeners.remove(callback);
    }

    /**
     * 添加消息关注者
     */
    public void addSingleListener(RequestCallback<MsgBean> listener) {
        if (!this.messageListeners.contains(listener)) {
            this.messageListeners.add(listener);
        }
    }

    public void removeSingleListener(RequestCallback<MsgBean> listener) {
        this.messageListeners.remove(listener);
    }


    /**
     * New-message listeners are stored in noticeListeners, so code that dispatches push events must read
     * that set.
     */
    public void addNewListener(RequestCallback<MsgBean> listener) {
        if (!this.noticeListeners.contains(listener)) {
            this.noticeListeners.add(listener);
        }
    }

    public void removeNewListener(RequestCallback<MsgBean> listener) {
        this.noticeListeners.remove(listener);
    }
}
