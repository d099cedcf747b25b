package com.bellatro.client.android.jmessage.chat.app.group;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.teldefen.R;

import org.json.JSONObject;
import org.junit.Test;

import backend.GroupRoutes;

public class GroupQRCodeCardActivityTest extends GroupTestCase {

    /**
     * This app leaves the QR card cell out of the settings, and reads the code only in the answer
     * shapes of the other apps: the card shows the group without one.
     */
    @Test
    public void theCardShowsTheGroup() throws Exception {
        JSONObject a = newUser("13800000001", "123456", "张三", 1);
        GroupRoutes.Group group = newGroup("汽配交流群", a);
        signIn(a);
        GroupSettingsPageActivity settings = openSettings(group);
        assertEquals(View.GONE, settings.findViewById(R.id.cell_group_qrcode).getVisibility());

        final GroupQRCodeCardActivity card = open(GroupQRCodeCardActivity.class, group);
        assertEquals("汽配交流群", text(card, R.id.text_name));
        waitFor("the code", () -> requests("/chat/groupQRCode").size() == 1);
        idleFor(100);
        assertEquals(View.GONE, card.findViewById(R.id.icon_qrcode).getVisibility());
    }
}
