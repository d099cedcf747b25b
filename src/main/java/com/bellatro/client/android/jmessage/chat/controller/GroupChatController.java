package com.bellatro.client.android.jmessage.chat.controller;

import android.view.View;
import android.widget.TextView;

import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.jmessage.chat.adapter.bean.ImGroupBean;
import com.bellatro.client.android.jmessage.chat.app.AbstractMessageListActivity;
import com.bellatro.client.android.jmessage.chat.db.ImGroupCache;
import com.teldefen.R;

/**
 * The group chat's banner with the group's description: a tap expands or collapses it, touching
 * the list or typing collapses it.
 */
public final class GroupChatController {

    private final AbstractMessageListActivity activity;
    private final long groupId;
    private final TextView bannerText;

    /** Whether the banner shows one line only. */
    public boolean collapsed = true;
    /** Whether the input has had focus since the banner was last expanded. */
    public boolean inputFocused = false;

    public GroupChatController(AbstractMessageListActivity activity, long groupId) {
        this.activity = activity;
        this.groupId = groupId;
        this.bannerText = (TextView) activity.findViewById(R.id.text_group_banner);
        if (bannerText != null) {
            bannerText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    collapsed = !collapsed;
                    inputFocused = false;
                    refresh();
                }
            });
        }
        refresh();
    }

    /** Shows the cached group's description, hidden when it has none. */
    public void refresh() {
        if (bannerText == null) {
            return;
        }
        ImGroupBean group = ImGroupCache.getGroup(groupId);
        String desc = group != null ? group.mGroupDesc : null;
        if (StringUtils.isEmpty(desc)) {
            bannerText.setVisibility(View.GONE);
            return;
        }
        bannerText.setText(desc);
        bannerText.setSingleLine(collapsed);
        bannerText.setVisibility(View.VISIBLE);
    }

    /** The keyboard came up: the banner makes room. */
    public void refreshInput() {
        if (inputFocused && !collapsed) {
            collapsed = true;
            refresh();
        }
    }
}
