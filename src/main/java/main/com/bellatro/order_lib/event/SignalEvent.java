package main.com.bellatro.order_lib.event;

import com.bellatro.client.android.photo.AbstractPhotoController;

/**
 * Event 定义，表显示不传输任何参数的通知
 */
public class SignalEvent extends AbstractPhotoController {
}
