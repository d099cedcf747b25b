package com.bellatro.client.android.jmessage.chat.app.group;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.teldefen.R;

import com.bellatro.client.android.jmessage.chat.adapter.bean.ImGroupBean;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.jmessage.chat.app.ChatTestCase;
import com.bellatro.client.android.jmessage.chat.db.ImGroupCache;
import com.bellatro.client.android.jmessage.chat.user.ChatUtils;
import com.bellatro.client.android.service.ProxyCallback;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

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

    /**
     * Opens the group's settings as its chat does: the signed-in session has switched the chat
     * caches to its user, and the chat has cached the group, whose cache the member grid reads (the
     * settings' own fetch may fill it only after the grid is built). Waits for that fetch to have
     * cached its copy too, so that no late copy overwrites what the test changes next.
     */
    protected GroupSettingsPageActivity openSettings(final GroupRoutes.Group group) throws Exception {
        ChatUtils.clearUserData();
        final AtomicBoolean fetched = new AtomicBoolean();
        service().fetchGroupIntro(group.groupId, new ProxyCallback<ImApiResponse>() {
            @Override
            public void onComplete() {
                fetched.set(true);
            }
        });
        waitFor("the chat's copy of the group", fetched::get);
        final ImGroupBean chatCopy = ImGroupCache.getGroup(group.groupId);
        final GroupSettingsPageActivity settings = open(GroupSettingsPageActivity.class, group);
        waitFor("the settings' own copy", () -> ImGroupCache.getGroup(group.groupId) != chatCopy);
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
