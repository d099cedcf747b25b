/*
 * Checks that the owner can edit the group description and that a blank description is never sent.
 * The first test drives the editor the way the app reaches it and then checks the server's group
 * record and the settings screen. The second test opens the editor directly and checks that
 * nothing changed. Both groups come from newGroup, which sets the description to the name followed
 * by "的群简介", so that string is the starting value both tests compare against.
 */
package com.bellatro.client.android.jmessage.chat.app.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.teldefen.R;

import org.json.JSONObject;
import org.junit.Test;

import backend.GroupRoutes;

public class EditGroupNameDescActivityTest extends GroupTestCase {

    @Test
    public void theOwnerChangesTheDescription() throws Exception {
        JSONObject a = newUser("13800000001", "123456", "张三", 1);
        GroupRoutes.Group group = newGroup("汽配交流群", a);
        signIn(a);
        final GroupSettingsPageActivity settings = openSettings(group);
        settings.findViewById(R.id.cell_group_desc).performClick();
        // The editor is started from the intent that the description cell launched, so it gets
        // whatever extras the settings screen put there.
        final EditGroupNameDescActivity edit = startActivity(EditGroupNameDescActivity.class, nextStartedActivity());
        // A hidden name input shows that the screen was opened to edit only the description.
        assertEquals(View.GONE, edit.findViewById(R.id.input_name).getVisibility());
        assertEquals("汽配交流群的群简介", text(edit, R.id.input_desc));

        ((EditText) edit.findViewById(R.id.input_desc)).setText("每周五交流旧件回收");
        edit.findViewById(R.id.button_submit).performClick();
        // The server-side group is read only after the screen finishes, which the submit leads to.
        waitFor("the screen closed", edit::isFinishing);
        assertEquals("每周五交流旧件回收", group.groupDesc);
        // The name keeps its old value, so the update touched only the description.
        assertEquals("汽配交流群", group.groupName);
        assertEquals("每周五交流旧件回收", text(settings, R.id.text_group_desc));
    }

    @Test
    public void anEmptyDescriptionIsNotSent() throws Exception {
        JSONObject a = newUser("13800000001", "123456", "张三", 1);
        GroupRoutes.Group group = newGroup("汽配交流群", a);
        signIn(a);
        openSettings(group);
        final EditGroupNameDescActivity edit = open(EditGroupNameDescActivity.class, group);
        ((EditText) edit.findViewById(R.id.input_desc)).setText("  ");
        edit.findViewById(R.id.button_submit).performClick();
        assertTrue(requests("/chat/updateGroupInfo").isEmpty());
        assertEquals("汽配交流群的群简介", group.groupDesc);
    }
}
