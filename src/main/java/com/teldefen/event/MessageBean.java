package com.teldefen.event;

import com.teldefen.entity.MsgBean;
import com.bellatro.client.android.photo.AbstractPhotoController;

/**
 * 消息
 *
 */
public class MessageBean extends AbstractPhotoController {
    /** 消息对象 */
    public MsgBean message;
}
