package com.bellatro.client.android.jmessage.chat.event;

import com.bellatro.client.android.photo.AbstractPhotoController;

/**
 * 发送群更新资料广播事件
 * 
 */
public class GroupUpdateEvent extends AbstractPhotoController {
    
    /** 群组ID */
    public long groupId;
}
