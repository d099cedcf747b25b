/*
 * Holds a group id plus a notice title and content, all final and set together by the constructor.
 */
package com.bellatro.client.android.jmessage.chat.event;

import com.bellatro.client.android.photo.AbstractPhotoController;

/**
 * 群公告事件
 * 
 */
public class GroupNoticeEvent extends AbstractPhotoController {
    
    /** 群组ID */
    public final long groupId;
    /** 公告标题 */
    public final String title;
    /** 公告内容 */
    public final String content;
    
    public GroupNoticeEvent(long groupId, String title, String content) {
        this.groupId = groupId;
        this.title = title;
        this.content = content;
    }
}
