/*
 * Holds an activity, a group id and a user id, all fixed at construction in public final fields.
 */
package com.bellatro.client.android.jmessage.chat.event;

import android.app.Activity;

import com.bellatro.client.android.photo.AbstractPhotoController;

/**
 * 在群组里的活动事件
 * 
 */
public class GroupActivityEvent extends AbstractPhotoController {
    
    /** 群组ID */
    public final long groupId;
    /** 当前Activity */
    public final Activity activity;
    
    /**
     * The user id is set from the constructor's third argument.
     */
    public final long userId;
    
    public GroupActivityEvent(Activity activity, long groupId, long userId) {
        this.activity = activity;
        this.groupId = groupId;
        this.userId = userId;
    }
}
