/*
 * A clickable span, drawn underlined in the link_color resource, that opens
 * GroupSettingsPageActivity for the group ID given at construction.
 */
package com.bellatro.client.android.jmessage.chat.clickable;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.teldefen.R;
import com.bellatro.client.android.jmessage.chat.app.group.GroupSettingsPageActivity;

public class GroupLinkSpan extends ClickableSpan {
    private long groupId;
    public int linkColor;
    public GroupLinkSpan(long groupId, Context c) {
        this.groupId = groupId;
        linkColor = c.getResources().getColor(R.color.link_color);
    }

    @Override
    public void onClick(View view) {
        Intent i = new Intent(view.getContext(), GroupSettingsPageActivity.class);
        // The ID travels as a long under this key, so the receiving side must read the same key
        // and type.
        i.putExtra("extra_longGroupId", groupId);
        view.getContext().startActivity(i);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(linkColor);
        ds.setUnderlineText(true);
    }
}
