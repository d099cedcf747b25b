package com.bellatro.client.android.jmessage.chat.app.group;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.teldefen.R;

import com.bellatro.client.android.jmessage.chat.app.ChatTestCase;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import backend.GroupRoutes;

/** A group that the operators made on the server, and its screens opened as the app opens them. */
public abstract class GroupTestCase extends ChatTestCase {

    protected GroupRoutes groups() {
        return GroupRoutes.of(server);
    }

    /** A group of this owner with these members, made on the server (and so in the chat service). */
    protected GroupRoutes.Group newGroup(String name, JSONObject owner, JSONObject... members) {
        GroupRoutes.Group group = groups().createGroup(uid(owner), name, name + "的群简介", 0);
        List<Long> uids = new ArrayList<Long>();
        for (JSONObject member : members) {
            uids.add(uid(member));
        }
        groups().addMembers(group, uids);
        return group;
    }

    /** Opens the group's settings (from the chat) and waits for the group's info, which the app then keeps. */
    protected GroupSettingsPageActivity openSettings(final GroupRoutes.Group group) throws Exception {
        final GroupSettingsPageActivity settings = open(GroupSettingsPageActivity.class, group);
        waitFor("the group", () -> group.groupName.equals(text(settings, R.id.text_group_name)));
        return settings;
    }

    /** Takes the positive button of the alert dialog shown last. */
    protected void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(0);
    }

    /** Takes the positive button of the app's own dialog (CommonDialog) shown last. */
    protected void confirmCommonDialog() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        idleFor(0);
    }

    /** The next screen that the app starts, waiting for the answers it starts it on. */
    protected Intent waitForStarted(String what) throws InterruptedException {
        final Intent[] started = new Intent[1];
        waitTimed(what, () -> (started[0] = nextStartedActivity()) != null);
        return started[0];
    }

    /** Opens the group's screen as the app does: the group id under extra_longGroupId. */
    protected <T extends Activity> T open(Class<T> type, GroupRoutes.Group group) {
        return startActivity(type, new Intent(app(), type).putExtra("extra_longGroupId", group.groupId));
    }
}
