/*
 * Event that carries one success flag, set at construction. It extends AbstractPhotoController, so
 * it also inherits that class's members.
 */
package com.teldefen.adapter.bean;

import com.bellatro.client.android.photo.AbstractPhotoController;

/**
 * 保存商家基本信息的事件
 *
 */
public class BusInformationSaveEvent extends AbstractPhotoController {
    public boolean isSaveSuccess;
    
    public BusInformationSaveEvent(boolean isSaveSuccess) {
        this.isSaveSuccess = isSaveSuccess;
    }
}
