/*
 * Carries a group id and the ids of removed members. The list reference is stored as given, so
 * changes the sender makes to it show here too.
 */
package com.bellatro.client.android.jmessage.chat.event;

import com.bellatro.client.android.photo.AbstractPhotoController;

import java.util.ArrayList;

/**
 * 移除群成员事件
 * 
 */
public class MembersRemovedEvent extends AbstractPhotoController {
    
    public final long groupId;
    public final ArrayList<Long> memberIds;
    
    public MembersRemovedEvent(long groupId, ArrayList<Long> memberIds) {
        this.groupId = groupId;
        this.memberIds = memberIds;
    }
    
}
