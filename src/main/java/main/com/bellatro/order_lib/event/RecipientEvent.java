/*
 * Wraps one RecepientAdapterBean in an AbstractPhotoController subclass; the constructor stores
 * the reference it receives, null included.
 */
package main.com.bellatro.order_lib.event;

import main.com.bellatro.order_lib.adapter.bean.RecepientAdapterBean;

import com.bellatro.client.android.photo.AbstractPhotoController;

/**
 * 包装收货地址对象
 */
public class RecipientEvent extends AbstractPhotoController {

    public RecepientAdapterBean recipient;//收货地址对象
    public RecipientEvent(RecepientAdapterBean recipient){
        this.recipient = recipient;
    }
}
