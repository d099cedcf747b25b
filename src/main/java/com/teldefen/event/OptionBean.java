/*
 * Option entry that carries a selected flag plus title and subtitle text.
 */
package com.teldefen.event;

import com.bellatro.client.android.photo.AbstractPhotoController;

/**
 * 选项
 */
public class OptionBean extends AbstractPhotoController {
    /** 选中状态 */
    public boolean selected;
    /** 标题 */
    public String title;
    /** 副标题 */
    public String subtitle;

    /**
     * Only selected is set here; title and subtitle stay null until assigned.
     */
    public OptionBean(boolean selected) {
        this.selected = selected;
    }

}
