package com.bellatro.client.android.jmessage.chat.event;

import com.bellatro.client.android.photo.AbstractPhotoController;

/**
 * 群组状态控制事件
 * 
 */
public class GroupStatusEvent extends AbstractPhotoController {
    
    /** 群组ID */
    public long groupId;
    /** true表示启用，否则禁用 */
    public boolean enabled;
    
}
