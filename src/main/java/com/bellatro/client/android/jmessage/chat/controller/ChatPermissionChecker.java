/*
 * A permission check that always allows: the constructor ignores its arguments, isAllowed returns
 * true, and reset does nothing.
 */
package com.bellatro.client.android.jmessage.chat.controller;

import com.bellatro.client.android.jmessage.chat.app.AbstractMessageListActivity;

/**
 * 聊天权限
 */
public final class ChatPermissionChecker {

    public ChatPermissionChecker(AbstractMessageListActivity aty, long targetId) {
    }

    /**
     * 检查是否允许操作
     */
    public boolean isAllowed() {
        return true;
    }

    /**
     * 重置
     */
    public final void reset() {
    }
}
