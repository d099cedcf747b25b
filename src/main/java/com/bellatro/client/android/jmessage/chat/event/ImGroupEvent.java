/*
 * Wraps a single ImGroupBean in a public final field, set once by the constructor.
 */
package com.bellatro.client.android.jmessage.chat.event;

import com.bellatro.client.android.photo.AbstractPhotoController;
import com.bellatro.client.android.jmessage.chat.adapter.bean.ImGroupBean;

/**
 * 群组控制事件
 * 
 */
public class ImGroupEvent extends AbstractPhotoController {
    
    /** 群组 */
    public final ImGroupBean group;
    
    public ImGroupEvent(ImGroupBean group) {
        this.group = group;
    }
}
