/*
 * Carries just a group id, fixed at construction in a public final field.
 */
package com.bellatro.client.android.jmessage.chat.event;

import com.bellatro.client.android.photo.AbstractPhotoController;

/**
 * 群组ID
 * 
 */
public class GroupIdEvent extends AbstractPhotoController {
    
    /** 群组ID */
    public final long groupId;
    
    public GroupIdEvent(long groupId) {
        this.groupId = groupId;
    }
}
