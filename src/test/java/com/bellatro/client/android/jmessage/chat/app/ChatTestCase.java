package com.bellatro.client.android.jmessage.chat.app;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.UserInfo;

import com.teldefen.AppTestCase;
import com.teldefen.R;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.jmessage.chat.user.ChatUtils;
import com.teldefen.db.UserInfoCache;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Opening a chat with a user, typing and sending, and reading the rows that a list shows.
 */
public abstract class ChatTestCase extends AppTestCase {

    protected static long uid(JSONObject serverUser) {
        return serverUser.optLong("userID");
    }

    /** Opens the chat with this user as the app does from a purchase's "send message". */
    protected MessageListActivity openChat(JSONObject peer) throws Exception {
        Intent intent = new Intent(app(), MessageListActivity.class)
                .putExtra("extra_longUid", uid(peer))
                .putExtra("extra_stringUName", peer.getString("name"));
        return openChat(intent);
    }

    /**
     * The app started with the signed-in session, which switches the chat caches to its user, and
     * its chat list loaded this supporter's profile, as before a chat is opened from it.
     */
    protected void knowSupporter(final JSONObject supporter) throws Exception {
        ChatUtils.clearUserData();
        service().requestData(new JSONArray().put(uid(supporter)), null);
        waitFor("the supporter's profile", () -> UserInfoCache.getUser(uid(supporter)) != null);
    }

    protected MessageListActivity openChat(Intent intent) throws Exception {
        final MessageListActivity chat = startActivity(MessageListActivity.class, intent);
        waitFor("the history loaded", () -> !chat.isLoading());
        return chat;
    }

    protected void send(MessageListActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.input_message)).setText(text);
        chat.findViewById(R.id.button_sent).performClick();
        idleFor(0);
    }

    /** The user signed in to the chat service here, by app uid; 0 for none. */
    protected static long chatUser() {
        UserInfo me = JMessageClient.getMyInfo();
        return me == null ? 0 : Long.parseLong(me.getUserName());
    }

    /** The row at this position of the screen's list as its adapter draws it. */
    protected static View row(AbstractListActivity screen, int position) {
        return screen.getAdapter().getView(position, null, screen.getListView());
    }

    protected static String text(View row, int id) {
        TextView view = (TextView) row.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    /** The texts of a chat's rows, oldest first (messages, notices and times). */
    protected static List<String> messages(MessageListActivity chat) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < chat.getAdapter().getCount(); i++) {
            texts.add(text(row(chat, i), R.id.text_content));
        }
        return texts;
    }
}
