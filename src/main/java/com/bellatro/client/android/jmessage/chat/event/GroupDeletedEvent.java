/*
 * Carries the id of a deleted group in a final field set by the constructor.
 */
package com.bellatro.client.android.jmessage.chat.event;

import com.bellatro.client.android.photo.AbstractPhotoController;

/**
 * 群组被删除时发出该事件
 * 
 */
public class GroupDeletedEvent extends AbstractPhotoController {
    
    /** 群组ID */
    public final long groupId;
    
    public GroupDeletedEvent(long groupId) {
        this.groupId = groupId;
    }
}
