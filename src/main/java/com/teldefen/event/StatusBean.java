/*
 * Carries an enabled flag and an int code, which stay false and 0 until assigned.
 */
package com.teldefen.event;

import com.bellatro.client.android.photo.AbstractPhotoController;

public class StatusBean extends AbstractPhotoController {
    /** 是否启用 */
    public boolean enabled;
    /** 状态码 */
    public int code;
}
