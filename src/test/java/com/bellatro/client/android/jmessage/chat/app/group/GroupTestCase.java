package com.bellatro.client.android.jmessage.chat.app.group;

import android.app.Activity;
import android.content.Intent;

import com.bellatro.client.android.jmessage.chat.app.ChatTestCase;

import org.json.JSONObject;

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

    /** Opens the group's screen as the app does: the group id under extra_longGroupId. */
    protected <T extends Activity> T open(Class<T> type, GroupRoutes.Group group) {
        return startActivity(type, new Intent(app(), type).putExtra("extra_longGroupId", group.groupId));
    }
}
