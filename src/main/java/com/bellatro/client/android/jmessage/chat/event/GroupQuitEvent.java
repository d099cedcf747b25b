/*
 * Carries no data; creating one with the no-argument constructor is all it needs.
 */
package com.bellatro.client.android.jmessage.chat.event;

import com.bellatro.client.android.photo.AbstractPhotoController;

/**
 * 退群事件
 * 
 */
public class GroupQuitEvent extends AbstractPhotoController {
    
    public GroupQuitEvent() {
    }
    
}
