/*
 * Wraps one ChatUser value, named setting, in a public final field set at construction.
 */
package com.bellatro.client.android.jmessage.chat.event;

import com.bellatro.client.android.photo.AbstractPhotoController;
import com.bellatro.client.android.jmessage.chat.user.ChatUser;

/**
 * 群设置的相关事件
 * 
 */
public class GroupSettingEvent extends AbstractPhotoController {
    
    public final ChatUser setting;
    
    public GroupSettingEvent(ChatUser setting) {
        this.setting = setting;
    }
}
